/*
 * Carries a saved location (province, city, district, coordinates and three code strings) between
 * the database, Bundles and Parcels. fromCursor and toContentValues use the same column names. The
 * Parcel constructor and writeToParcel must keep the same order of eight strings. id,
 * defaultLocation and distId travel only through the database path.
 */
package org.brivelor.app.weather.data.weather.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import org.brivelor.app.weather.AppConfig;

public class Favorite implements Parcelable, BaseColumns {
    public long id;
    public String xPos, yPos;
    public String briefCode;
    public String infoCode;
    public String tempCode;
    public String locProv;
    public String locCity;
    public String locDist;
    /**
     * Stored in the def_loc column; starts at 0 and is not carried through a Parcel or Bundle.
     */
    public int defaultLocation = 0;
    public long distId;

    public Favorite() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side swaps
     * values. id, defaultLocation and distId are not parceled, so a copy rebuilt here has them at
     * 0.
     */
    private Favorite(Parcel in) {
        xPos = in.readString();
        yPos = in.readString();
        briefCode = in.readString();
        infoCode = in.readString();
        tempCode = in.readString();
        locProv = in.readString();
        locCity = in.readString();
        locDist = in.readString();
    }

    /**
     * Passing true leaves out def_loc and dist_id, so an update with these values keeps those
     * columns as stored. id is never written.
     */
    public ContentValues toContentValues(boolean exceptUnnecessaryData) {
        ContentValues values = new ContentValues();
        values.put("loc_prov", locProv);
        values.put("loc_city", locCity);
        values.put("loc_dist", locDist);
        values.put("xpos", xPos);
        values.put("ypos", yPos);
        values.put("brief_code", briefCode);
        values.put("info_code", infoCode);
        values.put("temp_code", tempCode);

        if(!exceptUnnecessaryData) {
            values.put("def_loc", defaultLocation);
            values.put("dist_id", distId);
        }

        return values;
    }

    /**
     * Reads the cursor's current row. An SQLiteException or NullPointerException returns null, but
     * an IllegalStateException returns the object with only the fields read before it; the rest
     * keep their defaults.
     */
    public static Favorite fromCursor(Cursor cursor) {
        Favorite info = new Favorite();

        try {
            info.id = cursor.getLong(cursor.getColumnIndex("_id"));
            info.xPos = cursor.getString(cursor.getColumnIndex("xpos"));
            info.yPos = cursor.getString(cursor.getColumnIndex("ypos"));
            info.locProv = cursor.getString(cursor.getColumnIndex("loc_prov"));
            info.locCity = cursor.getString(cursor.getColumnIndex("loc_city"));
            info.locDist = cursor.getString(cursor.getColumnIndex("loc_dist"));
            info.briefCode = cursor.getString(cursor.getColumnIndex("brief_code"));
            info.infoCode = cursor.getString(cursor.getColumnIndex("info_code"));
            info.tempCode = cursor.getString(cursor.getColumnIndex("temp_code"));
            info.defaultLocation = cursor.getInt(cursor.getColumnIndex("def_loc"));
            info.distId = cursor.getLong(cursor.getColumnIndex("dist_id"));
        } catch(SQLiteException|NullPointerException e) {
            if(AppConfig.debug) {
                e.printStackTrace();
            }
            info = null;
        } catch(IllegalStateException e) {
            // Partially read data is still returned
            if(AppConfig.debug) {
                e.printStackTrace();
            }
        }

        return info;
    }

    @SuppressWarnings("unused")
    public void toBundle(Bundle bundle) {
        // A null bundle is ignored. Keys match the column names; id, defaultLocation and distId
        // are left out.
        if(bundle == null) return;

        bundle.putString("xpos", xPos);
        bundle.putString("ypos", yPos);
        bundle.putString("brief_code", briefCode);
        bundle.putString("info_code", infoCode);
        bundle.putString("temp_code", tempCode);
        bundle.putString("loc_prov", locProv);
        bundle.putString("loc_city", locCity);
        bundle.putString("loc_dist", locDist);
    }

    public @Override void writeToParcel(Parcel out, int flags) {
        out.writeString(xPos);
        out.writeString(yPos);
        out.writeString(briefCode);
        out.writeString(infoCode);
        out.writeString(tempCode);
        out.writeString(locProv);
        out.writeString(locCity);
        out.writeString(locDist);
    }

    public @Override int describeContents() {
        return 0;
    }

    /**
     * Android's Parcelable contract requires this static CREATOR field, which rebuilds instances
     * through the private Parcel constructor.
     */
    public static final Parcelable.Creator<Favorite> CREATOR
            = new Parcelable.Creator<Favorite>() {
        public  Favorite createFromParcel(Parcel in) {
            return new Favorite(in);
        }

        public Favorite[] newArray(int size) {
            return new Favorite[size];
        }
    };
}
