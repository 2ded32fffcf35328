/*
 * Pull-parses an XML list in which each item element becomes a PlaceInfo with name, img and loc
 * child texts. Each item is added to the list when its end tag is read. A date tag found anywhere
 * is stored in the public lastDate field, and a later date overwrites it. On an I/O or XML error
 * the trace is printed and the items completed so far are returned, so the list is never null.
 */
package org.brivelor.app.weather.data.weather.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.brivelor.app.weather.data.weather.model.PlaceInfo;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ItemListParser{

	/**
	 * Tag names are instance fields, and all matching is on local names because the factory is
	 * namespace-aware.
	 */
	private String itemTag = "item";
	private String nameTag = "name";
	private String imgTag = "img";
	private String locTag = "loc";
	private String dateTag = "date";
	
	/**
	 * Not reset at the start of parse, so a stream without a date leaves the value from an earlier
	 * call.
	 */
	public String lastDate;

	public ArrayList<PlaceInfo> parse(InputStream source) {
		
		ArrayList<PlaceInfo> list = new ArrayList<PlaceInfo>() ;

		PlaceInfo info = null;
		try {

			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(source, "utf-8");

			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					String tag = parser.getName();
					if (itemTag.equals(tag)) {
						info = new PlaceInfo();
					} else if (nameTag.equals(tag)) {
						// name, img and loc are expected only inside an item, since info is null
						// outside one.
						info.name = parser.nextText();
					} else if (imgTag.equals(tag)) {
						info.image = parser.nextText();
					} else if (locTag.equals(tag)) {
						info.location = parser.nextText();
					} else if (dateTag.equals(tag)) {
						lastDate = parser.nextText();
					}
				} else if (event == XmlPullParser.END_TAG) {
					String tag = parser.getName();
					if (itemTag.equals(tag)) {
						// An item is added only when its end tag is reached, so an item cut off by
						// an error is dropped.
						list.add(info);
						info = null;
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}

		return list;

	}

}
