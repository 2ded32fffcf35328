/*
 * Exposes one SQLite weather database through Android's ContentProvider interface, mapping fixed
 * content URIs under one authority to tables or to hand-built join queries. A static UriMatcher
 * turns each incoming URI into an integer code, and insert, bulkInsert, query, update, delete and
 * getType each switch on that code, so a URI works only for the operations whose switch lists it.
 * All operations share the single writable database opened in onCreate. Bulk loads run inside one
 * transaction and upsert rows keyed by grid position, by code, or by code plus sequence. Many
 * writes call notifyChange and many queries register a notification URI, so cursors held by
 * observers refresh after the data changes.
 */
package org.brivelor.app.weather.data.weather.db;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import org.brivelor.lib.log.Logger;

/**
 * A custom content provider to manage single weather database.
 */
public class WeatherProvider extends ContentProvider {
    private static final String TAG = "WeatherProvider";

    //==== preliminary weather info
    public static final Uri PRE_DISTRICT_URI = Uri.parse("content://org.brivelor.weather.weather/pre/district");
    /**
     * Each public URI needs a matching addURI path in the static block below; otherwise the
     * matcher returns NO_MATCH, and the CRUD methods treat the request as unknown while getType
     * throws.
     */
    public static final Uri PRE_WEEK_URI = Uri.parse("content://org.brivelor.weather.weather/pre/week");
    public static final Uri PRE_CURRENT_URI = Uri.parse("content://org.brivelor.weather.weather/pre/current");
    public static final Uri PRE_CURRENT_CATEGORY_URI = Uri.parse("content://org.brivelor.weather.weather/pre/current/category");
    public static final Uri PRE_DISTRICT_GEO_URI = Uri.parse("content://org.brivelor.weather.weather/pre/district_geo");

    //==== complete weather info
    public static final Uri DISTRICT_CURRENT_URI = Uri.parse("content://org.brivelor.weather.weather/district/current");
    public static final Uri DISTRICT_SHORT_URI = Uri.parse("content://org.brivelor.weather.weather/district/short");
    public static final Uri DISTRICT_FORECAST_URI = Uri.parse("content://org.brivelor.weather.weather/district/forecast");
    public static final Uri WEEK_BRIEF_URI = Uri.parse("content://org.brivelor.weather.weather/week/brief");
    public static final Uri WEEK_INFO_URI = Uri.parse("content://org.brivelor.weather.weather/week/info");
    public static final Uri WEEK_TEMP_URI = Uri.parse("content://org.brivelor.weather.weather/week/temp");

    //==== UI related info
    public static final Uri CURRENT_URI = Uri.parse("content://org.brivelor.weather.weather/current");
    /**
     * Cursors returned for this URI register for change notifications on CURRENT_URI, not on this
     * URI, so they refresh when the current weather list is bulk-loaded.
     */
    public static final Uri SELECTED_CURRENT_URI = Uri.parse("content://org.brivelor.weather.weather/current/selected");
    public static final Uri FAVORITE_URI = Uri.parse("content://org.brivelor.weather.weather/favorite");
    public static final Uri APPWIDGET_URI = Uri.parse("content://org.brivelor.weather.weather/appwidget");

    //==== weather icon info
    public static final Uri ICON_URI = Uri.parse("content://org.brivelor.weather.weather/icon");

    //==== system info
    public static final Uri SYSTEM_URI = Uri.parse("content://org.brivelor.weather.weather/system");

    //==== nearest location
    public static final Uri NEAREST_URI = Uri.parse("content://org.brivelor.weather.weather/nearest");

    /**
     * Supports insert, query, update and delete; insert does not notify observers, while update
     * and delete do.
     */
    public static final Uri TEMPERATURE_HISTORY_URI = Uri.parse("content://org.brivelor.weather.weather/temperature_history");

    /**
     * Served only by query, which reads district_forecast grouped by day; no write path uses this
     * URI.
     */
    public static final Uri RAIN_ALARM_URI = Uri.parse("content://org.brivelor.weather.weather/rain_alarm");

    //==== weather info, forecast, icons
    private static final UriMatcher URI_MATCHER;
    /**
     * The codes only need to be distinct; match() returns them and every CRUD method and getType
     * switch on them, so renumbering one means nothing else changes.
     */
    private static final int URI_MATCHER_PRE_DISTRICT_TABLE = 1;
    private static final int URI_MATCHER_PRE_DISTRICT_GEO = 5;
    private static final int URI_MATCHER_PRE_WEEK_TABLE = 2;
    private static final int URI_MATCHER_PRE_CURRENT_TABLE = 3;
    private static final int URI_MATCHER_PRE_CURRENT_CATEGORY = 4;

