package org.brivelor.app.weather.data.air.columns;

/**
 * Column names of the airdata table.
 */
public class AirColumns {
	public static final String COL_PM_25 = "pm25Value";
}
