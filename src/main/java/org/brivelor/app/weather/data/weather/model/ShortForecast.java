/*
 * Holds one city's short forecast and turns it into a single database row. cityName is stored
 * under "city", and code is stored even though toString omits it.
 */
package org.brivelor.app.weather.data.weather.model;

import android.content.ContentValues;

public class ShortForecast {

	public String icon;
	public String cityName;
	public String desc;
	public String temp;
	public String rain;


    public String code;

    @Override
    public String toString() {
        return "icon \t" + icon + "\n"
                + "city name \t" + cityName + "\n"
                + "desc \t" + desc + "\n"
                + "temp \t" + temp + "\n"
                + "rain \t" + rain + "\n"
                + "-----------------------------------------------" + "\n";
    }

    /**
     * Every field goes in as a string, and a null field becomes a null column value.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("city", cityName);
        cv.put("code", code);
        cv.put("icon", icon);
        cv.put("rain", rain);
        cv.put("temp", temp);
        cv.put("desc", desc);

        return cv;
    }

}
