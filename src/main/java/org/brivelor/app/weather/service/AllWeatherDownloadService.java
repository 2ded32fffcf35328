/*
 * Downloads weather data for home-screen widgets, favorites and the current location, stores the
 * parsed results through WeatherDataAccess, and records report times in WeatherTimeCache so later
 * runs can skip data that is still fresh. Static helpers build intents with location extras and
 * queue them as job 1010. onHandleWork dispatches on the intent action and brackets the download
 * between two WidgetUpdateService calls, passing true before and false after. It broadcasts a
 * DOWNLOAD_STATUS intent with 0 at the start, then 2 or 3 when done. downloadWeather runs six
 * fetch-parse-store steps per location and ANDs their results, so one failed step marks the whole
 * location failed.
 */
package org.brivelor.app.weather.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.util.List;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.api.UrlBuilder;
import org.brivelor.app.weather.appwidget.model.CurrentWeather;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.brivelor.app.weather.data.weather.model.AreaDesc;
import org.brivelor.app.weather.data.weather.model.CityTemperature;
import org.brivelor.app.weather.data.weather.model.CityWeather;
import org.brivelor.app.weather.data.weather.model.GridPoint;
import org.brivelor.app.weather.data.weather.model.GridReport;
import org.brivelor.app.weather.data.weather.model.GridReportSimple;
import org.brivelor.app.weather.data.weather.parser.AreaDescParser;
import org.brivelor.app.weather.data.weather.parser.GridParser;
import org.brivelor.app.weather.data.weather.parser.MergingGridParser;
import org.brivelor.app.weather.data.weather.parser.MidCityParser;
import org.brivelor.app.weather.data.weather.parser.MidLandParser;
import org.brivelor.app.weather.data.weather.parser.ShortForecastParser;
import org.brivelor.app.weather.notification.RainAlarmNotifier;
import org.brivelor.lib.compat.SdkVersion;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.log.Logger;
import org.brivelor.lib.net.StreamFetcher;

public class AllWeatherDownloadService extends JobIntentService {

    protected static final String TAG = "AllWeatherDownloadService";

    /**
     * Set to true when onHandleWork starts and to false just before the final status broadcast;
     * being static, it is shared by every instance in the process.
     */
    private static boolean downloading = false;

    public AllWeatherDownloadService() {
        super();
    }

