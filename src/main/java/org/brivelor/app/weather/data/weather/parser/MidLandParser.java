/*
 * Reads a mid-term land forecast XML stream into one CityWeather. The report time and the area and
 * city codes come from top-level tags. Each fct-afs-wl element becomes a WeatherCode whose child
 * tags are filled in by parseField. Only the first twelve are kept. parseField shares two instance
 * counters across calls, dayNumber and slotIndex, so each day's entries are numbered in two slots.
 * If an IO or XML error occurs, null is returned; otherwise the result is logged when verbose
 * logging is on.
 */
package org.brivelor.app.weather.data.weather.parser;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;

import org.brivelor.app.weather.data.weather.model.CityWeather;
import org.brivelor.app.weather.data.weather.model.CityWeather.WeatherCode;
import org.brivelor.lib.log.LogSettings;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// 중기 지역 예보
public class MidLandParser {

	protected static final String TAG = "i";
	int dayNumber = 2;
	/**
	 * Neither counter is reset between parse calls on the same instance.
	 */
	int slotIndex = 0;

	public CityWeather parse(InputStream inputStream) {
		CityWeather cityWeather = new CityWeather();
		// stays null when parsing fails
		CityWeather result = null;
		try {
			XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
			xpf.setNamespaceAware(true);

			XmlPullParser parser = xpf.newPullParser();
			parser.setInput(inputStream, "utf-8");

			int eventType = parser.getEventType();
			int count = 0;
			WeatherCode code = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("tm_fc".equals(name)) {
						// report
						cityWeather.reportTime = parser.nextText();
					} else if ("stn_id".equals(name)) {
						// area code
						cityWeather.areaCode = parser.nextText();
					} else if ("reg_id".equals(name)) {
						// city code
						cityWeather.cityCode = parser.nextText();
					} else if ("fct-afs-wl".equals(name)) {
						// weather item
						code = new WeatherCode();
						count++;
					} else {
						// weather item detail
						parseField(code, name, parser);
					}
				} else if (eventType == XmlPullParser.END_TAG) {
					String name = parser.getName();
					if ("fct-afs-wl".equals(name)) {
						// Twelve entries at two slots per day cover day numbers 2 to 7.
						if (count <= 12) {
							cityWeather.weatherCodes.add(code);
						}
						code = null;
					}

				}
				eventType = parser.next();
			}
			result = cityWeather;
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

	private void parseField(WeatherCode code, String name, XmlPullParser parser)
			throws IOException, XmlPullParserException {
		// The tm_ef text is not read. Each tm_ef advances the slot, so the first gives sequence
		// "2" and dailySeq "1", the second gives "2" and "2" and then moves on to day 3, and the
		// third gives "3" and "1".
		if ("tm_ef".equals(name)) {
			// day
			code.sequence = String.format("%d", dayNumber);

			code.dailySeq = String.format("%d", ++slotIndex);

			// A num_ef tag that appears after tm_ef overwrites this dailySeq with the text from
			// the document.
			if (slotIndex == 2) {
				slotIndex = 0;
				dayNumber++;
			}

		} else if ("num_ef".equals(name)) {
			// daily sequence
			code.dailySeq = parser.nextText();
		} else if ("conf".equals(name)) {
			// confidence
			code.confidence = parser.nextText();
		} else if ("sky_cd".equals(name)) {
			// sky code
			code.weatherCode = parser.nextText();
			// Either sky_cd or pre_cd may come first, so whichever arrives second applies the same
			// rule. The comparison is a String comparison, so it orders by character: "10" counts
			// as less than "9".
			if (!TextUtils.isEmpty(code.weatherCode) && !TextUtils.isEmpty(code.preCode)) {
				if (code.weatherCode.compareTo(code.preCode) < 0) {
					// 날씨코드에 따른 정렬 순서가 필요함. 비가 맑음보다 우선.
					code.weatherCode = code.preCode;
				}
			}
		} else if ("wf".equals(name)) {
			// weather description
			code.weatherDesc = parser.nextText();
		} else if ("pre_cd".equals(name)) {
			code.preCode = parser.nextText();
			// Mirrors the sky_cd branch. When both codes are non-empty, weatherCode ends up as the
			// larger of the two.
			if (!TextUtils.isEmpty(code.weatherCode) && !TextUtils.isEmpty(code.preCode)) {
				if (code.weatherCode.compareTo(code.preCode) < 0) {
					// 날씨코드에 따른 정렬 순서가 필요함. 비가 맑음보다 우선.
					code.weatherCode = code.preCode;
				}
			}
		}
	}

}
