/*
 * Builds one day's forecast from two cursors: the weather cursor supplies the code and
 * description, and the temperature cursor supplies the high, low and sequence. Each cursor is read
 * at its current row, and a null for either cursor gives a null result.
 */
package org.brivelor.app.weather.appwidget.model;

import android.database.Cursor;

public class DailyForecast {
	
	public int sequence;     
	
	// 날씨 코드
	public String weatherCode;
	
	// 날씨 설명
	public String weatherDesc;

	public String highTemp;
	public String lowTemp;
	
	public DailyForecast() {}

	// 날씨 cursor 와 기온 cursor 를 함께 사용
	public static DailyForecast fromCursors(Cursor weatherCursor, Cursor tempCursor) {
		if (tempCursor == null || weatherCursor == null)  {
			return null;
		}
		
		DailyForecast forecast = new DailyForecast();
		forecast.weatherCode = weatherCursor.getString(weatherCursor.getColumnIndex("weather_code"));
		forecast.weatherDesc = weatherCursor.getString(weatherCursor.getColumnIndex("weather_desc"));
		
		forecast.highTemp =   tempCursor.getString(tempCursor.getColumnIndex("high_temp"));
		forecast.lowTemp =   tempCursor.getString(tempCursor.getColumnIndex("low_temp"));
		
		// The sequence comes from the temperature cursor, not the weather cursor.
		forecast.sequence = tempCursor.getInt(tempCursor.getColumnIndex("sequence"));
		return forecast;

	}
}
