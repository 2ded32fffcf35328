/*
 * Serves airinfo.db tables through five content URIs matched to codes 1 to 5. query sends location
 * and nearest to the location table, airinfo to airdata, and warning to warning; system (code 3)
 * is handled only by getType and insert. Rows are added only to airdata: bulkInsert on airinfo
 * inserts in one transaction and notifies AIRINFO_URI. Cursors from airdata watch that same URI,
 * so observers can re-query after each batch. An insert on system sets the database version once,
 * using AirDbHelper.freshDatabase; delete removes airdata rows and update changes nothing.
 */
package org.brivelor.app.weather.data.air.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import org.brivelor.lib.log.Logger;

/**
 * Content provider for the "org.brivelor.weather.air" authority, backed by airinfo.db. Every
 * operation uses the one writable database opened in onCreate.
 */
public class AirProvider extends ContentProvider {
	
	private static final String logTag = AirProvider.class.getSimpleName();
	
	public static final Uri LOCATION_URI = Uri.parse("content://org.brivelor.weather.air/location");
	public static final Uri NEAREST_URI = Uri.parse("content://org.brivelor.weather.air/nearest");
	
	public static final Uri SYSTEM_URI = Uri.parse("content://org.brivelor.weather.air/system");
	public static final Uri AIRINFO_URI = Uri.parse("content://org.brivelor.weather.air/airinfo");
	public static final Uri WARNING_URI = Uri.parse("content://org.brivelor.weather.air/warning");

	/**
	 * Codes: 1 location, 2 nearest, 3 system, 4 airinfo, 5 warning. Every switch in this class
	 * depends on these numbers.
	 */
	private static final UriMatcher uriMatcher;
	private AirDbHelper dbHelper = null;
	private SQLiteDatabase database = null;

	static {
		// A URI that matches nothing yields NO_MATCH (-1), which falls into the default branch of
		// each switch.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("org.brivelor.weather.air", "location", 1);
		uriMatcher.addURI("org.brivelor.weather.air", "system", 3);
		uriMatcher.addURI("org.brivelor.weather.air", "nearest", 2);
		uriMatcher.addURI("org.brivelor.weather.air", "airinfo", 4);
		uriMatcher.addURI("org.brivelor.weather.air", "warning", 5);
	}

	@Override
	public boolean onCreate() {
		Context context = getContext();
		dbHelper = new AirDbHelper(context);
		database = dbHelper.getWritableDatabase();
		if (database == null) {
			Log.e(logTag, "Failed to get SQLite database");
		}
		return database != null;
	}

	@Override
    public Cursor query(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		// Assumes onCreate returned true; the database field is used with no null check on every
		// call.
		Logger.log(logTag, ">>>>>>>>>>>>>>>> database version <<<<<< : " +  database.getVersion());
		
        Cursor c;
        // Code 3 (system) and any unmatched URI reach default and return a null cursor instead of
        // throwing.
        switch (uriMatcher.match(uri)) {
		case 1:
			c = queryLocation(uri, projection, selection, selectionArgs, sortOrder);
			break;
        case 2:
        	c = queryNearest(uri, projection, selection, selectionArgs, sortOrder);
        	break;
        case 4:
        	c = queryAirData(uri, projection, selection, selectionArgs, sortOrder);
        	break;
        case 5:
        	c = queryWarning(uri, projection, selection, selectionArgs, sortOrder);
        	break;
		default:
			c = null;
			break;
		}
		return c;
    }
	
	private Cursor queryWarning(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		return database.query("warning", projection, selection, selectionArgs, null, null, sortOrder);
	}
	
	private Cursor queryAirData(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		Cursor c = database.query("airdata", projection, selection, selectionArgs, null, null, sortOrder);
		if (c != null) {
			// The cursor watches AIRINFO_URI, which bulkInsert notifies, so a loader holding this
			// cursor is told after each airdata batch.
			c.setNotificationUri(getContext().getContentResolver(), AIRINFO_URI);
		}
		return c;
	}


