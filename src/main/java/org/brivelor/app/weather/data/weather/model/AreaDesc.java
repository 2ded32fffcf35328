package org.brivelor.app.weather.data.weather.model;

import android.content.ContentValues;
import android.util.Log;

public class AreaDesc {
    public String reportTime;
    public String areaCode;
    public String desc;

    @Override
    public String toString() {
        return "Report : " + reportTime + "\n" +
                "Aread : " + areaCode + "\n" +
                "Desc : " + desc + "\n";
    }

    public void log() {
        Log.d("PRINT", this.toString());
    }

    /**
     * Always returns exactly one row. areaCode is written under both "code" and "area_code".
     * reportTime is not stored.
     */
    public ContentValues[] toContentValuesArray() {
        ContentValues[] cv = new ContentValues[1];
        cv[0] = new ContentValues();
        cv[0].put("code", areaCode);
        cv[0].put("area_code", areaCode);
        cv[0].put("desc", desc);
        return cv;
    }

}
