/*
 * Holds one forecast slot for a grid location and converts it to and from database form.
 * toContentValues writes every field under its column name. fromCursor reads back only the columns
 * a compact display needs. All values are strings, so no parsing or unit conversion happens here.
 */
package org.brivelor.app.weather.data.weather.model;

import android.content.ContentValues;
import android.database.Cursor;

public class ForecastDetail {
	public String sequence;
	/**
	 * Stored and read back under the column "repo_hour", not "hour".
	 */
	public String hour;
    public String day;
    public String currentTemp;
    public String lowTemp;
    public String highTemp;
    public String skyStatus;
    public String rainStatus;
    public String descKor;
    public String descEng;
    public String rainProb;
    public String rainAmount;
    public String snowAmount;
    public String windSpeed;
    public String windDir;
    public String windDescKor;
    public String windDescEng;
    public String humidity;

    @Override
    public String toString() {
        return "Sequence : " + sequence + "\n" +
                "hour : " + hour + "\n" +
                "day : " + day + "\n" +
                "cur temp : " + currentTemp + "\n" +
                "low temp : " + lowTemp + "\n" +
                "high temp : " + highTemp + "\n" +
                "sky stat : " + skyStatus + "\n" +
                "rain stat : " + rainStatus + "\n" +
                "desc kor : " + descKor + "\n" +
                "desc eng : " + descEng + "\n" +
                "rain prob : " + rainProb + "\n" +
                "rain amnt : " + rainAmount + "\n" +
                "snow amnt : " + snowAmount + "\n" +
                "wind speed : " + windSpeed + "\n" +
                "wind dir : " + windDir + "\n" +
                "wind desc kor : " + windDescKor + "\n" +
                "wind desc eng : " + windDescEng + "\n" +
                "humidity : " + humidity + "\n";
    }

    /**
     * Maps each field to one column. The names differ from the field names, for example
     * currentTemp becomes "cur_temp" and rainAmount becomes "rain_amnt". A null field is put as a
     * null value.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("sequence", sequence);
        cv.put("repo_hour", hour);
        cv.put("day", day);
        cv.put("cur_temp", currentTemp);
        cv.put("low_temp", lowTemp);
        cv.put("high_temp", highTemp);
        cv.put("sky_stat", skyStatus);
        cv.put("rain_stat", rainStatus);
        cv.put("desc_kor", descKor);
        cv.put("desc_eng", descEng);
        cv.put("rain_prob", rainProb);
        cv.put("rain_amnt", rainAmount);
        cv.put("snow_amnt", snowAmount);
        cv.put("wind_speed", windSpeed);
        cv.put("wind_dir", windDir);
        cv.put("wind_desc_kor", windDescKor);
        cv.put("wind_desc_eng", windDescEng);
        cv.put("humidity", humidity);
        return cv;
    }

    /**
     * Reads the row the cursor is currently on, so the caller must position it first. Only
     * sequence, day, sky_stat, rain_stat, rain_prob, rain_amnt and repo_hour are read.
     * Temperatures, descriptions, snow, wind and humidity remain null on the result.
     */
    public static ForecastDetail fromCursor(Cursor cursor) {
        ForecastDetail detail = null;
        try {
            detail = new ForecastDetail();
            detail.sequence = cursor.getString(cursor.getColumnIndex("sequence"));
            detail.day = cursor.getString(cursor.getColumnIndex("day"));
            detail.skyStatus = cursor.getString(cursor.getColumnIndex("sky_stat"));
            detail.rainStatus = cursor.getString(cursor.getColumnIndex("rain_stat"));
            detail.rainProb = cursor.getString(cursor.getColumnIndex("rain_prob"));
            detail.rainAmount = cursor.getString(cursor.getColumnIndex("rain_amnt"));
            detail.hour = cursor.getString(cursor.getColumnIndex("repo_hour"));
        }catch (Exception err) {
            detail = null;
        }
        return detail;
    }
}