    /**
     * A widget's refresh tap starts this service directly. From Android 8.0 JobIntentService ignores
     * a started intent, so it is queued as work instead.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent falls through to the superclass. The job ID 1010 matches the static
        // enqueue helpers, since JobIntentService expects one ID per service class. stopSelf ends
        // the started instance because the queued job now carries the work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && intent != null) {
            enqueueWork(this, AllWeatherDownloadService.class, 1010, intent);
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (AppConfig.debugService) {
            Log.e(TAG, "Starting download service...... : " + intent.getAction());
        }
        // Status 0 is broadcast before the null check, so listeners see a start even for a null
        // intent, which then ends with status 3.
        downloading = true;
        sendStatus(this, 0);

        // Stays 2 when the action matches neither branch, so an unknown action reports success
        // without downloading anything.
        int status = 2;
        if (intent == null) {
            sendStatus(this, 3);
            return;
        }
        final String action = intent.getAction();
        if ("org.brivelor.app.weather.DOWNLOAD_WEATHER".equals(action)) {
            // Only the value 1 counts as auto location. enqueueAutoLocation sets it, and
            // createDistrictIntent copies the widget's own value. widget_id defaults to -1 for
            // favorite intents, which never carry it.
            int autoLocation = intent.getIntExtra("auto_location", 0);
            boolean isAutoLocation = (autoLocation == 1);
            int widgetId = intent.getIntExtra("widget_id", -1);
            String xPos  = intent.getStringExtra("xpos");
            String yPos  = intent.getStringExtra("ypos");
            // The matching call with false after the download mirrors this one, so the widget is
            // told the same location both times.
            if (isAutoLocation) {
                WidgetUpdateService.startUpdateByLocation(this, xPos, yPos, true);
            } else {
                WidgetUpdateService.startUpdateById(this, widgetId, xPos, yPos, true);
            }
            // Returns 2 when every step for this one location succeeded, otherwise 3.
            status = downloadFavoriteDistrict(intent);
            if (isAutoLocation) {
                WidgetUpdateService.startUpdateByLocation(this, xPos, yPos, false);
            } else {
                WidgetUpdateService.startUpdateById(this, widgetId, xPos, yPos, false);
            }

        } else if ("org.brivelor.app.weather.DOWNLOAD_ALL_WEATHER".equals(action)) {
            // Uses the application context, and refreshes all widgets rather than a single id or
            // location.
            WidgetUpdateService.startUpdate(getApplicationContext(), true);
            status = downloadAllDistricts(intent);
            WidgetUpdateService.startUpdate(getApplicationContext(), false);
        }
        // Runs after either action, whether or not the download succeeded.
        if (AppPrefs.isNotificationEnabled(this)) {
            WidgetUpdateService.startNotificationUpdate(getApplicationContext());
        }
        // The final status is sent before the rain-alarm downloads below, so listeners see
        // completion while those may still be fetching.
        downloading = false;
        sendStatus(this, status);
        if (LogSettings.verbose) Log.d(TAG, "Finishing download service......");

        // Favorites are fetched with air info off and forceUpdate false, so each step only hits
        // the network when WeatherTimeCache reports that data as stale.
        if (AppPrefs.isRainAlarmEnabled(this)) {
            boolean success = true;
            StreamFetcher fetcher = new StreamFetcher();
            List<Favorite> favorites = WeatherDataAccess.getAllFavorites(getContentResolver());
            // The arguments go in the order temp, info, brief, which is the reverse of the extras
            // order in createFavoriteIntent (brief_code, info_code, temp_code there).
            for (Favorite favorite : favorites) {
                success &= downloadWeather(fetcher,
                         favorite.xPos, favorite.yPos,
                         favorite.tempCode, favorite.infoCode, favorite.briefCode, favorite.locProv, favorite.locCity, favorite.locDist, false, false);
            }
            // The notifier runs only if every favorite succeeded. An empty favorites list leaves
            // success true, so it still runs. API 24 and later get a single summary; older
            // versions get individual alerts.
            if (success) {
                if (SdkVersion.isAtLeast24) {
                    RainAlarmNotifier.showRainSummary(this);
                } else {
                    RainAlarmNotifier.postRainAlerts(this);
                }
            }
        }
        // Requested after all other work for both actions, but not after the early return for a
        // null intent.
        IconDownloadService.requestBackgroundDownload(getApplicationContext());

    }

    /**
     * The intent carries no auto_location extra, so onHandleWork refreshes the widget through
     * startUpdateById with the default id -1.
     */
    public static void enqueueFavorite(Context context, Favorite favorite, boolean forceUpdate) {
        Logger.log(TAG, "Request all district weather...");
        if (context == null || favorite == null) {
            sendStatus(context, 3);
            return;
        }
        enqueueWork(context, AllWeatherDownloadService.class, 1010, createFavoriteIntent(context, favorite, forceUpdate));
    }

    /**
     * The extra keys here must match the ones read back in onHandleWork and
     * downloadFavoriteDistrict. A renamed key silently turns into a null string or a default value
     * there.
     */
    public static Intent createFavoriteIntent(Context context, Favorite favorite, boolean forceUpdate) {
        Intent intent = new Intent(context, AllWeatherDownloadService.class);
        intent.setAction("org.brivelor.app.weather.DOWNLOAD_WEATHER");
        intent.putExtra("xpos", favorite.xPos);
        intent.putExtra("ypos", favorite.yPos);
        intent.putExtra("brief_code", favorite.briefCode);
        intent.putExtra("info_code", favorite.infoCode);
        intent.putExtra("temp_code", favorite.tempCode);
        intent.putExtra("force_update", forceUpdate);
        intent.putExtra("loc_prov", favorite.locProv);
        intent.putExtra("loc_city", favorite.locCity);
        intent.putExtra("loc_dist", favorite.locDist);
        intent.putExtra("favorite_id", favorite.id);
        return intent;
    }

    /**
     * Unlike the favorite intent, this one adds widget_id and auto_location. onHandleWork uses
     * them to choose between startUpdateById and startUpdateByLocation.
     */
    public static Intent createDistrictIntent(Context context, WidgetConfig widget, boolean forceUpdate) {
        Intent intent = new Intent(context, AllWeatherDownloadService.class);
        intent.setAction("org.brivelor.app.weather.DOWNLOAD_WEATHER");
        intent.putExtra("xpos", widget.xPos);
        intent.putExtra("ypos", widget.yPos);
        intent.putExtra("brief_code", widget.briefCode);
        intent.putExtra("info_code", widget.infoCode);
        intent.putExtra("temp_code", widget.tempCode);
        intent.putExtra("force_update", forceUpdate);
        intent.putExtra("widget_id", widget.widgetId);
        intent.putExtra("auto_location", widget.autoLocation);
        intent.putExtra("loc_prov", widget.locProv);
        intent.putExtra("loc_city", widget.locCity);
        intent.putExtra("loc_dist", widget.locDist);
        return intent;
    }

