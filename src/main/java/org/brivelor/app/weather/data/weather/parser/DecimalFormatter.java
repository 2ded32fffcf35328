/*
 * Reformats a numeric string to one decimal place, or returns null when it cannot be parsed.
 */
package org.brivelor.app.weather.data.weather.parser;

public class DecimalFormatter {
	// 소수점 1자리까지만 표시.
	public static String formatOneDecimal(String numValue) {
		try {
			return String.format("%.1f", Double.parseDouble(numValue));

		} catch (Exception e) {
			return null;
		}
	}

}
