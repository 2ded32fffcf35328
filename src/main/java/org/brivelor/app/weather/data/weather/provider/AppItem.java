package org.brivelor.app.weather.data.weather.provider;

import android.content.ContentValues;

/**
 * One icon set entry. kind is stored in the icons table as the column downloaded: 1 and 2 for the
 * built-in sets, 3 for a downloaded one and 4 for an entry of the downloaded list. iconPath, key and
 * value are kept in memory only.
 */
public class AppItem {
	public int kind;
	public String name;
	public String author;
	public String icon;
	public String homepage;
	public String donation;
	public String target;
	public String iconPath;
	public String key;
	public String value;

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("author", author);
		cv.put("icon", icon);
		cv.put("homepage", homepage);
		cv.put("donation", donation);
		cv.put("target", target);
		cv.put("downloaded", kind);
		return cv;
	}

	@Override
	public String toString() {
		return "=======================================\n"
				+ "NAME : " + name + "\n"
				+ "AUTHOR : " + author + "\n"
				+ "ICON : " + icon + "\n"
				+ "HOMEPAGE : " + homepage + "\n"
				+ "DONATION : " + donation + "\n"
				+ "TARGET : " + target + "\n"
				+ "KIND : " + kind + "\n";
	}
}