    /**
     * A null widget broadcasts failure status 3 instead of queuing work.
     */
    public static void enqueueDistrict(Context context, WidgetConfig widget, boolean forceUpdate) {
        Logger.log(TAG, "Request all district weather...");
        if (widget == null) {
            sendStatus(context, 3);
            return;
        }
        enqueueWork(context, AllWeatherDownloadService.class, 1010, createDistrictIntent(context, widget, forceUpdate));
    }

    /**
     * Only force_update is sent. The widget and favorite locations are read from the content
     * provider when the job runs, not when it is queued.
     */
    public static void enqueueAll(Context context, boolean forceUpdate) {
        Logger.log(TAG, "Request all weather...");
        Intent intent = new Intent(context, AllWeatherDownloadService.class);
        intent.setAction("org.brivelor.app.weather.DOWNLOAD_ALL_WEATHER");
        intent.putExtra("force_update", forceUpdate);
        enqueueWork(context, AllWeatherDownloadService.class, 1010, intent);
    }

    /**
     * Same extras as enqueueFavorite plus auto_location 1, which routes both widget refresh calls
     * through startUpdateByLocation.
     */
    public static void enqueueAutoLocation(Context context, Favorite favorite, boolean forceUpdate) {
        if (context == null || favorite == null) {
            sendStatus(context, 3);
            return;
        }
        Intent intent = createFavoriteIntent(context, favorite, forceUpdate);
        intent.putExtra("auto_location", 1);
        enqueueWork(context, AllWeatherDownloadService.class, 1010, intent);
    }

    /**
     * Status values used in this service are 0 for started, 2 for success and 3 for failure.
     */
    public static void sendStatus(Context  context, int status) {
        Intent intent = new Intent("org.brivelor.app.weather.DOWNLOAD_STATUS");
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }

    // Performed in a background thread
    private int downloadAllDistricts(Intent intent) {

        // One forceUpdate value applies to every location in this pass.
        boolean forceUpdate = intent.getBooleanExtra("force_update", false);
        StreamFetcher fetcher = new StreamFetcher();
        List<WidgetConfig> widgets = WeatherDataAccess.getAllWidgets(getContentResolver());

        boolean success = true;
        // The compound &= always evaluates downloadWeather, so every widget is still downloaded
        // after an earlier one fails. For example, if the first of two widgets fails, both are
        // fetched and the pass returns 3.
        for (WidgetConfig widget : widgets) {
            success &= downloadWeather(fetcher,
                    widget.xPos, widget.yPos,
                    widget.tempCode, widget.infoCode, widget.briefCode,
                    widget.locProv, widget.locCity, widget.locDist, true, forceUpdate);
        }
        // Only one of the current location or the default favorite is downloaded. A null result is
        // skipped without affecting success.
        if (AppPrefs.isCurrentLocationUsed(this)) {
            Favorite favorite = WeatherDataAccess.getCurrentLocation(getContentResolver());
            if (favorite != null) {
                success &= downloadWeather(fetcher,
                        favorite.xPos, favorite.yPos,
                        favorite.tempCode, favorite.infoCode, favorite.briefCode, favorite.locProv, favorite.locCity, favorite.locDist, true, forceUpdate);
            }
        } else {
            Favorite favorite = WeatherDataAccess.getDefaultFavorite(getContentResolver());
            if (favorite != null) {
                success &= downloadWeather(fetcher,
                        favorite.xPos, favorite.yPos,
                        favorite.tempCode, favorite.infoCode, favorite.briefCode, favorite.locProv, favorite.locCity, favorite.locDist, true, forceUpdate);
            }
        }
        // With no widgets and no favorite found, success stays true and the result is 2.
        return (success ? 2 : 3);
    }

    /**
     * Missing extras come back as null. The download steps reject empty coordinates or codes and
     * return false, so such an intent yields status 3.
     */
    private int downloadFavoriteDistrict(Intent intent) {
        String xPos = intent.getStringExtra("xpos");
        String yPos = intent.getStringExtra("ypos");
        String briefCode = intent.getStringExtra("brief_code");
        String infoCode = intent.getStringExtra("info_code");
        String tempCode = intent.getStringExtra("temp_code");
        String locProv = intent.getStringExtra("loc_prov");
        String locCity = intent.getStringExtra("loc_city");
        String locDist = intent.getStringExtra("loc_dist");
        boolean forceUpdate = intent.getBooleanExtra("force_update", false);
        StreamFetcher fetcher = new StreamFetcher();
        boolean success = downloadWeather(fetcher, xPos, yPos, tempCode, infoCode, briefCode, locProv, locCity, locDist, true, forceUpdate);
        return (success ? 2 : 3);
    }