    private static final int URI_MATCHER_DISTRICT_FORECAST_TABLE = 23;
    private static final int URI_MATCHER_DISTRICT_SHORT_TABLE = 22;
    private static final int URI_MATCHER_DISTRICT_CURRENT_TABLE = 21;
    private static final int URI_MATCHER_WEEK_BRIEF_TABLE = 31;
    private static final int URI_MATCHER_WEEK_INFO_TABLE = 32;
    private static final int URI_MATCHER_WEEK_TEMP_TABLE = 33;
    private static final int URI_MATCHER_CURRENT_TABLE = 11;
    private static final int URI_MATCHER_SELECTED_CURRENT_TABLE = 12;
    private static final int URI_MATCHER_FAVORITE_TABLE = 41;
    /**
     * Matches favorite/<id>; only delete and getType handle this code, so single-row favorite
     * reads and updates fall through to the defaults.
     */
    private static final int URI_MATCHER_FAVORITE_TABLE_ONE = 42;
    private static final int URI_MATCHER_APPWIDGET_TABLE = 51;
    private static final int URI_MATCHER_ICON_TABLE = 61;
    private static final int URI_MATCHER_ICON_TABLE_ONE = 62;
    private static final int URI_MATCHER_SYSTEM_TABLE = 71;
    private static final int URI_MATCHER_NEAREST_DISTRICT_TABLE = 81;
    private static final int URI_MATCHER_TEMPERATURE_HISTORY_TABLE = 82;
    private static final int URI_MATCHER_RAIN_ALARM = 83;

    /**
     * Kept after onCreate because upgradeDatabaseVersion reads and clears its newDatabase flag.
     */
    private WeatherDbHelper dbHelper;
    /**
     * Shared by every operation; it is opened once in onCreate and never closed here, so all
     * methods assume onCreate returned true.
     */
    private SQLiteDatabase db;

