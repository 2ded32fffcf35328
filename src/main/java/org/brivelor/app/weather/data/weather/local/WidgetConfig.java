/*
 * Holds one widget's settings: its id and type, colors, auto-location flag and the same location
 * fields a Favorite has. toContentValues and fromCursor map those fields to matching column names.
 * fromFavorite copies a saved location into a new or existing config.
 */
package org.brivelor.app.weather.data.weather.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;

public class WidgetConfig implements BaseColumns, Cloneable {
    public long id;
    public int widgetId;
    public int widgetType;
    public int fgColor;
    public int bgColor;
    public String locProv;
    public String locCity;
    public String locDist;
    public String xPos, yPos;
    public String briefCode;
    public String infoCode;
    public String tempCode;
    public int autoLocation = 0;

    /**
     * These defaults apply to new configs: fgColor is opaque white and bgColor is black with alpha
     * 0x88, about half transparent. fromCursor overwrites both with stored values.
     */
    public WidgetConfig() {
        fgColor = 0xFFFFFFFF;
        bgColor = 0x88000000;
    }

    /**
     * Writes every field except id, so these values never set the row's _id.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("widget_id", widgetId);
        values.put("widget_type", widgetType);
        values.put("fg_color", fgColor);
        values.put("bg_color", bgColor);
        values.put("loc_prov", locProv);
        values.put("loc_city", locCity);
        values.put("loc_dist", locDist);
        values.put("xpos", xPos);
        values.put("ypos", yPos);
        values.put("brief_code", briefCode);
        values.put("info_code", infoCode);
        values.put("temp_code", tempCode);
        values.put("auto_location", autoLocation);

        return values;
    }

    /**
     * Reads the cursor's current row. An SQLiteException or NullPointerException returns null.
     * Other exceptions, such as IllegalStateException, are not caught here and reach the caller,
     * unlike in Favorite.fromCursor.
     */
    public static WidgetConfig fromCursor(Cursor cursor) {
        WidgetConfig config = new WidgetConfig();

        try {
            config.id = cursor.getLong(cursor.getColumnIndex("_id"));
            config.widgetId = cursor.getInt(cursor.getColumnIndex("widget_id"));
            config.widgetType = cursor.getInt(cursor.getColumnIndex("widget_type"));
            config.fgColor = cursor.getInt(cursor.getColumnIndex("fg_color"));
            config.bgColor = cursor.getInt(cursor.getColumnIndex("bg_color"));
            config.xPos = cursor.getString(cursor.getColumnIndex("xpos"));
            config.yPos = cursor.getString(cursor.getColumnIndex("ypos"));
            config.locProv = cursor.getString(cursor.getColumnIndex("loc_prov"));
            config.locCity = cursor.getString(cursor.getColumnIndex("loc_city"));
            config.locDist = cursor.getString(cursor.getColumnIndex("loc_dist"));
            config.briefCode = cursor.getString(cursor.getColumnIndex("brief_code"));
            config.infoCode = cursor.getString(cursor.getColumnIndex("info_code"));
            config.tempCode = cursor.getString(cursor.getColumnIndex("temp_code"));
            config.autoLocation = cursor.getInt(cursor.getColumnIndex("auto_location"));
        } catch(SQLiteException e) {
            e.printStackTrace();
            config = null;
        } catch(NullPointerException e) {
            e.printStackTrace();
            config = null;
        }

        return config;
    }

    /**
     * A null favorite returns null and leaves target untouched. Only the eight location and code
     * fields are copied. On an existing target, widgetId, widgetType, colors, autoLocation and id
     * are kept, while a new config gets the constructor's default colors.
     */
    public static WidgetConfig fromFavorite(Favorite favorite, WidgetConfig target) {
        if(favorite == null) return null;

        WidgetConfig config = target;

        if(config == null) {
            config = new WidgetConfig();
        }

        config.locProv = favorite.locProv;
        config.locCity = favorite.locCity;
        config.locDist = favorite.locDist;
        config.briefCode = favorite.briefCode;
        config.infoCode = favorite.infoCode;
        config.tempCode = favorite.tempCode;
        config.xPos = favorite.xPos;
        config.yPos = favorite.yPos;

        return config;
    }
}
