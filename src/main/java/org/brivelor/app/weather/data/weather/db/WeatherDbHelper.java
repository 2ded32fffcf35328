/*
 * Holds the SQLite open helper for the weather database file and, on schema upgrades, rewrites
 * stored codes in place. Android's SQLiteOpenHelper calls onCreate when the stored version is 0,
 * or onUpgrade when it is below DATABASE_VERSION, before onOpen. No tables are created or altered
 * here. Every upgrade runs resetLocationCodes and then updateBriefCodes, which overwrite matching
 * rows of the district, favorite, widgets and week tables with fixed values. Because the values
 * are fixed, running the same upgrade again leaves the rows unchanged.
 */
package org.brivelor.app.weather.data.weather.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.lib.log.Logger;

public class WeatherDbHelper extends SQLiteOpenHelper {

    /** Weather DB version */
    private static final int DATABASE_VERSION = 12;
    /** Weather DB Name */
    public static final String DATABASE_NAME = "weather.db";

    /**
     * Starts false and is set only by onCreate, so it is true only for a helper instance that has
     * just created the file.
     */
    public boolean newDatabase = false;

    public WeatherDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.log(DATABASE_NAME, ">>>>>>>>>>>>>>> DB On Create : <<<<<<<<<<<<");

        Logger.log(DATABASE_NAME, String.format("old : %d ---> new : %d", db.getVersion(), DATABASE_VERSION));
        // The framework calls onCreate before it records the new version, so getVersion() reads 0
        // here on first creation and the flag becomes true.
        newDatabase = (db.getVersion() == 0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.log(DATABASE_NAME, ">>>>>>>>>>>>>>> DB On Update : <<<<<<<<<<<< : "
                + oldVersion + " --> " + newVersion);

        // Only files that were at version 2 or lower take the legacy step; an upgrade from 5 to 12
        // skips it.
        if (oldVersion <= 2) {
            upgradeLegacy(db);
        }

        // These two run on every upgrade whatever the old version, and in this order.
        resetLocationCodes(db);
        updateBriefCodes(db);
    }

    public static void upgradeLegacy(SQLiteDatabase db) {

    }

    /**
     * Gives every district, favorite and widgets row that matches the fixed province/city pair the
     * same fixed codes and logs each affected row count. All three updates share one try block, so
     * an exception in the district update also skips the favorite and widgets updates.
     */
    public static void resetLocationCodes(SQLiteDatabase db) {
        try {
            ContentValues districtValues = new ContentValues();
            districtValues.put("week_id", 3);
            int districtCount = db.update("district", districtValues, "loc_prov=? and loc_city=?", new String[] {"경기도", "광주시"});
            Logger.log(DATABASE_NAME, "District : " + districtCount);

            ContentValues favoriteValues = new ContentValues();
            favoriteValues.put("temp_code", "11B20601");
            favoriteValues.put("brief_code", "109");
            favoriteValues.put("info_code", "11B00000");
            int favoriteCount = db.update("favorite", favoriteValues, "loc_prov=? and loc_city=?", new String[] {"경기도", "광주시"});
            Logger.log(DATABASE_NAME, "Favorite : " + favoriteCount);

            ContentValues widgetValues = new ContentValues();
            widgetValues.put("temp_code", "11B20601");
            widgetValues.put("brief_code", "109");
            widgetValues.put("info_code", "11B00000");
            int widgetCount = db.update("widgets", widgetValues, "loc_prov=? and loc_city=?", new String[] {"경기도", "광주시"});
            Logger.log(DATABASE_NAME, "Widget : " + widgetCount);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Applies one brief code per province to three tables. The week table is matched on its prov
     * column, while favorite and widgets are matched on loc_prov. Two provinces receive the same
     * code 143. Each call catches its own exceptions, so a failing table does not stop the calls
     * after it.
     */
    public static void updateBriefCodes(SQLiteDatabase db) {
        try {
            updateBriefCode(db, "week", "brief_code", 131, "prov", "충청북도");
            updateBriefCode(db, "week", "brief_code", 146, "prov", "전라북도");
            updateBriefCode(db, "week", "brief_code", 143, "prov", "경상북도");
            updateBriefCode(db, "week", "brief_code", 143, "prov", "대구광역시");

            updateBriefCode(db, "favorite", "brief_code", 131, "loc_prov", "충청북도");
            updateBriefCode(db, "favorite", "brief_code", 146, "loc_prov", "전라북도");
            updateBriefCode(db, "favorite", "brief_code", 143, "loc_prov", "경상북도");
            updateBriefCode(db, "favorite", "brief_code", 143, "loc_prov", "대구광역시");

            updateBriefCode(db, "widgets", "brief_code", 131, "loc_prov", "충청북도");
            updateBriefCode(db, "widgets", "brief_code", 146, "loc_prov", "전라북도");
            updateBriefCode(db, "widgets", "brief_code", 143, "loc_prov", "경상북도");
            updateBriefCode(db, "widgets", "brief_code", 143, "loc_prov", "대구광역시");
        }catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Returns the number of rows updated, or -1 when tableName, columnName or whereValue is null
     * or empty, or when the update throws. The value is stored as an integer. whereColumn is not
     * checked and is inserted into the clause as "<column>=?". Only whereValue is bound as an
     * argument.
     */
    private static int updateBriefCode(SQLiteDatabase db, String tableName, String columnName,
                                       int briefCode, String whereColumn, String whereValue) {
        if (TextUtils.isEmpty(tableName) || TextUtils.isEmpty(columnName)
                || TextUtils.isEmpty(whereValue)) {
            return -1;
        }

        // Stays -1 if db.update throws, so a failed update logs and returns -1 rather than 0.
        int rowCount = -1;
        try {
            ContentValues cv = new ContentValues();
            cv.put(columnName, briefCode);
            rowCount = db.update(tableName, cv, String.format("%s=?", whereColumn), new String[] { whereValue });
        } catch (Exception err) {
            if (AppConfig.debug) {
                err.printStackTrace();
            }
        }

        if (AppConfig.debug) {
            Log.d("[DatabaseHelper]", "Update result " + whereValue + " : " + rowCount);
        }
        return rowCount;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (AppConfig.debug) {
            Log.e("[DatabaseHelper]", "<<<<<<<<< Database Handler Open..... >>>>>>");
        }
        // disableWriteAheadLogging was added in API 16. The check avoids calling it on older
        // platforms, and on newer ones the connection uses a rollback journal instead of
        // write-ahead logging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            db.disableWriteAheadLogging();
        }
    }
}