    /**
     * The six steps always run in this order, even after one fails, because &= does not
     * short-circuit. For example, an empty infoCode makes that step return false while the other
     * five still fetch. The air-info call's result is not counted. Any exception escaping a step
     * marks the location failed.
     */
    private boolean downloadWeather(StreamFetcher fetcher,
                                    String xPos, String yPos,
                                    String tempCode, String infoCode, String briefCode,
                                    String locProv, String locCity, String locDist,
                                    boolean airInfoEnabled, boolean forceUpdate) {
        if (AppConfig.debugWeather) Log.e(TAG, "Download weather : " + locDist);
        boolean downloadSucceeded = true;
        try {
            downloadSucceeded &= downloadCurrentWeather(getApplicationContext(), fetcher, xPos, yPos, forceUpdate);
            downloadSucceeded &= downloadShortWeather(getApplicationContext(), fetcher, xPos, yPos, forceUpdate);
            downloadSucceeded &= downloadDailyWeather(getApplicationContext(), fetcher, xPos, yPos, forceUpdate);
            downloadSucceeded &= downloadInfoCode(getApplicationContext(), fetcher, infoCode, forceUpdate);
            downloadSucceeded &= downloadBriefCode(getApplicationContext(), fetcher, briefCode, forceUpdate);
            downloadSucceeded &= downloadTempCode(getApplicationContext(), fetcher, tempCode, forceUpdate);
            if (airInfoEnabled) AirInfoDownloadService.downloadAirInfoForLocation(getApplicationContext(), fetcher, locProv, locCity, locDist, null, forceUpdate);
        } catch (Exception e) {
            downloadSucceeded = false;
        }
        return downloadSucceeded;
    }