    static {
        // NO_MATCH is returned for any URI not registered below, and no switch in this class has a
        // case for it.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        //=== PRE
        URI_MATCHER.addURI("org.brivelor.weather.weather", "pre/district", URI_MATCHER_PRE_DISTRICT_TABLE);
        URI_MATCHER.addURI("org.brivelor.weather.weather", "pre/district_geo", URI_MATCHER_PRE_DISTRICT_GEO);
        URI_MATCHER.addURI("org.brivelor.weather.weather", "pre/week", URI_MATCHER_PRE_WEEK_TABLE);
        URI_MATCHER.addURI("org.brivelor.weather.weather", "pre/current", URI_MATCHER_PRE_CURRENT_TABLE);
        URI_MATCHER.addURI("org.brivelor.weather.weather", "pre/current/category", URI_MATCHER_PRE_CURRENT_CATEGORY);

        //=== DISTRICT
        URI_MATCHER.addURI("org.brivelor.weather.weather", "district/forecast", URI_MATCHER_DISTRICT_FORECAST_TABLE);
        URI_MATCHER.addURI("org.brivelor.weather.weather", "district/short", URI_MATCHER_DISTRICT_SHORT_TABLE);
        URI_MATCHER.addURI("org.brivelor.weather.weather", "district/current", URI_MATCHER_DISTRICT_CURRENT_TABLE);

        //=== week
        URI_MATCHER.addURI("org.brivelor.weather.weather", "week/brief", URI_MATCHER_WEEK_BRIEF_TABLE);
        URI_MATCHER.addURI("org.brivelor.weather.weather", "week/info", URI_MATCHER_WEEK_INFO_TABLE);
        URI_MATCHER.addURI("org.brivelor.weather.weather", "week/temp", URI_MATCHER_WEEK_TEMP_TABLE);

        //=== ui
        // location list for the current
        URI_MATCHER.addURI("org.brivelor.weather.weather", "current", URI_MATCHER_CURRENT_TABLE);
        // location list for the selected current
        URI_MATCHER.addURI("org.brivelor.weather.weather", "current/selected", URI_MATCHER_SELECTED_CURRENT_TABLE);
        // favorite
        URI_MATCHER.addURI("org.brivelor.weather.weather", "favorite", URI_MATCHER_FAVORITE_TABLE);
        // The # wildcard matches only a numeric segment, so deleteFavorite can read the id from
        // the path and inline it as a number.
        URI_MATCHER.addURI("org.brivelor.weather.weather", "favorite/#", URI_MATCHER_FAVORITE_TABLE_ONE);

        //=== app widget
        URI_MATCHER.addURI("org.brivelor.weather.weather", "appwidget", URI_MATCHER_APPWIDGET_TABLE);

        //=== icon
        URI_MATCHER.addURI("org.brivelor.weather.weather", "icon", URI_MATCHER_ICON_TABLE);
        URI_MATCHER.addURI("org.brivelor.weather.weather", "icon/#", URI_MATCHER_ICON_TABLE_ONE);

        //=== system
        URI_MATCHER.addURI("org.brivelor.weather.weather", "system", URI_MATCHER_SYSTEM_TABLE);

        //=== nearest location
        URI_MATCHER.addURI("org.brivelor.weather.weather", "nearest", URI_MATCHER_NEAREST_DISTRICT_TABLE);

        //=== temperature history for chart view.
        URI_MATCHER.addURI("org.brivelor.weather.weather", "temperature_history", URI_MATCHER_TEMPERATURE_HISTORY_TABLE);

        //=== rain alarm history.
        URI_MATCHER.addURI("org.brivelor.weather.weather", "rain_alarm", URI_MATCHER_RAIN_ALARM);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();

        dbHelper = new WeatherDbHelper(context);
        // The helper creates or upgrades the schema on this first open; the resulting handle is
        // reused for the provider's lifetime.
        db = dbHelper.getWritableDatabase();

        if (db == null) {
            Log.e(TAG, "Failed to get SQLite database");
        }

        // Returning false tells the platform the provider failed to start.
        return (db != null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only favorite, appwidget, icon, system and temperature_history URIs are handled; any
        // other URI returns null without touching the database.
        int uriType = URI_MATCHER.match(uri);

        Uri resultUri = null;

        switch (uriType) {
            case URI_MATCHER_FAVORITE_TABLE:
                resultUri = insertFavorite(uri, values);
                break;
            case URI_MATCHER_APPWIDGET_TABLE:
                resultUri = insertWidget(uri, values);
                break;
            case URI_MATCHER_ICON_TABLE:
                resultUri = insertIcon(uri, values);
                break;
            case URI_MATCHER_SYSTEM_TABLE:
                // The supplied values are ignored; posting to the system URI is used as a command
                // that runs the one-time legacy upgrade, and the result is always null.
                resultUri = upgradeDatabaseVersion();
                break;
            case URI_MATCHER_TEMPERATURE_HISTORY_TABLE:
                resultUri = insertTemperatureHistory(uri, values);
                break;
        }

        return resultUri;
    }

    private Uri insertTemperatureHistory(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, which is mapped to a
        // null URI; no observers are notified for this table.
        long rowId = db.insert("temperature_history", null, values);
        return (rowId == -1) ? null : ContentUris.withAppendedId(TEMPERATURE_HISTORY_URI, rowId);
    }

    private Uri upgradeDatabaseVersion() {
        Logger.log(TAG, "------------------------ system command -------------------");
        // The logged target version is the same constant written by setVersion below.
        Logger.log(TAG, String.format("old : %d ---> new : %d", db.getVersion(), 12));

        // Only runs when the helper flagged the database as newly created; after one run the flag
        // is cleared, so a second system insert in the same process does nothing beyond logging.
        if (dbHelper.newDatabase) {
            WeatherDbHelper.upgradeLegacy(db);
            db.setVersion(12);
            dbHelper.newDatabase = false;
        }
        return null;
    }

    private Uri insertWidget(Uri uri, ContentValues values) {
        // No notifyChange here, unlike icons and favorites, so widget cursors do not refresh on
        // insert.
        long rowId = db.insert("widgets", null, values);
        return (rowId == -1) ? null : ContentUris.withAppendedId(APPWIDGET_URI, rowId);
    }

    private Uri insertIcon(Uri uri, ContentValues values) {
        long rowId = db.insert("icons", null, values);
        Uri resultUri = (rowId == -1) ? null : ContentUris.withAppendedId(ICON_URI, rowId);

        // Observers are notified only when a row was really written, so a failed insert causes no
        // refresh.
        if (rowId != -1) {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(ICON_URI, null);
        }

        return resultUri;
    }

    private Uri insertFavorite(Uri uri, ContentValues values) {
        long rowId = db.insert("favorite", null, values);
        Uri resultUri = (rowId == -1) ? null : ContentUris.withAppendedId(FAVORITE_URI, rowId);

        // On success the resulting URI is FAVORITE_URI plus the new row id, e.g. .../favorite/7
        // for rowId 7, which is the form delete expects.
        if (rowId != -1) {
            ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(FAVORITE_URI, null);
        }
        return resultUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The URI decides both the table and the upsert strategy; the result is the number of
        // entries that were updated or inserted.
        int uriType = URI_MATCHER.match(uri);
        int storedCount = 0;
        String tableName = null;

        // A null or empty array is rejected before any lookup, so callers must check for an empty
        // batch themselves.
        if (values == null || values.length == 0) {throw new IllegalArgumentException("Null values is not permitted. ");}

        // First pass only resolves the table name; URIs not listed here leave it null.
        switch (uriType) {
            case URI_MATCHER_ICON_TABLE:
                tableName = "icons";
                break;

            case URI_MATCHER_DISTRICT_CURRENT_TABLE:
                tableName = "district_current";
                break;

            case URI_MATCHER_DISTRICT_SHORT_TABLE:
                tableName = "district_short";
                break;

            case URI_MATCHER_DISTRICT_FORECAST_TABLE:
                tableName = "district_forecast";
                break;

            case URI_MATCHER_CURRENT_TABLE:
                tableName = "current_weather";
                break;

            case URI_MATCHER_WEEK_BRIEF_TABLE:
                tableName = "week_brief";
                break;

            case URI_MATCHER_WEEK_INFO_TABLE:
                tableName = "week_info";
                break;

            case URI_MATCHER_WEEK_TEMP_TABLE:
                tableName = "week_temp";
                break;

            default:
                break;
        }

        // Unknown URIs return 0 before a transaction is opened, so nothing is written and no
        // observer is notified.
        if (TextUtils.isEmpty(tableName)) {return storedCount;}

        try {

            // One transaction for the whole array makes the batch all-or-nothing and avoids a
            // commit per row.
            db.beginTransaction();

            switch (uriType) {
                case URI_MATCHER_ICON_TABLE:
                    // Icons are appended with plain inserts, not upserts, so resending an icon
                    // adds another row unless the table's own constraints reject it, in which case
                    // insert returns -1 and it is not counted.
                    for (ContentValues value : values) {
                        if (db.insert(tableName, null, value) != -1) {storedCount++;}
                    }
                    break;

                case URI_MATCHER_DISTRICT_CURRENT_TABLE:
                case URI_MATCHER_DISTRICT_SHORT_TABLE:
                case URI_MATCHER_DISTRICT_FORECAST_TABLE:
                    for (ContentValues value : values) {
                        // District tables are keyed by grid position plus sequence; see
                        // upsertByPosition.
                        if (upsertByPosition(tableName, value)) {storedCount++;}
                    }
                    break;

                case URI_MATCHER_CURRENT_TABLE:
                    for (ContentValues value : values) {
                        // The current weather list is keyed by code alone, so a resent code
                        // replaces its row instead of adding one.
                        if (upsertByCode(tableName, value)) {storedCount++;}
                    }
                    break;

                case URI_MATCHER_WEEK_BRIEF_TABLE:
                case URI_MATCHER_WEEK_INFO_TABLE:
                case URI_MATCHER_WEEK_TEMP_TABLE:
                    for (ContentValues value : values) {
                        // Null entries are skipped only for the week tables; each remaining entry
                        // is matched by code and, when present, sequence.
                        if (value != null && upsertByCodeSequence(tableName, value)) {storedCount++;}
                    }
                    break;
            }

            // Marks the batch for commit; the commit itself happens in endTransaction in the
            // finally block.
            db.setTransactionSuccessful();
            ContentResolver resolver = getContext().getContentResolver();
            // Notifies on the request URI itself; for CURRENT_URI this refreshes cursors from
            // queryCurrentWeatherJoined and queryMajorCities, which register on that URI.
            resolver.notifyChange(uri, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
            // The whole array is rolled back, so nothing counts as stored.
            storedCount = 0;
        } finally {
            // Commits when setTransactionSuccessful was reached and rolls back otherwise, so it
            // must run on every path.
            db.endTransaction();
        }

        // For example, 10 district rows where 6 match existing rows and 4 are inserted return 10;
        // an exception anywhere returns 0.
        return storedCount;
    }

    /**
     * Update-then-insert: for xpos 60, ypos 127, sequence 3 it updates rows where all three match,
     * and only when none matched inserts a new row; returns true when either step wrote something.
     */
    private boolean upsertByPosition(String tableName, ContentValues values) {
        int result;
        String xpos = values.getAsString("xpos");
        String ypos = values.getAsString("ypos");
        String sequence = values.getAsString("sequence");

        // try update
        String whereClause = String.format("%s=? and %s=? and %s=?",
                    "xpos",
                    "ypos",
                    "sequence");
        String[] whereArgs = new String[]{xpos, ypos, sequence};

        // update returns the number of matched rows, which is 0 both when no row exists and when
        // the keys are absent from the values.
        result = db.update(tableName, values, whereClause, whereArgs);

        // insert if updates nothing.
        return result > 0 || db.insert(tableName, null, values) != -1;
    }

    /**
     * Same update-then-insert pattern keyed only by code; if several rows share a code, all of
     * them are overwritten with these values.
     */
    private boolean upsertByCode(String tableName, ContentValues values) {
        int result;
        String code = values.getAsString("code");

        // try update
        String whereClause = String.format("%s=?", "code");
        String[] whereArgs = new String[] {code};

        // The values include the code itself, so the matched row keeps its key while its other
        // columns are replaced.
        result = db.update(tableName, values, whereClause, whereArgs);

        // insert if updates nothing.
        return result > 0 || db.insert(tableName, null, values) != -1;
    }

    /**
     * Falls back to matching by code alone when sequence is missing or empty, which then
     * overwrites every row with that code.
     */
    private boolean upsertByCodeSequence(String tableName, ContentValues values) {
        int result;
        String code = values.getAsString("code");
        String sequence = values.getAsString("sequence");

        // try update
        String whereClause;
        String[] whereArgs;

        // E.g. code A with sequence 2 updates only row (A, 2); code A with no sequence updates (A,
        // 1), (A, 2) and any other row with code A.
        if (TextUtils.isEmpty(sequence)) {
            whereClause = String.format("%s=?", "code");
            whereArgs = new String[] {code};
        } else {
            whereClause = String.format("%s=? and %s=?",
                    "code",
                    "sequence");
            whereArgs = new String[] {code, sequence};
        }
        result = db.update(tableName, values, whereClause, whereArgs);

        // insert if updates nothing.
        return result > 0 || db.insert(tableName, null, values) != -1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes are routed by URI code; the caller's selection and selectionArgs are passed
        // through to SQLite unchanged except for favorites.
        int uriType = URI_MATCHER.match(uri);

        switch (uriType) {
            case URI_MATCHER_FAVORITE_TABLE_ONE:
                // Favorites can only be deleted through favorite/<id>; the bare favorite URI falls
                // to the default and deletes nothing.
                return deleteFavorite(uri, selection, selectionArgs);

            case URI_MATCHER_ICON_TABLE:
                return deleteIcon(uri, selection, selectionArgs);

            case URI_MATCHER_APPWIDGET_TABLE:
                // Widget deletes, like the generic table deletes below, send no change
                // notification.
                return deleteWidget(selection, selectionArgs);

            case URI_MATCHER_TEMPERATURE_HISTORY_TABLE:
                return deleteTemperatureHistory(uri, selection, selectionArgs);

            case URI_MATCHER_DISTRICT_CURRENT_TABLE:
                return deleteFromTable("district_current", selection, selectionArgs);

            case URI_MATCHER_DISTRICT_SHORT_TABLE:
                return deleteFromTable("district_short", selection, selectionArgs);

            case URI_MATCHER_DISTRICT_FORECAST_TABLE:
                return deleteFromTable("district_forecast", selection, selectionArgs);

            case URI_MATCHER_CURRENT_TABLE:
                return deleteFromTable("current_weather", selection, selectionArgs);

            case URI_MATCHER_WEEK_BRIEF_TABLE:
                return deleteFromTable("week_brief", selection, selectionArgs);

            case URI_MATCHER_WEEK_INFO_TABLE:
                return deleteFromTable("week_info", selection, selectionArgs);

            case URI_MATCHER_WEEK_TEMP_TABLE:
                return deleteFromTable("week_temp", selection, selectionArgs);

            default:
                break;
        }

        // Unmatched URIs delete nothing and report 0.
        return 0;
    }

    private int deleteTemperatureHistory(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;

        // A null selection makes SQLite delete every row in the table and report how many were
        // removed.
        deleted = db.delete("temperature_history", selection, selectionArgs);

        ContentResolver resolver = getContext().getContentResolver();
        // Notifies on the URI the caller used, not on TEMPERATURE_HISTORY_URI.
        resolver.notifyChange(uri, null);

        return deleted;
    }

    private int deleteIcon(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;

        deleted = db.delete("icons", selection, selectionArgs);

        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);

        return deleted;
    }

    private int deleteWidget(String selection, String[] selectionArgs) {
        return  db.delete("widgets", selection, selectionArgs);
    }

    private int deleteFavorite(Uri uri, String selection, String[] selectionArgs) {
        int deleted = 0;

        // For .../favorite/7 the path segments are favorite and 7, so index 1 is the row id; the
        // matcher guarantees it is numeric.
        String id = uri.getPathSegments().get(1);

        String selectCurrent = String.format("%s=%s", "_id", id);
        // The caller's selection is appended without parentheses, so AND binds before any OR it
        // contains; e.g. _id=7 AND a=1 OR b=2 also removes rows where b=2.
        String whereClause = (selection != null)?
                String.format("%s AND %s", selectCurrent, selection)
                  : selectCurrent;

        // selectionArgs bind only placeholders in the caller's selection, since the id is inlined
        // into the clause.
        deleted = db.delete("favorite", whereClause, selectionArgs);

        ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);

        return deleted;
    }

