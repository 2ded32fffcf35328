package org.brivelor.app.weather.data.weather.parser;

import java.io.IOException;
import java.io.InputStream;

import org.brivelor.app.weather.data.weather.model.AreaDesc;
import org.brivelor.lib.log.LogSettings;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

// 중기 전망
public class AreaDescParser {

	/**
	 * Returns null if reading or parsing fails, or if tm_fc or stn_id is missing.
	 */
	public AreaDesc parse(InputStream inputStream) {
		AreaDesc desc = new AreaDesc();
		AreaDesc result = null;
		try {
			XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
			xpf.setNamespaceAware(true);

			XmlPullParser parser = xpf.newPullParser();
			parser.setInput(inputStream, "utf-8");

			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if ("tm_fc".equals(name)) {
						// report time, yyyyMMddHHmm
						String text = parser.nextText();
						desc.reportTime = (text.length() > 12) ? text.substring(0, 12) : text;
					} else if ("stn_id".equals(name)) {
						// area code (brief code)
						desc.areaCode = parser.nextText();
					} else if ("wf".equals(name)) {
						// outlook text
						desc.desc = parser.nextText();
					}
				}
				eventType = parser.next();
			}
			if (desc.reportTime != null && desc.areaCode != null) {
				result = desc;
			}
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
}
