/*
 * Reads a mid-term temperature forecast XML stream into one CityTemperature. The report time and
 * the area and city codes are taken from top-level tags. Each fct-afs-wc element becomes a
 * TempRange, and its child tags are passed to parseField, which fills the low and high
 * temperatures and numbers the day. Only the first six ranges are kept. If an IO or XML error
 * occurs, null is returned; otherwise the result is logged when verbose logging is on.
 */
package org.brivelor.app.weather.data.weather.parser;

import java.io.IOException;
import java.io.InputStream;

import org.brivelor.app.weather.data.weather.model.CityTemperature;
import org.brivelor.app.weather.data.weather.model.CityTemperature.TempRange;
import org.brivelor.lib.log.LogSettings;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// 중기 기온 예보
public class MidCityParser {
	protected static final String TAG = "j";
	/**
	 * This counter starts at 2 and is never reset, so a second parse on the same instance
	 * continues numbering where the first stopped.
	 */
	int dayNumber = 2;

	public CityTemperature parse(InputStream inputStream) {
		CityTemperature cityTemperature = new CityTemperature();
		// stays null when parsing fails
		CityTemperature result = null;
		try {
			XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
			xpf.setNamespaceAware(true);

			XmlPullParser parser = xpf.newPullParser();
			parser.setInput(inputStream, "utf-8");

			int eventType = parser.getEventType();
			int count = 0;
			TempRange range = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("tm_fc".equals(name)) {
						// report
						cityTemperature.reportTime = parser.nextText();
					} else if ("stn_id".equals(name)) {
						// area code
						cityTemperature.areaCode = parser.nextText();
					} else if ("reg_id".equals(name)) {
						// city code
						cityTemperature.cityCode = parser.nextText();
					} else if ("fct-afs-wc".equals(name)) {
						// temperature item
						range = new TempRange();
						// count includes every range that is opened, so it gives the 1-based
						// position of the current range.
						count++;
					} else {
						// temperature item detail
						parseField(range, name, parser);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String name = parser.getName();
					if ("fct-afs-wc".equals(name)) {
						// With seven ranges, the seventh has count 7 and is dropped, but range is
						// still cleared.
						if (count <= 6) {
							cityTemperature.temperatures.add(range);
						}
						range = null;
					}

				}
				eventType = parser.next();
			}
			// This is reached only if the whole document was read without an exception.
			result = cityTemperature;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		if (LogSettings.verbose && result != null) {
			result.log();
		}
		return result;
	}

	private void parseField(TempRange range, String name, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		// The tm_ef text is not read; the sequence comes from the counter, so the first range gets
		// "2" and the next gets "3".
		if ("tm_ef".equals(name)) {
			// day
			range.sequence = String.format("%d", dayNumber);
			dayNumber++;
		} else if ("ta_min".equals(name)) {
			// daily low
			range.lowTemp = parser.nextText();
		} else if ("ta_max".equals(name)) {
			// daily high
			range.highTemp = parser.nextText();
		}
	}
}
