/*
 * Holds one hourly forecast row, copied from a Cursor's current position. fromCursor reads eleven
 * named columns as text without conversion and returns null for a null cursor.
 */
package org.brivelor.app.weather.appwidget.model;

import android.database.Cursor;

public class HourlyForecast {
	/**
	 * A mutable static shared by all instances; fromCursor does not apply it.
	 */
	public static String DEFAULT_VALUE = "0.0";
	/**
	 * bindForecast uses this both to decide night and to build the hour label, e.g. "02" becomes
	 * "02:00".
	 */
	public String reportHour;
	public String curTemp;
	public String highTemp;
	public String lowTemp;
	public String skyStat;
	public String rainStat;  // rain status.
	public String rainProb;  // 강수확률
	public String rainAmnt;
	public String windSpeed;
	public String windDesc;
	public String day;

	public HourlyForecast() {}

	public static HourlyForecast fromCursor(Cursor cursor) {
		if( cursor == null ) return null;
		HourlyForecast forecast = new HourlyForecast();
		forecast.reportHour = cursor.getString(cursor.getColumnIndex("repo_hour"));
		forecast.curTemp =   cursor.getString(cursor.getColumnIndex("cur_temp"));
		forecast.highTemp =   cursor.getString(cursor.getColumnIndex("high_temp"));
		forecast.lowTemp =   cursor.getString(cursor.getColumnIndex("low_temp"));
		forecast.skyStat =      cursor.getString(cursor.getColumnIndex("sky_stat"));
		forecast.rainStat =  cursor.getString(cursor.getColumnIndex("rain_stat"));
		forecast.rainProb =   cursor.getString(cursor.getColumnIndex("rain_prob"));
		forecast.rainAmnt =   cursor.getString(cursor.getColumnIndex("rain_amnt"));
		forecast.windDesc =   cursor.getString(cursor.getColumnIndex("wind_desc_kor"));
		// Unlike CurrentWeather, the wind speed keeps the stored text, with no rounding to one
		// decimal.
		forecast.windSpeed =    cursor.getString(cursor.getColumnIndex("wind_speed"));
		forecast.day =   cursor.getString(cursor.getColumnIndex("day"));
		return forecast;
	}
}
