/*
 * Holds one row of current conditions copied by column name from a Cursor's current position.
 * fromCursor returns null for a null cursor and reformats a non-empty wind speed to one decimal
 * place.
 */
package org.brivelor.app.weather.appwidget.model;

import android.database.Cursor;
import android.text.TextUtils;

public class CurrentWeather {
	public String curTemp;
	public String skyDesc;   // 한글 설명
	public String rainStat;  // rain status.
	public String rainAmnt;
	public String skyStat;
	public String windSpeed;  // 소수 1자리로 변환됨
	public String windDesc;

	public CurrentWeather() {}

	public static CurrentWeather fromCursor(Cursor cur) {
		if( cur == null ) return null;
		CurrentWeather current = new CurrentWeather();
		current.curTemp =   cur.getString(cur.getColumnIndex("cur_temp"));
		current.skyDesc = cur.getString(cur.getColumnIndex("desc_kor"));
		current.skyStat =      cur.getString(cur.getColumnIndex("sky_stat"));
		current.rainStat =  cur.getString(cur.getColumnIndex("rain_stat"));
		current.rainAmnt =   cur.getString(cur.getColumnIndex("rain_amnt"));
		current.windSpeed =    cur.getString(cur.getColumnIndex("wind_speed"));
		current.windDesc =   cur.getString(cur.getColumnIndex("wind_desc_kor"));
		if (!TextUtils.isEmpty( current.windSpeed)) {
			// For example, "2" becomes "2.0", with the decimal separator taken from the default
			// locale. Non-numeric text makes Double.valueOf throw NumberFormatException out of
			// fromCursor.
			current.windSpeed = String.format("%.1f", Double.valueOf(current.windSpeed));
		}
		return current;
	}
}
