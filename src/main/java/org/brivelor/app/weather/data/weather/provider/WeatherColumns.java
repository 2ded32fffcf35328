/*
 * Holds column names for weather location rows, led by BaseColumns' _ID key.
 */
package org.brivelor.app.weather.data.weather.provider;

import android.provider.BaseColumns;

public class WeatherColumns implements BaseColumns {
	public static String[] COLUMNS = { _ID, "code", "week_id", "loc_prov", "loc_city", "loc_dist",
			"x", "y", "lat", "lng", "" };
}
