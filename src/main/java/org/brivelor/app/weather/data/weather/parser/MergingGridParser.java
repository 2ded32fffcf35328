/*
 * Pull-parses the same grid XML layout as GridParser into a GridReport, but keeps every data
 * element by appending each ForecastDetail to items. Its parseField merges 12-hour and 6-hour
 * amounts: r12 and s12 set rain and snow unconditionally, and r06 and s06 replace those values
 * only when larger. Any I/O or XML error clears items and returns null. In verbose mode each
 * detail is logged, and so is the finished report.
 */
package org.brivelor.app.weather.data.weather.parser;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.brivelor.app.weather.data.weather.model.ForecastDetail;
import org.brivelor.app.weather.data.weather.model.GridReport;
import org.brivelor.lib.util.NumberParser;
import org.brivelor.lib.log.LogSettings;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MergingGridParser {

	private static final String logTag = "d";

	public GridReport parse(final InputStream source) {
		GridReport weather = new GridReport();
		// result is assigned only after the whole document parses, so every error path returns
		// null.
		GridReport result = null;
		ForecastDetail detail = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(source, "utf-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("tm".equals(tag)) {
						weather.reportDate = parser.nextText();
					} else if ("x".equals(tag)) {
						weather.xPos = parser.nextText();
					} else if ("y".equals(tag)) {
						weather.yPos = parser.nextText();
					} else if ("ts".equals(tag)) {
						weather.reportSeq = parser.nextText();
					} else if ("data".equals(tag)) {
						detail = new ForecastDetail();
						// As in GridParser, the sequence is whatever value the first attribute of
						// data holds.
						detail.sequence = parser.getAttributeValue(0);
					} else {
						parseField(detail, tag, parser);
					}

				} else if (event == XmlPullParser.END_TAG) {
					String tag = parser.getName();
					if ("data".equals(tag)) {
						// Every data element is kept in document order, unlike GridParser, which
						// keeps only the last one.
						weather.items.add(detail);
						if (LogSettings.verbose && (detail != null)) {
							Log.d(logTag, detail.toString());
						}
						detail = null;
					}
				}
			}
			result = weather;
		} catch (IOException e) {
			e.printStackTrace();
			weather.items.clear();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			weather.items.clear();
		}
		
		// The report is logged only on success, since result stays null after an error.
		if (LogSettings.verbose && (result != null)) {
			result.log();
		}

		return result;
	}

	private void parseField(final ForecastDetail detail, final String tag, final XmlPullParser parser) throws IOException, XmlPullParserException {
		if ("hour".equals(tag)) {
			detail.hour = parser.nextText();
		} else if ("day".equals(tag)) {
			detail.day = parser.nextText();
		} else if ("temp".equals(tag)) {
			detail.currentTemp = parser.nextText();
		} else if ("tmn".equals(tag)) {
			detail.lowTemp = parser.nextText();
		} else if ("tmx".equals(tag)) {
			detail.highTemp = parser.nextText();
		} else if ("sky".equals(tag)) {
			detail.skyStatus = parser.nextText();
		} else if ("pty".equals(tag)) {
			detail.rainStatus = parser.nextText();
		} else if ("wfKor".equals(tag)) {
			detail.descKor = parser.nextText();
		} else if ("wfEn".equals(tag)) {
			detail.descEng = parser.nextText();
		} else if ("pop".equals(tag)) {
			detail.rainProb = parser.nextText();
		} else if ("r12".equals(tag)) {
			detail.rainAmount = DecimalFormatter.formatOneDecimal(parser.nextText());
		} else if ("r06".equals(tag)) {
			// Keeps the larger amount. With r12 "3.0" then r06 "5.0", the result is "5.0"; with
			// r06 "2.0", it stays "3.0". If r06 comes first, the later r12 overwrites it
			// unconditionally. A missing earlier value is parsed with 0.0 as the fallback.
			String newRain = DecimalFormatter.formatOneDecimal(parser.nextText());
			double oldRain = NumberParser.parseDouble(detail.rainAmount, 0.0);
			double r06    = NumberParser.parseDouble(newRain, 0.0);
			if (r06 > oldRain) {
				detail.rainAmount = newRain;
			}
		} else if ("s12".equals(tag)) {
			detail.snowAmount = DecimalFormatter.formatOneDecimal(parser.nextText());
		} else if ("s06".equals(tag)) {
			// Snow follows the same larger-value rule, for example s12 "1.0" then s06 "0.5" keeps
			// "1.0".
			String newSnow = DecimalFormatter.formatOneDecimal(parser.nextText());
			double oldSnow = NumberParser.parseDouble(detail.snowAmount, 0.0);
			double s06    = NumberParser.parseDouble(newSnow, 0.0);
			if (s06 > oldSnow) {
				detail.snowAmount = newSnow;
			}
		} else if ("ws".equals(tag)) {
			// Wind speed is formatted to one decimal like the amounts; direction, description and
			// humidity keep raw text.
			detail.windSpeed = DecimalFormatter.formatOneDecimal(parser.nextText());
		} else if ("wd".equals(tag)) {
			detail.windDir = parser.nextText();
		} else if ("wdKor".equals(tag)) {
			detail.windDescKor = parser.nextText();
		} else if ("wdEn".equals(tag)) {
			detail.windDescEng = parser.nextText();
		} else if ("reh".equals(tag)) {
			detail.humidity = parser.nextText();
		}
	}
}
