/*
 * Opens airinfo.db at version 12 through SQLiteOpenHelper, without creating any tables. onCreate
 * only records in freshDatabase whether the file had version 0, and AirProvider reads that flag
 * later when it handles a system insert. onUpgrade only logs. onOpen turns off write-ahead logging
 * on API 16 and above.
 */
package org.brivelor.app.weather.data.air.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.log.Logger;
import org.brivelor.app.weather.AppConfig;

public class AirDbHelper extends SQLiteOpenHelper {
	
	/**
	 * Set by onCreate when the database version was 0. AirProvider.upgradeVersion clears it after
	 * setting the version, so it stays true only until the first system insert.
	 */
	public boolean freshDatabase = false;

	public AirDbHelper(Context context) {
		// The version 12 here must match the value that AirProvider.upgradeVersion writes with
		// setVersion.
		super(context, "airinfo.db", null, 12);
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		
		if (LogSettings.verbose) {
			Log.d("airinfo.db", ">>>>>>>>>>>>>>> DB On Create : <<<<<<<<<<<<");
			Log.d("airinfo.db", String.format("old : %d ---> new : %d", db.getVersion(), 12));
		}
		
		//if database is created first time, should set application version
		freshDatabase = (db.getVersion() == 0);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		Logger.log("airinfo.db", ">>>>>>>>>>>>>>> DB On Update : <<<<<<<<<<<< : " +  oldVersion + " --> " + newVersion);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (AppConfig.debug) Log.e("[AirDBHelper]", "<<<<<<<<< Database Handler Open..... >>>>>>");
		// disableWriteAheadLogging exists from API 16 (JELLY_BEAN), so older devices skip the call
		// and keep their default journal mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) db.disableWriteAheadLogging();
	}
}
