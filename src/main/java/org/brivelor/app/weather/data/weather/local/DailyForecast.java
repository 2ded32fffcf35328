/*
 * Holds one day's forecast row and turns its stored temperature strings into display text.
 * fromCursor builds an instance from the cursor's current row. The static helpers treat an empty
 * string, or any value containing -999, as missing, and the two format methods build on that
 * check.
 */
package org.brivelor.app.weather.data.weather.local;

import android.database.Cursor;
import android.text.TextUtils;

import org.brivelor.app.weather.cache.WeatherUtils;

public class DailyForecast {
    public String lowTemp, highTemp;
    public long id;
    public String xPos, yPos;
    public String date;

    /**
     * Reads the row the cursor is already on, without moving or closing it. Any exception while
     * reading returns null rather than a partly filled object.
     */
    public static DailyForecast fromCursor(Cursor cursor) {
        DailyForecast forecast = null;

        try {
            forecast = new DailyForecast();
            forecast.id = cursor.getLong(cursor.getColumnIndex("_id"));
            forecast.xPos = cursor.getString(cursor.getColumnIndex("xpos"));
            forecast.yPos = cursor.getString(cursor.getColumnIndex("ypos"));
            forecast.date = cursor.getString(cursor.getColumnIndex("date"));
            forecast.lowTemp = cursor.getString(cursor.getColumnIndex("low_temp"));
            forecast.highTemp = cursor.getString(cursor.getColumnIndex("high_temp"));
        } catch(Exception e) {
            e.printStackTrace();
            forecast = null;
        }

        return forecast;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("========================================");
        sb.append("ID    : ").append(id).append("\n");

        sb.append("XPOS : ").append(xPos).append("\n");
        sb.append("YPOS : ").append(yPos).append("\n");
        sb.append("LOW  : ").append(lowTemp).append("\n");
        sb.append("HIGH : ").append(highTemp);

        return sb.toString();
    }

    // -999 marks a missing temperature value
    public static float parseTemperature(String value) {
        // Example: null, "" or "-999.0" give -999, "abc" fails to parse and also gives -999, and
        // "12.5" gives 12.5.
        if(TextUtils.isEmpty(value)) {
            return -999f;
        } else if(value.contains("-999")) {
            return -999f;
        } else {
            try {
                return Float.parseFloat(value);
            } catch(Exception e) {
                return -999f;
            }
        }
    }

    public static boolean isValidTemperature(String temperature) {
        return !TextUtils.isEmpty(temperature) && !temperature.contains("-999");
    }

    public String formatTemperatureRange() {
        boolean lowValid = DailyForecast.isValidTemperature(lowTemp);
        boolean highValid = DailyForecast.isValidTemperature(highTemp);

        String low = lowValid ? lowTemp : "";
        String high = highValid ? highTemp : "";

        // Invalid sides are parsed from an empty string; those results are only used when the
        // matching side is valid.
        int minTemp = WeatherUtils.parseRoundedInt(low);
        int maxTemp = WeatherUtils.parseRoundedInt(high);

        if(!lowValid && !highValid) {
            return "";
        } else {

            StringBuilder sb = new StringBuilder();

            // Example: a valid low L and a missing high give "L°  /  ", while a missing low and a
            // valid high H give "·  /  H°", where L and H are the values parseRoundedInt returns.
            if(lowValid) {
                sb.append(minTemp).append("°");
                sb.append("  /  ");
            } else {
                sb.append("·");
                sb.append("  /  ");
            }

            if(highValid) {
                sb.append(maxTemp).append("°");
            }

            return sb.toString();
        }
    }

    public String formatTemperature(boolean isLow) {
        boolean isValid = DailyForecast.isValidTemperature(isLow ? lowTemp : highTemp);

        // A missing value shows as a single middle dot, the same placeholder
        // formatTemperatureRange uses for a missing low.
        if(!isValid) return "·";

        int temp = WeatherUtils.parseRoundedInt(isLow ? lowTemp : highTemp);
        StringBuilder sb = new StringBuilder();

        if(isValid) {
            sb.append(temp).append("°");
        } else {
            sb.append("·");
        }

        return sb.toString();
    }
}
