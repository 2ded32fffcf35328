/*
 * Holds a grid location's report and its forecast slots, and turns them into one row per slot
 * tagged with xpos and ypos. It builds the same row shape as GridReport but has no per-day
 * lookups.
 */
package org.brivelor.app.weather.data.weather.model;

import android.content.ContentValues;
import android.util.Log;

import java.util.ArrayList;

public class GridReportSimple {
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
     * Returns null for an empty list. Otherwise the array length equals the item count. reportDate
     * and reportSeq are not put into any row.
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
}
