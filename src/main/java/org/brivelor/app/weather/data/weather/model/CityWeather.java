/*
 * Holds one city's parsed weather codes and turns them into database rows. Entries come in pairs
 * marked by dailySeq "1" and "2". Only "2" entries produce rows, and they can take over the code
 * and description of the "1" entry before them. reportTime and preCode are kept for logging only
 * and are not stored.
 */
package org.brivelor.app.weather.data.weather.model;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;

public class CityWeather {
    public String reportTime;
    public String areaCode;
    public String cityCode;
    public ArrayList<WeatherCode> weatherCodes = new ArrayList<WeatherCode>();

    @Override
    public String toString() {
        return "Report : " + reportTime + "\n" +
                "Aread : " + areaCode + "\n" +
                "City : " + cityCode + "\n";
    }

    public void log() {
        Log.d("PRINT", this.toString());
        for (WeatherCode code : weatherCodes) {
            Log.d("PRINT", code.toString());
        }
    }

    /**
     * Returns null for an empty list. The array is sized to the whole list but filled only by "2"
     * entries, so with entries [1, 2, 1, 2] it has length 4 with the last two slots null. Callers
     * must skip null slots.
     */
    public ContentValues[] toContentValuesArray() {
        int size = weatherCodes.size();
        if (size < 1) {
            return null;
        }
        ContentValues[] cv = new ContentValues[size];

        int index = 0;
        // Not cleared after use, so several "2" entries following one "1" entry are all compared
        // against it. Entries with any other dailySeq are ignored.
        WeatherCode previousCode = null;
        for (WeatherCode code : weatherCodes) {
            if ("1".equals(code.dailySeq)) {
                previousCode = code;
            }else if ("2".equals(code.dailySeq)) {
                ContentValues values = code.toContentValues();
                values.put("code", cityCode);
                values.put("area_code", areaCode);
                values.put("city_code", cityCode);
                // Take over the preceding entry's code and description when its code compares greater.
                if (previousCode != null && previousCode.weatherCode.compareTo(code.weatherCode) > 0) {
                    // String.compareTo compares character by character. A previous "3" replaces a
                    // current "2", but a previous "10" does not replace "9" because '1' sorts
                    // before '9'.
                    values.put("weather_code", previousCode.weatherCode);
                    values.put("weather_desc", previousCode.weatherDesc);
                }
                cv[index++] = values;
            }
        }
        return cv;
    }

    public static class WeatherCode {
        public String dailySeq;
        public String sequence;
        public String weatherDesc;
        public String confidence;
        public String weatherCode;
        public String preCode;

        /**
         * Writes the entry's own columns only. Both dailySeq and preCode are left out.
         */
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("sequence", sequence);
            cv.put("weather_desc", weatherDesc);
            cv.put("confidence", confidence);
            cv.put("weather_code", weatherCode);
            return cv;
        }

        @Override
        public String toString() {
            return "Seq : " + sequence + "\n" +
                    "Daily Seq : " + dailySeq + "\n" +
                    "Desc : " + weatherDesc + "\n" +
                    "Conf : " + confidence + "\n" +
                    "Code : " + weatherCode + "\n" +
                    "Pre Seq : " + preCode + "\n";
        }
    }
}
