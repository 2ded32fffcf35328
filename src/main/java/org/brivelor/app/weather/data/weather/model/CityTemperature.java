/*
 * Holds one city's parsed temperature ranges and turns them into database rows, one per range.
 * Each row is built from a TempRange's own columns plus the city and area codes of the enclosing
 * report. reportTime is kept for logging only and is not stored.
 */
package org.brivelor.app.weather.data.weather.model;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;

public class CityTemperature {
    public String reportTime;
    public String areaCode;
    public String cityCode;
    public ArrayList<TempRange> temperatures = new ArrayList<TempRange>();

    @Override
    public String toString() {
        return "Report : " + reportTime + "\n" +
                "Aread : " + areaCode + "\n" +
                "City : " + cityCode + "\n";
    }

    public void log() {
        Log.d("PRINT", this.toString());
        for (TempRange temp : temperatures) {
            Log.d("PRINT", temp.toString());
        }
    }

    /**
     * Returns null rather than an empty array when there are no ranges. Otherwise the array has
     * exactly one row per TempRange, in list order. Three ranges give three rows, each with
     * cityCode under both "code" and "city_code".
     */
    public ContentValues[] toContentValuesArray() {
        int size = temperatures.size();
        if (size < 1) {
            return null;
        }
        ContentValues[] cv = new ContentValues[size];
        int index = 0;

        for (TempRange temp : temperatures) {
            ContentValues values = temp.toContentValues();
            values.put("code", cityCode);
            values.put("area_code", areaCode);
            values.put("city_code", cityCode);
            cv[index++] = values;
        }

        return cv;
    }

    public static class TempRange {
        public String sequence;
        public String lowTemp;
        public String highTemp;

        /**
         * Holds only the range's own columns. The caller adds the city and area keys.
         */
        public ContentValues toContentValues() {
            ContentValues cv = new ContentValues();
            cv.put("sequence", sequence);
            cv.put("low_temp", lowTemp);
            cv.put("high_temp", highTemp);
            return cv;
        }

        @Override
        public String toString() {
            return "Seq : " + sequence + "\n" +
                    "Low tmp : " + lowTemp + "\n" +
                    "High tmp : " + highTemp + "\n";
        }
    }
}
