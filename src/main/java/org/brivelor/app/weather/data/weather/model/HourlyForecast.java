/*
 * Holds a list of short per-city forecasts for one reporting hour. It turns them into one row per
 * forecast and builds a time key from the stored date parts.
 */
package org.brivelor.app.weather.data.weather.model;

import android.content.ContentValues;

import org.brivelor.lib.log.Logger;

import java.util.ArrayList;

public class HourlyForecast {
	public String year;
	public String month;
	public String day;
	public String hour;
	public ArrayList<ShortForecast> items = new ArrayList<ShortForecast>();

    @Override
    public String toString() {
        return "Year \t" + year + "\n"
            + "Month \t" + month + "\n"
            + "Day \t" + day + "\n"
            + "Hour \t" + hour + "\n" + "\n" + "\n";
    }

    public void log() {
        Logger.log("PRINT", this.toString());
        for (ShortForecast forecast : items) {
            Logger.log("PRINT", forecast.toString());
        }
    }

    /**
     * Returns null for an empty list. Rows carry only each ShortForecast's own columns, and no
     * time key is added.
     */
    public ContentValues[] toContentValuesArray() {
        int size = items.size();
        if (size < 1) {
            return null;
        }

        ContentValues[] cv = new ContentValues[size];

        int index = 0;
        for (ShortForecast item : items) {
            cv[index++] = item.toContentValues();
        }
        return cv;
    }

    /**
     * Joins the four parts with no separators and appends "00". Parts are used as stored, so a
     * one-character month such as "3" is not padded.
     */
    public String getDateTimeKey() {
        return String.format("%s%s%s%s00", year, month, day, hour);
    }
}
