/*
 * Pairs one grid position with a single forecast slot and turns it into at most one database row.
 * The row is the slot's columns plus xpos and ypos. reportDate and reportSeq are not stored.
 */
package org.brivelor.app.weather.data.weather.model;

import android.content.ContentValues;

public class GridPoint {
	public String reportDate;
	public String reportSeq;
	public String xPos;
	public String yPos;
	public ForecastDetail detail;

    @Override
    public String toString() {
        return "Report date \t" + reportDate + "\n" +
                "Report seq \t" + reportSeq + "\n" +
                "XPos \t" + xPos + "\n" +
                "YPos \t" + yPos + "\n" +
                "\n" + "\n" +
                detail;
    }

    public ContentValues[] toContentValuesArray() {
        // Without a detail there is nothing to store, so null is returned rather than an empty
        // array.
        if (detail == null) return null;

        ContentValues[] cv = new ContentValues[1];
        cv[0] = detail.toContentValues();
        cv[0].put("xpos", xPos);
        cv[0].put("ypos", yPos);
        return cv;
    }
}