    private int deleteFromTable(String tableName, String selection, String[] selectionArgs) {
        return db.delete(tableName, selection, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // The schema version is logged on every query, which makes the effect of a system upgrade
        // visible in the log.
        Logger.log(TAG, ">>>>>>>>>>>>>>>> database version <<<<<< : " + db.getVersion());

        Cursor cursor = null;
        // Each case delegates to a helper that picks a table or a join; projection and sortOrder
        // are honoured only where the helper passes them on.
        int uriType = URI_MATCHER.match(uri);

        switch (uriType) {


            case URI_MATCHER_FAVORITE_TABLE:
                cursor = queryFavorites(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_APPWIDGET_TABLE:
                cursor = queryWidgets(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_ICON_TABLE:
                cursor = queryIcons(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_DISTRICT_CURRENT_TABLE:
                cursor = queryDistrictCurrent(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_DISTRICT_SHORT_TABLE:
                cursor = queryDistrictShort(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_DISTRICT_FORECAST_TABLE:
                cursor = queryDistrictForecast(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_WEEK_BRIEF_TABLE:
                cursor = queryWeekBrief(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_WEEK_INFO_TABLE:
                cursor = queryWeekInfo(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_WEEK_TEMP_TABLE:
                cursor = queryWeekTemp(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_PRE_DISTRICT_TABLE:
                cursor = queryDistrictWeekJoin(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_PRE_DISTRICT_GEO:
                cursor = queryDistrict(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_PRE_WEEK_TABLE:
                // The pre/week code leaves the cursor null.
                break;

            case URI_MATCHER_CURRENT_TABLE:
                cursor = queryCurrentWeatherJoined(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_SELECTED_CURRENT_TABLE:
                cursor = queryMajorCities(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_PRE_CURRENT_CATEGORY:
                cursor = queryCurrentProvinces(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_NEAREST_DISTRICT_TABLE:
                cursor = queryDistrictById(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_TEMPERATURE_HISTORY_TABLE:
                cursor = queryTemperatureHistory(uri, projection, selection, selectionArgs, sortOrder);
                break;

            case URI_MATCHER_RAIN_ALARM:
                cursor = queryDistrictForecastByDay(uri, projection, selection, selectionArgs, sortOrder);
                break;
        }

        // Codes with no case here, such as pre/current, system and favorite/<id>, also return
        // null.
        return cursor;
    }

    private Cursor queryTemperatureHistory(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        try {
            String groupBy = null;
            String having = null;
            // Exceptions are logged and yield null; no notification URI is set, so these cursors
            // do not refresh on change.
            cursor = db.query("temperature_history", projection, selection, selectionArgs, groupBy, having, sortOrder);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return cursor;

    }

    private Cursor queryDistrict(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            // Reads the district table directly, unlike pre/district, which joins it with week.
            cursor = db.query("district", projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    private Cursor queryMajorCities(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // The selection is ignored; the fixed WHERE clause keeps only rows whose city starts with
        // one of the listed prefixes, sorted by city.
        StringBuilder sql = new StringBuilder();

        sql.append("select cw._id, ");
        sql.append("cw.city, ");
        sql.append("cw.icon, ");
        sql.append("cw.temp, ");
        sql.append("cw.rain, ");
        sql.append("cw.desc ");
        // city list
        sql.append("from current_weather cw ");
        // major cities

        sql.append("where (" +
                "cw.city like '인천%' or " +
                "cw.city like '서울%' or " +
                "cw.city like '춘천%' or " +
                "cw.city like '북강릉%' " +
                " or cw.city like '수원%' " +
                " or cw.city like '서산%' or " +
                "cw.city like '대전%' or " +
                "cw.city like '청주%' or " +
                "cw.city like '안동%' or " +
                "cw.city like '울릉%' " +
                " or cw.city like '전주%' or " +
                "cw.city like '대구%' " +
                " or cw.city like '광주%' or " +
                "cw.city like '창원%' or " +
                "cw.city like '부산%' or " +
                "cw.city like '제주%' " +
                ")  ");

        sql.append("order by cw.city");

        Logger.log(TAG, sql.toString());

        // The SQL has no placeholders, so selectionArgs must be null or empty or the binding step
        // fails.
        cursor = db.rawQuery(sql.toString(), selectionArgs);

        if (cursor != null) {
            ContentResolver resolver = getContext().getContentResolver();
            // Registers on CURRENT_URI so a bulk load of the current weather list refreshes this
            // filtered view too.
            cursor.setNotificationUri(resolver, CURRENT_URI);
        }
        return cursor;
    }

    /**
     * Looks up the first matching district and returns its district-week join row.
     */
    private Cursor queryDistrictById(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Resolves a district in two steps: the first matching district row gives an _id, which is
        // then fed to queryDistrictWeekJoin so the caller gets the joined week codes.
        Cursor cursor = null;

        cursor = db.query("district", projection, selection, selectionArgs, null, null, sortOrder);
        // No matching district, or a null cursor, closes what was opened and returns null.
        if (cursor != null && cursor.moveToFirst()) {

            // A non-null projection must include _id, otherwise getColumnIndex cannot find it.
            long districtId = cursor.getLong(cursor.getColumnIndex("_id"));

            // The lookup cursor is closed before the second query so it is not left open.
            cursor.close();
            cursor = null;

            // The id is inlined as a number and the d alias matches the join query's FROM clause,
            // e.g. d._id=42.
            String districtSelection = String.format("d._id=%d", districtId);

            // The join is always run with its default columns and ordering, whatever the caller
            // asked for.
            cursor = queryDistrictWeekJoin(PRE_DISTRICT_URI, null, districtSelection, null, null);

        } else {
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }
        return cursor;
    }

    private Cursor queryIcons(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // The projection is not passed on, so every icon column is returned.
        cursor = db.query("icons", null, selection, selectionArgs, null, null, sortOrder);

        if (cursor != null) {
            ContentResolver resolver = getContext().getContentResolver();
            cursor.setNotificationUri(resolver, uri);
        }

        return cursor;
    }

    private Cursor queryCurrentProvinces(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        String column = "province";
        String table = "current";

        // Only rows with a province are read, grouped so each province appears once; the caller's
        // projection, selection and args are ignored and only sortOrder applies.
        String provinceSelection = column + " is not null";
        String[] provinceSelectionArgs = null;
        String groupBy = column;
        String having = null;

        // With GROUP BY and no aggregate, SQLite takes the other columns of each group from one of
        // its rows.
        cursor = db.query(table, null, provinceSelection, provinceSelectionArgs, groupBy, having, sortOrder);

        if (cursor != null) {
            ContentResolver resolver = getContext().getContentResolver();
            cursor.setNotificationUri(resolver, uri);
        }
        return cursor;
    }

    private Cursor queryCurrentWeatherJoined(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        StringBuilder sql = new StringBuilder();
        // Joins the current list with current_weather on code, adding the province column; rows
        // whose code is missing from either table are left out.
        sql.append("SELECT cw._id, ");
        sql.append("cw.code, ");
        sql.append("cw.city, ");
        sql.append("cw.icon, ");
        sql.append("cw.temp, ");
        sql.append("cw.rain, ");
        sql.append("cw.desc, ");
        sql.append("c.province ");

        sql.append("FROM ");
        sql.append("current");
        sql.append(" c, ");

        sql.append("current_weather");
        sql.append(" cw ");

        sql.append("WHERE c.code = cw.code ");

        // user defined condition
        if (selection != null) {
            // The caller's selection is wrapped in parentheses so any OR inside it cannot escape
            // the join condition.
            sql.append("AND (");
            sql.append(selection);
            sql.append(") ");
        }

        // city
        sql.append("ORDER BY cw.city ASC");

        Logger.log(TAG, sql.toString());

        // selectionArgs bind to placeholders in the caller's selection; projection and sortOrder
        // are ignored in favour of the fixed columns and city order.
        cursor = db.rawQuery(sql.toString(), selectionArgs);

        if (cursor != null) {
            ContentResolver resolver = getContext().getContentResolver();
            // Registers on CURRENT_URI, which bulkInsert notifies after loading the current list.
            cursor.setNotificationUri(resolver, CURRENT_URI);
        }

        return cursor;
    }

    private Cursor queryWidgets(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        cursor = db.query("widgets", projection, selection, selectionArgs, null, null, sortOrder);

        if (cursor != null) {
            ContentResolver resolver = getContext().getContentResolver();
            cursor.setNotificationUri(resolver, uri);
        }
        return cursor;
    }

    private Cursor queryDistrictForecast(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // The cursor registers on the request URI, so update and bulkInsert notifications on
        // DISTRICT_FORECAST_URI refresh it.
        cursor = db.query("district_forecast", projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            ContentResolver resolver = getContext().getContentResolver();
            cursor.setNotificationUri(resolver, uri);
        }
        return cursor;
    }

    private Cursor queryDistrictForecastByDay(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        // Grouping by day yields one row per distinct day; without an aggregate in the projection,
        // SQLite fills each row from one forecast row of that day.
        String groupBy = "day";
        String having = null;

        // No notification URI is registered, so this cursor does not refresh when forecasts
        // change.
        cursor = db.query("district_forecast", projection, selection, selectionArgs, groupBy, having, sortOrder);

        return cursor;
    }

    private Cursor queryWeekTemp(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        cursor = db.query("week_temp", projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            ContentResolver resolver = getContext().getContentResolver();
            cursor.setNotificationUri(resolver, uri);
        }
        return cursor;
    }

    private Cursor queryWeekInfo(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        cursor = db.query("week_info", projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            ContentResolver resolver = getContext().getContentResolver();
            cursor.setNotificationUri(resolver, uri);
        }
        return cursor;
    }

    private Cursor queryWeekBrief(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        cursor = db.query("week_brief", projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            ContentResolver resolver = getContext().getContentResolver();
            cursor.setNotificationUri(resolver, uri);
        }
        return cursor;
    }

    private Cursor queryDistrictCurrent(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;

        try {
            // Only IllegalArgumentException is caught here; other failures reach the caller.
            cursor = db.query("district_current", projection, selection, selectionArgs, null, null, sortOrder);
            if (cursor != null) {
                ContentResolver resolver = getContext().getContentResolver();
                cursor.setNotificationUri(resolver, uri);
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    private Cursor queryDistrictShort(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        // Grouping by repo_hour collapses rows to one per distinct repo_hour value.
        String groupBy ="repo_hour";
        cursor = db.query("district_short", projection, selection, selectionArgs, groupBy, null, sortOrder);
        if (cursor != null) {
            ContentResolver resolver = getContext().getContentResolver();
            cursor.setNotificationUri(resolver, uri);
        }
        return cursor;
    }

    private Cursor queryFavorites(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        cursor = db.query("favorite", projection, selection, selectionArgs, null, null, sortOrder);
        if (cursor != null) {
            ContentResolver resolver = getContext().getContentResolver();
            cursor.setNotificationUri(resolver, uri);
        }
        return cursor;
    }

    /**
     *  최초 미리 지역과 주간 날씨를 읽기 위한 쿼리
     */
    private Cursor queryDistrictWeekJoin(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        // Joins week and district on the district's week_id and returns location, grid and
        // coordinate columns with the three week codes; projection and sortOrder are ignored.
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT d._id, ");
        sql.append("d.loc_prov, ");
        sql.append("d.loc_city, ");
        sql.append("d.loc_dist, ");
        sql.append("d.x, ");
        sql.append("d.y, ");
        sql.append("d.lat, ");
        sql.append("d.lng, ");
        sql.append("w.brief_code, ");
        sql.append("w.temp_code, ");
        sql.append("w.info_code ");

        sql.append("FROM ");
        sql.append("week");
        sql.append(" w, ");

        sql.append("district");
        sql.append(" d ");

        // Districts without a matching week row are left out of the result.
        sql.append("WHERE w._id = d.week_id ");

        // user defined condition
        if (selection != null) {
            // The caller's selection must use the d and w aliases for columns both tables share,
            // such as _id.
            sql.append("AND (");
            sql.append(selection);
            sql.append(") ");
        }

        // province & city & district
        sql.append("ORDER BY d.loc_prov ASC, d.loc_city ASC, d.loc_dist ASC");

        Logger.log(TAG, sql.toString());

        // No notification URI is set, so these cursors do not refresh on change.
        return  db.rawQuery(sql.toString(), selectionArgs);

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates pass the caller's selection straight to SQLite; unmatched URIs update nothing
        // and return 0 without notifying.
        int uriType = URI_MATCHER.match(uri);
        int updated = 0;
        ContentResolver resolver;

        switch (uriType) {
            case URI_MATCHER_DISTRICT_CURRENT_TABLE:
                updated = db.update("district_current", values, selection, selectionArgs);
                resolver = getContext().getContentResolver();
                // Each case notifies the table's fixed public URI, so cursors registered on that
                // URI refresh even when the caller used a different form.
                resolver.notifyChange(DISTRICT_CURRENT_URI, null);
                break;

            case URI_MATCHER_FAVORITE_TABLE:
                updated = db.update("favorite", values, selection, selectionArgs);
                resolver = getContext().getContentResolver();
                resolver.notifyChange(FAVORITE_URI, null);
                break;

            case URI_MATCHER_ICON_TABLE:
                updated = db.update("icons", values, selection, selectionArgs);
                resolver = getContext().getContentResolver();
                resolver.notifyChange(ICON_URI, null);
                break;

            case URI_MATCHER_APPWIDGET_TABLE:
                updated = db.update("widgets", values, selection, selectionArgs);
                resolver = getContext().getContentResolver();
                resolver.notifyChange(APPWIDGET_URI, null);
                break;

            case URI_MATCHER_TEMPERATURE_HISTORY_TABLE:
                updated = db.update("temperature_history", values, selection, selectionArgs);
                resolver = getContext().getContentResolver();
                resolver.notifyChange(TEMPERATURE_HISTORY_URI, null);
                break;
        }

        return updated;
    }

    @Override
    public String getType(Uri uri) {
        Logger.log(TAG, "URI type : " + uri);

        // Maps each matched code to a MIME type: item types for favorite/<id> and
        // pre/district_geo, directory types for the rest.
        switch (URI_MATCHER.match(uri)) {
            case URI_MATCHER_APPWIDGET_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.appwidget";

            case URI_MATCHER_FAVORITE_TABLE_ONE:
                return "vnd.android.cursor.item/vnd.brivelor.weather.favorite";

            case URI_MATCHER_FAVORITE_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.favorite";

            case URI_MATCHER_ICON_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.icon";

            case URI_MATCHER_DISTRICT_CURRENT_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.district.current";

            case URI_MATCHER_DISTRICT_SHORT_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.district.short";

            case URI_MATCHER_DISTRICT_FORECAST_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.district.forecast";

            case URI_MATCHER_WEEK_BRIEF_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.week.brief";

            case URI_MATCHER_WEEK_INFO_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.week.info";

            case URI_MATCHER_WEEK_TEMP_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.week.temp";

            case URI_MATCHER_PRE_DISTRICT_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.pre.district";

            case URI_MATCHER_PRE_DISTRICT_GEO:
                return "vnd.android.cursor.item/vnd.brivelor.weather.pre.district_geo";

            case URI_MATCHER_PRE_WEEK_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.pre.week";

            case URI_MATCHER_CURRENT_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.current";

            case URI_MATCHER_SELECTED_CURRENT_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.selected_current";

            case URI_MATCHER_PRE_CURRENT_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.pre.current";

            case URI_MATCHER_PRE_CURRENT_CATEGORY:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.pre.current.category";

            case URI_MATCHER_SYSTEM_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.system";

            case URI_MATCHER_NEAREST_DISTRICT_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.nearest";

            case URI_MATCHER_TEMPERATURE_HISTORY_TABLE:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.temperature_history";

            case URI_MATCHER_RAIN_ALARM:
                return "vnd.android.cursor.dir/vnd.brivelor.weather.rain_alarm";

            default:
                break;
        }
        // Any URI without a case, including icon/<id>, ends here with an IllegalArgumentException
        // rather than a null type.
        throw new IllegalArgumentException("This is an unsupported URI : " + uri);
    }
}
