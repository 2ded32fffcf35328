/*
 * Reads a short-term grid forecast XML stream into a GridReportSimple. The report date, grid x and
 * y, and report sequence come from top-level tags. Each data element becomes a ForecastDetail
 * whose sequence is its first attribute. Its child tags are filled in by parseDataField, which
 * passes rain amount, snow amount and wind speed through DecimalFormatter; those fields become
 * null when their text is not numeric. Each finished detail is added to the report's item list and
 * is logged when verbose logging is on. If an IO or XML error occurs, the collected items are
 * cleared and null is returned instead of a partial report.
 */
package org.brivelor.app.weather.data.weather.parser;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.brivelor.app.weather.data.weather.model.ForecastDetail;
import org.brivelor.app.weather.data.weather.model.GridReportSimple;
import org.brivelor.lib.log.LogSettings;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// 단기예보 자료
public class ShortForecastParser {

	private static final String TAG = "e";

	public GridReportSimple parse(InputStream inputStream) {
		GridReportSimple report = new GridReportSimple();
		// stays null when parsing fails
		GridReportSimple result = null;
		try {
			XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
			xpf.setNamespaceAware(true);

			XmlPullParser parser = xpf.newPullParser();
			parser.setInput(inputStream, "utf-8");

			int eventType = parser.getEventType();
			ForecastDetail detail = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("tm".equals(name)) {
						// report date
						report.reportDate = parser.nextText();
					} else if ("x".equals(name)) {
						// x position
						report.xPos = parser.nextText();
					} else if ("y".equals(name)) {
						// y position
						report.yPos = parser.nextText();
					} else if ("ts".equals(name)) {
						// report sequence
						report.reportSeq = parser.nextText();
					} else if ("data".equals(name)) {
						// forecast item
						detail = new ForecastDetail();
						// The attribute is taken by position, not by name, so the first attribute
						// of data is used whatever it is called.
						detail.sequence = parser.getAttributeValue(0);
					} else {
						// forecast item
						parseDataField(detail, name, parser);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String name = parser.getName();
					if ("data".equals(name)) {
						report.items.add(detail);
						if (LogSettings.verbose && detail != null) {
							Log.d(TAG, detail.toString());
						}
						detail = null;
					}

				}
				eventType = parser.next();
			}
			// This is reached only after the whole document was read; on error result stays null.
			result = report;

		} catch (IOException e) {
			e.printStackTrace();
			// The partial list is discarded, and because result was never set, the caller receives
			// null.
			report.items.clear();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			report.items.clear();
		}

		if (LogSettings.verbose && result != null) {
			result.log();
		}
		return result;
	}

	/**
	 * Matches the tag name and copies the element's text into the matching field of detail; names
	 * it does not know leave detail unchanged. With rn1 text such as "0.25", rainAmount becomes
	 * the default-locale formatting of 0.25 to one decimal place.
	 */
	private void parseDataField(ForecastDetail detail, String name, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		if ("hour".equals(name)) {
			// time
			detail.hour = parser.nextText();
		} else if ("day".equals(name)) {
			// day
			detail.day = parser.nextText();
		} else if ("temp".equals(name)) {
			// current temperature
			detail.currentTemp = parser.nextText();
		} else if ("tmn".equals(name)) {
			// minimum temperature
			detail.lowTemp = parser.nextText();
		} else if ("tmx".equals(name)) {
			// maximum temperature
			detail.highTemp = parser.nextText();
		} else if ("sky".equals(name)) {
			// sky
			detail.skyStatus = parser.nextText();
		} else if ("pty".equals(name)) {
			// rain type
			detail.rainStatus = parser.nextText();
		} else if ("wfKor".equals(name)) {
			// kor description
			detail.descKor = parser.nextText();
		} else if ("wfEn".equals(name)) {
			// eng description
			detail.descEng = parser.nextText();
		} else if ("pop".equals(name)) {
			// rain probability
			detail.rainProb = parser.nextText();
		} else if ("rn1".equals(name)) {
			// rain amount
			detail.rainAmount = DecimalFormatter.formatOneDecimal(parser.nextText());
		} else if ("s12".equals(name)) {
			// snow amount
			detail.snowAmount = DecimalFormatter.formatOneDecimal(parser.nextText());
		} else if ("ws".equals(name)) {
			// wind speed
			detail.windSpeed = DecimalFormatter.formatOneDecimal(parser.nextText());
		} else if ("wd".equals(name)) {
			// wind direction
			detail.windDir = parser.nextText();
		} else if ("wdKor".equals(name)) {
			// wind direction
			detail.windDescKor = parser.nextText();
		} else if ("wdEn".equals(name)) {
			// wind direction
			detail.windDescEng = parser.nextText();
		} else if ("reh".equals(name)) {
			// humidity
			detail.humidity = parser.nextText();
		}
	}
}