    /**
     * Returns true without any network access when the "current" cache entry is fresh and no
     * update is forced.
     */
    public boolean downloadCurrentWeather(Context context, StreamFetcher fetcher, String xPos, String yPos, boolean forceUpdate) {
        if (context == null || fetcher == null || TextUtils.isEmpty(xPos) || TextUtils.isEmpty(yPos)) {
            return false;
        }
        if (WeatherTimeCache.isCurrentStale(getApplicationContext(), xPos, yPos, "current") || forceUpdate) {
            try {
                String url = UrlBuilder.getCurrentWeatherUrl(xPos, yPos);
                GridPoint point;
                try (InputStream is = fetcher.fetchStream(url)) {
                    point = new GridParser().parse(is);
                }
                // Debug builds also dump the parsed point to a file whose name is prefixed with
                // the coordinates.
                if (AppConfig.debugService) GridParser.saveToFile(context, point, xPos + "-" + yPos + "-");
                WeatherDataAccess.insertCurrentSky(getContentResolver(), point.toContentValuesArray());

                // The report time is saved only after the insert succeeds, so a failed parse or
                // insert leaves the entry stale and the next run retries it.
                WeatherTimeCache.saveCurrentTime(getApplicationContext(), xPos, yPos, point.reportDate, "current");
            } catch (Exception e) {
                if (LogSettings.verbose) e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the "short" cache key for the same coordinates, so it goes stale independently of the
     * current-weather data.
     */
    public boolean downloadShortWeather(Context context, StreamFetcher fetcher, String xPos, String yPos, boolean forceUpdate) {
        if (context == null || fetcher == null || TextUtils.isEmpty(xPos) || TextUtils.isEmpty(yPos)) {
            return false;
        }
        if (WeatherTimeCache.isCurrentStale(getApplicationContext(), xPos, yPos, "short") || forceUpdate) {
            try {
                String url = UrlBuilder.getForecastWcUrl(xPos, yPos);
                GridReportSimple report;
                try (InputStream is = fetcher.fetchStream(url)) {
                    report = new ShortForecastParser().parse(is);
                }
                // Here the time is recorded before the rows are inserted.
                WeatherTimeCache.saveCurrentTime(getApplicationContext(), xPos, yPos, report.reportDate, "short");
                ContentValues[] values = report.toContentValuesArray();
                WeatherDataAccess.insertSkyForecasts(getContentResolver(), values);

                // In widget debug mode, an existing current-sky record with an empty sky state is
                // filled from the first forecast row. An empty forecast array throws here, which
                // is caught and reported as a failure.
                if (AppConfig.debugWidget) {
                    CurrentWeather cur = WeatherDataAccess.getSkyRecord(context.getContentResolver(), xPos, yPos);
                    if (cur != null && TextUtils.isEmpty(cur.skyStat)) {
                        WeatherDataAccess.updateCurrentSky(context, xPos, yPos, values[0]);
                    }
                }
            } catch (Exception e) {
                if (LogSettings.verbose) e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Staleness is tracked per district instead of with a keyed current-time entry.
     */
    public boolean downloadDailyWeather(Context context, StreamFetcher fetcher, String xPos, String yPos, boolean forceUpdate) {
        if (context == null || fetcher == null || TextUtils.isEmpty(xPos) || TextUtils.isEmpty(yPos)) {
            return false;
        }
        if (WeatherTimeCache.isDistrictStale(getApplicationContext(), xPos, yPos) || forceUpdate) {
            try {
                String url = UrlBuilder.getForecastWlUrl(xPos, yPos);
                GridReport report;
                try (InputStream is = fetcher.fetchStream(url)) {
                    report = new MergingGridParser().parse(is);
                }
                WeatherTimeCache.saveDistrictTime(getApplicationContext(), xPos, yPos, report.reportDate);
                // Hourly rows for this location are replaced first, then the report is saved as a
                // forecast for the same coordinates.
                WeatherDataAccess.replaceHourlyForLocation(getContentResolver(), report.toContentValuesArray(), xPos, yPos);
                WeatherDataAccess.saveForecast(context.getContentResolver(), report, xPos, yPos);
            } catch (Exception e) {
                if (LogSettings.verbose) e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * The three code-based downloads share isWeekStale, but each uses its own key ("temp_code",
     * "info_code", "brief_code"), so they expire separately even for equal code strings.
     */
    public boolean downloadTempCode(Context context, StreamFetcher fetcher, String tempCode, boolean forceUpdate) {
        if (context == null || fetcher == null || TextUtils.isEmpty(tempCode)) {
            return false;
        }
        if (WeatherTimeCache.isWeekStale(getApplicationContext(), tempCode, "temp_code") || forceUpdate) {
            try {
                String url = UrlBuilder.getWsUrl(tempCode);
                CityTemperature data;
                try (InputStream is = fetcher.fetchStream(url)) {
                    data = new MidCityParser().parse(is);
                }
                WeatherTimeCache.saveWeekTime(getApplicationContext(), tempCode, data.reportTime, "temp_code");
                WeatherDataAccess.insertWeekTempRecords(getContentResolver(), data.toContentValuesArray());
            } catch (Exception e) {
                if (LogSettings.verbose) e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces the week info records rather than inserting alongside them, unlike the temperature
     * and brief steps.
     */
    public boolean downloadInfoCode(Context context, StreamFetcher fetcher, String infoCode, boolean forceUpdate) {
        if (context == null || fetcher == null || TextUtils.isEmpty(infoCode)) {
            return false;
        }
        if (WeatherTimeCache.isWeekStale(getApplicationContext(), infoCode, "info_code") || forceUpdate) {
            try {
                String url = UrlBuilder.getForecastWsUrl(infoCode);
                CityWeather data;
                try (InputStream is = fetcher.fetchStream(url)) {
                    data = new MidLandParser().parse(is);
                }
                WeatherTimeCache.saveWeekTime(getApplicationContext(), infoCode, data.reportTime, "info_code");
                WeatherDataAccess.replaceWeekInfoRecords(getContentResolver(), data.toContentValuesArray());
            } catch (Exception e) {
                if (LogSettings.verbose) e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Parses the response as an area description and stores it as week brief records under the
     * "brief_code" cache key.
     */
    public boolean downloadBriefCode(Context context, StreamFetcher fetcher, String briefCode, boolean forceUpdate) {
        if (context == null || fetcher == null || TextUtils.isEmpty(briefCode)) {
            return false;
        }
        if (WeatherTimeCache.isWeekStale(getApplicationContext(), briefCode, "brief_code") || forceUpdate) {
            try {
                String url = UrlBuilder.getAirInfoUrl(briefCode);
                AreaDesc data;
                try (InputStream is = fetcher.fetchStream(url)) {
                    data = new AreaDescParser().parse(is);
                }
                WeatherTimeCache.saveWeekTime(getApplicationContext(), briefCode, data.reportTime, "brief_code");
                WeatherDataAccess.insertWeekBriefRecords(getContentResolver(), data.toContentValuesArray());
            } catch (Exception e) {
                if (LogSettings.verbose) e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
