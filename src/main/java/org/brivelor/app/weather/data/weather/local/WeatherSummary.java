package org.brivelor.app.weather.data.weather.local;

import android.database.Cursor;

public class WeatherSummary {
    public double lowTemp, highTemp;
    public double lowCurTemp, highCurTemp;
    public String xPos, yPos;

    /**
     * Reads the first row and always closes the cursor, so the caller must not reuse it. Null for
     * a null or empty cursor. If a read throws, the error is swallowed and the summary comes back
     * with only the fields set before the failure.
     */
    public static WeatherSummary fromCursor(Cursor cursor) {
        WeatherSummary summary = null;

        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            summary = new WeatherSummary();

            summary.xPos = cursor.getString(cursor.getColumnIndex("xpos"));
            summary.yPos = cursor.getString(cursor.getColumnIndex("ypos"));
            summary.lowTemp = cursor.getDouble(cursor.getColumnIndex("low_temp"));
            summary.highTemp = cursor.getDouble(cursor.getColumnIndex("high_temp"));
            summary.lowCurTemp = cursor.getDouble(cursor.getColumnIndex("low_curtemp"));
            summary.highCurTemp = cursor.getDouble(cursor.getColumnIndex("high_curtemp"));
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null)
                cursor.close();
        }

        return summary;
    }

    /**
     * Only meaningful when hasLowTemp is true; otherwise a missing-value marker such as -999
     * becomes the minimum.
     */
    public double getMinTemp() {
        return Math.min(lowCurTemp, lowTemp);
    }

    /**
     * Only meaningful when hasHighTemp is true.
     */
    public double getMaxTemp() {
        return Math.max(highCurTemp, highTemp);
    }

    /**
     * Values at or below -900 mark a missing temperature (DailyForecast uses -999). Both the
     * forecast and the current value must be present.
     */
    public boolean hasLowTemp() {
        return lowCurTemp > -900 && lowTemp > -900;
    }

    public boolean hasHighTemp() {
        return highCurTemp > -900 && highTemp > -900;
    }

    public @Override String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("========================================");
        sb.append("XPOS : ").append(xPos).append("\n");
        sb.append("YPOS : ").append(yPos).append("\n");
        sb.append("LOW  : ").append(lowTemp).append("\n");
        sb.append("HIGH : ").append(highTemp).append("\n");
        sb.append("LO_C : ").append(lowCurTemp).append("\n");
        sb.append("HI_C : ").append(highCurTemp).append("\n");
        return sb.toString();
    }
}