	private Cursor queryNearest(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		// nearest and location run the same query on the location table; the two URIs differ only
		// in the MIME type from getType.
		return database.query("location", projection, selection, selectionArgs, null, null, sortOrder);
	}

	private Cursor queryLocation(final Uri uri, final String[] projection, final String selection, final String[] selectionArgs, final String sortOrder) {
		return database.query("location", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(final Uri uri) {
		Logger.log(logTag, "URI type : " + uri);

		// Unlike query, an unknown URI here throws IllegalArgumentException.
		switch (uriMatcher.match(uri)) {
		case 1:
			return "vnd.android.cursor.dir/vnd.brivelor.air.location";
		case 2:
			return "vnd.android.cursor.dir/vnd.brivelor.air.nearest";
		case 3:
			return "vnd.android.cursor.dir/vnd.brivelor.air.system";
		case 4:
			return "vnd.android.cursor.dir/vnd.brivelor.air.info";
		case 5:
			return "vnd.android.cursor.dir/vnd.brivelor.air.warning";
		default:
			throw new IllegalArgumentException("This is an unsupported URI : " + uri);
		}
	}


	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
		int deleted;
		// Only airinfo deletes rows. Other URIs report 0 without touching the database, and no
		// change notification is sent.
		switch (uriMatcher.match(uri)) {
			case 4 :
				deleted = database.delete("airdata", selection, selectionArgs);
				break;
			default :
				deleted = 0;
				break;
		}
		return deleted;
	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		// The values are ignored. Only the system URI acts, and the result is always null because
		// upgradeVersion returns null.
		Uri resultUri = null;
		switch (uriMatcher.match(uri)) {
		case 3:
			resultUri = upgradeVersion();
			break;
		}
		return resultUri;
	}

	private Uri upgradeVersion() {
		
		Logger.log(logTag, "------------------------ system command -------------------");
		Logger.log(logTag, String.format("old : %d ---> new : %d", database.getVersion(), 12));
		
		//this code must be executed once
		if (dbHelper.freshDatabase) {
			// Runs only while freshDatabase is true, meaning onCreate saw version 0 in this
			// process.
			database.setVersion(12);
			// Clearing the flag makes every later system insert do nothing but log.
			dbHelper.freshDatabase = false;
		}
		return null;
	}

	@Override
	public int bulkInsert(final Uri uri, final ContentValues[] values) {
		
		String table = null;
		final int uriType = uriMatcher.match(uri);
		// The check comes before the URI match, so an empty array throws even for URIs that would
		// insert nothing, for example WARNING_URI with new ContentValues[0].
		if (values == null || values.length == 0) {
			throw new IllegalArgumentException("Null values is not permitted. ");
		}

		int insertedCount = 0;
		switch (uriType) {
		case 4 :
			table = "airdata";
			insertedCount = insertBatch(uri, table, values);
			// The notification is sent even when insertedCount is 0, for example after a
			// rolled-back batch.
			getContext().getContentResolver().notifyChange(AIRINFO_URI, null);
			break;
		default :
			break;
		}
		return insertedCount;
	}

	/**
	 * Inserts all rows in one transaction. A row that insert rejects (returns -1) is skipped and
	 * the rest still commit. An SQLiteException leaves the transaction unmarked, so endTransaction
	 * rolls everything back and 0 is returned.
	 */
	private int insertBatch(final Uri uri, final String table, final ContentValues[] values) {
		int successCount = 0;
		try {
			database.beginTransaction();
			for (ContentValues value : values) {
				if (database.insert(table, null, value) != -1) {
					successCount++;
				}
			}
			database.setTransactionSuccessful();
		} catch (SQLiteException e) {
			e.printStackTrace();
			successCount = 0;
		} finally {
			database.endTransaction();
		}
		return successCount;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Ignores all arguments and reports 0 rows for every URI.
		return 0;
	}
}
