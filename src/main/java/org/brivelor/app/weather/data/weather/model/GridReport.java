/*
 * Holds a grid location's report with a list of forecast slots. It converts them to database rows
 * tagged with the grid position, and picks out the slot for day 0, 1 or 2. reportDate and
 * reportSeq appear only in toString and are not written to rows.
 */
package org.brivelor.app.weather.data.weather.model;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;

public class GridReport {
	public String reportDate;
	public String reportSeq;
	public String xPos;
	public String yPos;
	public ArrayList<ForecastDetail> items = new ArrayList<ForecastDetail>();

    @Override
    public String toString() {
        return "Report date \t" + reportDate + "\n" +
               "Report seq \t" + reportSeq + "\n" +
               "XPos \t" + xPos + "\n" +
               "YPos \t" + yPos + "\n" +
               "\n" + "\n";
    }

    public void log() {
        Log.d("PRINT", this.toString());
        for (ForecastDetail detail : items) {
            Log.d("PRINT", detail.toString());
        }
    }

    /**
     * Returns null for an empty list. Otherwise it returns one row per item in list order, each
     * the item's columns plus xpos and ypos. Five items give five rows sharing the same position.
     */
    public ContentValues[] toContentValuesArray() {
        int size = items.size();
        if (size < 1) {
            return null;
        }

        ContentValues[] cv = new ContentValues[size];

        int index = 0;
        for (ForecastDetail detail : items) {
            cv[index] = detail.toContentValues();
            cv[index].put("xpos", xPos);
            cv[index].put("ypos", yPos);
            index++;
        }
        return cv;
    }

    public ForecastDetail findDay0Item() {
        // Only the first item is checked for day "0".
        if (items.size() > 0) {
            ForecastDetail item = items.get(0);
            if (item != null && "0".equals(item.day)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Returns the first item in list order whose day is "1", or null if none matches. Later items
     * with the same day are ignored.
     */
    public ForecastDetail findDay1Item() {
        if (items.size() == 0) {
            return null;
        }

        for (ForecastDetail item : items) {
            if ("1".equals(item.day)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same search as findDay1Item but for day "2". The first match wins.
     */
    public ForecastDetail findDay2Item() {
        if (items.size() == 0) {
            return null;
        }

        for (ForecastDetail item : items) {
            if ("2".equals(item.day)) {
                return item;
            }
        }
        return null;
    }
}
