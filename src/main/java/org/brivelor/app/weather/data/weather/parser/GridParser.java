/*
 * Pull-parses a grid forecast XML stream into one GridPoint. The tm, x, y and ts tags fill the
 * report header, and each data element builds a ForecastDetail from child tags handled by
 * parseField. Each data end tag overwrites weather.detail, so only the last completed element
 * survives. An IOException returns null, while XmlPullParserException reaches the caller.
 * saveToFile logs a grid, writes it to a timestamped text file and passes it to RainAlarmNotifier
 * when the rain status starts with "1".
 */
package org.brivelor.app.weather.data.weather.parser;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.brivelor.app.weather.data.weather.model.ForecastDetail;
import org.brivelor.app.weather.data.weather.model.GridPoint;
import org.brivelor.app.weather.notification.RainAlarmNotifier;
import org.brivelor.lib.io.FileLogger;
import org.brivelor.lib.util.DateUtil;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.log.Logger;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GridParser{

	private static final String logTag = "c";

	public GridParser() {
	}

	public GridPoint parse(final InputStream source) throws XmlPullParserException {
		GridPoint weather = new GridPoint();
		ForecastDetail detail = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			// With namespaces on, getName returns the local name, so prefixed tags still match the
			// plain names below.
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(source, "utf-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if ("tm".equals(tag)) {
						// nextText consumes the text and stops on the matching end tag, so the
						// loop's next() moves past it.
						weather.reportDate = parser.nextText();
					} else if ("x".equals(tag)) {
						weather.xPos = parser.nextText();
					} else if ("y".equals(tag)) {
						weather.yPos = parser.nextText();
					} else if ("ts".equals(tag)) {
						weather.reportSeq = parser.nextText();
					} else if ("data".equals(tag)) {
						detail = new ForecastDetail();
						// The sequence comes from the first attribute of data, whatever that
						// attribute is named.
						detail.sequence = parser.getAttributeValue(0);
					} else {
						// Every other start tag, including wrapper elements, comes here;
						// parseField ignores unknown names, but field tags are expected only
						// inside data, because detail is null outside one.
						parseField(detail, tag, parser);
					}

				} else if (event == XmlPullParser.END_TAG) {
					String tag = parser.getName();
					if ("data".equals(tag)) {
						// With three data elements, only the third remains in weather.detail.
						weather.detail= detail;
						if (LogSettings.verbose && (detail != null)) {
							Logger.log(logTag, detail.toString());
						}
						detail = null;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Only I/O errors are turned into a null result; XML errors propagate, as the
			// signature declares.
			weather = null;
		}
		return weather;
	}

	public static void saveToFile(Context context, GridPoint grid, String prefix) {
		
		// A null detail is only logged; the grid is still printed and written to the file, and
		// grid itself must be non-null.
		if (grid.detail == null) {
            Log.e(logTag, "Weather data is null");
        }
		
		Log.d(logTag, grid.toString());
		
		// The file name is the prefix, then the formatted current time, then ".txt".
		FileLogger out = new FileLogger(prefix + DateUtil.formatMillis(System.currentTimeMillis()) + ".txt");
        out.open();
        out.write(grid.toString());
        out.close();
		
		// Only a rain status starting with "1" triggers the notifier; for example both "1" and
		// "12" match.
		if (grid.detail != null && grid.detail.rainStatus != null && grid.detail.rainStatus.startsWith("1")) {
			RainAlarmNotifier.onWeatherDataChanged(context, grid);
		}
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
		} else if ("rn1".equals(tag)) {
			// Only rn1, s12 and ws go through formatOneDecimal; all other fields keep the raw
			// text.
			detail.rainAmount = DecimalFormatter.formatOneDecimal(parser.nextText());
		} else if ("s12".equals(tag)) {
			detail.snowAmount = DecimalFormatter.formatOneDecimal(parser.nextText());
		} else if ("ws".equals(tag)) {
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
