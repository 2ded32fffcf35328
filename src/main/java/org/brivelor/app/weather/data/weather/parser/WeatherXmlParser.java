/*
 * Pull-parses an XML report in which the weather element's attributes give the year, month, day
 * and hour. Each local element becomes a ShortForecast built from its attributes, with its text as
 * the city name. Each item is logged as it is added, and the whole forecast is logged in verbose
 * mode. An I/O or XML error returns null.
 */
package org.brivelor.app.weather.data.weather.parser;

import java.io.IOException;
import java.io.InputStream;

import org.brivelor.app.weather.data.weather.model.HourlyForecast;
import org.brivelor.app.weather.data.weather.model.ShortForecast;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.log.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WeatherXmlParser {

	private static final String logTag = "b";

	public HourlyForecast parse(final InputStream source) {
		HourlyForecast info = new HourlyForecast();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(source, "utf-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("weather".equals(tag)) {
						// getAttributeValue with a null namespace returns null for an absent
						// attribute, so missing date parts are stored as null.
						info.year = parser.getAttributeValue(null, "year");
						info.month = parser.getAttributeValue(null, "month");
						info.day = parser.getAttributeValue(null, "day");
						info.hour = parser.getAttributeValue(null, "hour");
					} else if ("local".equals(tag)) {
						ShortForecast item = new ShortForecast();
						item.icon = parser.getAttributeValue(null, "icon");
						item.code = parser.getAttributeValue(null, "stn_id");
						item.desc = parser.getAttributeValue(null, "desc");
						item.temp = parser.getAttributeValue(null, "ta");
						item.rain = parser.getAttributeValue(null, "rn_hr1");
						// nextText must come after the attribute reads, because it advances past
						// the start tag, after which the attributes can no longer be read.
						item.cityName = parser.nextText();
						// rn_hr1 is first stored raw, then replaced by its one-decimal form.
						item.rain = DecimalFormatter.formatOneDecimal(item.rain);
						info.items.add(item);
						
						// Logs every item through Logger whether or not verbose logging is on.
						Logger.log(logTag, item.toString());
					}

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			info = null;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			info = null;
		}

		if (LogSettings.verbose && (info != null)) {
			info.log();
		}

		return info;
	}

}
