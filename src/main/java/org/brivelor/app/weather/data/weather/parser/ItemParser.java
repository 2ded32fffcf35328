/*
 * Reads an XML stream with a pull parser and builds a list of AppItem objects, one for each item
 * element. An item start tag creates a fresh AppItem with kind set to 4. The name, author,
 * homepage, icon, donation and target child tags copy their text into it, and the item end tag
 * appends it to the list. IO and XML errors are printed, and the items gathered so far are still
 * returned, so the result is never null.
 */
package org.brivelor.app.weather.data.weather.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.brivelor.app.weather.data.weather.provider.AppItem;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ItemParser {

	/**
	 * Element names are matched exactly by local name; tags not listed here are skipped.
	 */
	private String itemTag = "item";
	private String nameTag = "name";
	private String authorTag = "author";
	private String iconTag = "icon";
	private String homepageTag = "homepage";
	private String donationTag = "donation";
	private String targetTag = "target";

	public ArrayList<AppItem> parse(InputStream inputStream) {
		ArrayList<AppItem> items = new ArrayList<AppItem>();

		try {
			XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
			xpf.setNamespaceAware(true);

			XmlPullParser parser = xpf.newPullParser();
			parser.setInput(inputStream, "utf-8");

			int eventType = parser.getEventType();
			AppItem app = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					String name = parser.getName();
					if (itemTag.equals(name)) {
						app = new AppItem();
						app.kind = 4;
					} else if (nameTag.equals(name)) {
						app.name = parser.nextText();
					} else if (authorTag.equals(name)) {
						app.author = parser.nextText();
					} else if (homepageTag.equals(name)) {
						app.homepage = parser.nextText();
					} else if (iconTag.equals(name)) {
						app.icon = parser.nextText();
					} else if (donationTag.equals(name)) {
						app.donation = parser.nextText();
					} else if (targetTag.equals(name)) {
						app.target = parser.nextText();
					}

				} else if (eventType == XmlPullParser.END_TAG) {
					String name = parser.getName();

					if (itemTag.equals(name)) {
						items.add(app);
						app = null;
					}
				}
				// nextText leaves the parser on the child's end tag, so this step moves past it to
				// the following event.
				eventType = parser.next();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return items;
	}
}
