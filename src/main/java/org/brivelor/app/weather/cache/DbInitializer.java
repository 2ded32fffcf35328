/*
 * Prepares the app's bundled SQLite databases: it copies each asset database into place when the
 * file is missing or too small, then checks through the content providers that the weather and,
 * when enabled, air databases return rows. InitTask runs this off the UI thread, showing a
 * progress dialog before the work and dismissing it afterwards, records the outcome with
 * AppPrefs.setDbInitialized and sends message 1 on success or 2 on failure to the given Handler.
 * AppPrefs.airEnabled decides whether the air database takes part in validation.
 */
package org.brivelor.app.weather.cache;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.brivelor.app.weather.data.DbPaths;
import org.brivelor.app.weather.data.air.db.AirProvider;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.lib.io.FileUtil;
import org.brivelor.lib.log.Logger;
import org.brivelor.lib.ui.ProgressDialogs;

/**
 * Functions to initiate db
 */
public class DbInitializer {
    /**
     * Log tag passed to Logger and Log in every message here.
     */
    private static final String TAG = "b";

    /**
     * Background task whose result is true only when the copy step ran and every checked database
     * exists and holds rows; the caller's Handler receives the outcome.
     */
    public static class InitTask extends AsyncTask<Void, Void, Boolean> {
        Context context;
        Handler handler;
        Dialog progressDialog;

        public InitTask(Context context, Handler handler) {
            this.context = context;
            this.handler = handler;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialogs.create(context, "데이터 생성 중입니다.", false);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return validateDatabases(params);
        }

        /**
         * The boolean from copyDatabases is ignored; success depends only on each database file
         * existing after the copy and its provider query returning at least one row. Type 1 is the
         * weather database and type 2 the air database.
         */
        protected Boolean validateDatabases(Void[] doInBackgroundParams) {
            boolean initialized = true;

            copyDatabases(context);

            // 날씨정보 DB
            initialized &= FileUtil.fileExists(DbPaths.getDbPath(context, 1)) && DbInitializer.isWeatherDbValid(context);

            // 미세먼지 DB
            if (AppPrefs.airEnabled) {
                initialized &= FileUtil.fileExists(DbPaths.getDbPath(context, 2)) && DbInitializer.isAirDbValid(context);
            }

            return initialized;
        }

        @Override
        protected void onPostExecute(Boolean initialized) {
            finishInit(initialized);
        }

        /**
         * Runs on the UI thread: closes the dialog, persists the flag read by isDbInitialized,
         * then sends 1 on success or 2 on failure; with a null handler nothing is sent.
         */
        protected void finishInit(Boolean initialized) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            AppPrefs.setDbInitialized(context, initialized);
            // 초기화, 업데이트 상태 하위모듈에서 알림
            if (handler != null) {
                if (initialized) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }

    }

    /**
     * dbTypes and dbNames are parallel arrays, so index i pairs a database type with its asset
     * file name. Any exception, including one from the final provider insert, makes the method
     * return false.
     */
    public static boolean copyDatabases(Context context) {
        boolean initialized;
        try {
            initialized = true;
            for (int i = 0; i < DbPaths.dbTypes.length; i++) {
                String path = DbPaths.getDbPath(context, DbPaths.dbTypes[i]);
                boolean exist = FileUtil.fileExists(path);
                long fileLength = FileUtil.getSize(path); // 파일 크기 100KB 이하일 경우도 추가
                // An existing file under 100000 bytes is also re-copied, e.g. an 80000-byte file
                // is overwritten from the asset.
                if (!exist || fileLength < 100000) {
                    Logger.log(TAG, "Database doesn't exist. Copy databse.... >>>>>>>>>>>>");
                    FileUtil.ensureDirectory(DbPaths.getDbDir(context, DbPaths.dbTypes[i]));
                    // FileOutputStream truncates any existing file, and try-with-resources closes
                    // both streams even when the copy fails.
                    try (FileOutputStream outputStream = new FileOutputStream(path);
                         InputStream inputStream = context.getAssets().open(DbPaths.dbNames[i])) {
                        byte[] buf = new byte[4096];
                        int length;
                        while ((length = inputStream.read(buf)) > 0) {
                            outputStream.write(buf, 0, length);
                        }

                        outputStream.flush();
                    }
                }
            }
            // Runs once after all files are in place, through the weather provider's system URI.
            context.getContentResolver().insert(WeatherProvider.SYSTEM_URI, null);
        } catch (Exception e) {
            initialized = false;
            Log.e(TAG, "Fail to copy database.");
            e.printStackTrace();
        }

        return initialized;
    }

    /**
     * Only NullPointerException is caught here; isValidDatabase handles other exceptions itself
     * and returns false unless the row check had already passed.
     */
    public static boolean isWeatherDbValid(Context context) {
        boolean validDb = false;
        try {
            validDb = isValidDatabase(context.getContentResolver(), WeatherProvider.PRE_DISTRICT_URI);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        Logger.log(TAG, "Weather database isValidDatabase ? " + validDb);
        return validDb;
    }

    /**
     * Returns true when air support is off, so callers treat a skipped database as valid.
     */
    public static boolean isAirDbValid(Context context) {
        if (!AppPrefs.airEnabled) {
            return true;
        }

        boolean validDb = false;
        try {
            validDb = isValidDatabase(context.getContentResolver(), AirProvider.LOCATION_URI);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        Logger.log(TAG, "Air database is isValidDatabase ? " + validDb);
        return validDb;
    }

    /**
     * Valid means the query returned a non-null cursor with at least one row. For the weather
     * district URI or, while air is enabled, the air location URI, it also inserts into that
     * provider's system URI. Exceptions are logged and swallowed, so a failing insert after a
     * successful query still returns true; the cursor is always closed.
     */
    private static boolean isValidDatabase(ContentResolver cr, Uri uri) {
        boolean validDb = false;
        Cursor c = null;
        try {
            try {
                c = cr.query(uri, null, null, null, null);
                validDb = c != null && c.getCount() > 0;
                if (WeatherProvider.PRE_DISTRICT_URI.equals(uri)) {
                    cr.insert(WeatherProvider.SYSTEM_URI, null);
                    Logger.log(TAG, "Weather database set system");
                }
                if (AppPrefs.airEnabled && AirProvider.LOCATION_URI.equals(uri)) {
                    cr.insert(AirProvider.SYSTEM_URI, null);
                    Logger.log(TAG, "Weather database set system");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return validDb;
    }

}
