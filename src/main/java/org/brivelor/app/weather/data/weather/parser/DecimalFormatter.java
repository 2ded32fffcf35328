package org.brivelor.app.weather.data.weather.parser;

public class DecimalFormatter {
	// 소수점 1자리까지만 표시.
	public static String formatOneDecimal(String numValue) {
		// "2.46" gives "2.5". Null or unparsable text gives null.
		try {
			double f = Double.parseDouble(numValue);
			return String.format("%.1f", f);

		} catch (Exception e) {
			return null;
		}
	}

}
