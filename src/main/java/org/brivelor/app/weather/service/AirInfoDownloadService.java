/*
 * Runs queued background work that downloads air-quality data. Some of that work fetches
 * per-station dust readings and stores them through WeatherDataAccess. The map work saves pm10 and
 * pm25 animation images into the map directory. startMapDownload enqueues intents, and
 * onHandleWork dispatches each one by action to downloadAirMap or handleDownloadIntent, which
 * share the static downloading flag and report progress through broadcasts. Both paths consult
 * WeatherTimeCache and skip fetching when stored data is not stale, unless forced.
 * downloadAirInfoForLocation performs the station fetch for direct callers and also stores three
 * per-type value maps (types 0, 1 and 2) in AirPrefs.
 */
package org.brivelor.app.weather.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.api.UrlBuilder;
import org.brivelor.app.weather.cache.AirPrefs;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.air.model.AirDustInfo;
import org.brivelor.app.weather.data.air.model.ImageData;
import org.brivelor.app.weather.data.air.parser.AirXmlParser;
import org.brivelor.app.weather.data.weather.local.GeoData;
import org.brivelor.lib.io.FileUtil;
import org.brivelor.lib.log.Logger;
import org.brivelor.lib.net.StreamFetcher;

@SuppressLint("DefaultLocale")
public class AirInfoDownloadService extends JobIntentService {
    protected static final String TAG = AirInfoDownloadService.class.getSimpleName();

    /**
     * Process-wide flag shared by both download paths: downloadAirMap checks it before starting
     * and clears it when done, while handleDownloadIntent sets and clears it without checking.
     */
    private static boolean downloading = false;

    public AirInfoDownloadService() {
    }

    /**
     * JobIntentService requires every piece of work for this service to use the same job id, and
     * both enqueue helpers pass 1011.
     */
    public static void startMapDownload(Context context, boolean forceUpdate) {
        Intent intent = new Intent(context, AirInfoDownloadService.class);
        intent.setAction("org.brivelor.app.weather.DOWNLOAD_AIR_INFO_MAP");
        intent.putExtra("force_update", forceUpdate);
        enqueueWork(context, AirInfoDownloadService.class, 1011, intent);
    }

    public static void startDebugDownload(Context context) {
        Intent intent = new Intent(context, AirInfoDownloadService.class);
        intent.setAction("org.brivelor.app.weather.DOWNLOAD_AIR_INFO_DEBUG");
        enqueueWork(context, AirInfoDownloadService.class, 1011, intent);
    }

    /**
     * Runs on the JobIntentService background thread, so the blocking network calls made by the
     * handlers are allowed here; only the plain DOWNLOAD_AIR_INFO action and the map action are
     * dispatched.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        // With AppConfig.AIR_INFO off, queued work is dropped and no status broadcast is sent.
        if (!AppConfig.AIR_INFO) return;

        if (intent != null) {
            final String action = intent.getAction();
            if ("org.brivelor.app.weather.DOWNLOAD_AIR_INFO".equals(action)) {
                if (AppConfig.VERBOSE) Log.e(TAG, "Airinfo downloader is called....");
                handleDownloadIntent(this, intent);
            } else if ("org.brivelor.app.weather.DOWNLOAD_AIR_INFO_MAP".equals(action)) {
                downloadAirMap(this);
            }
        }
    }

    /**
     * The map directory and its .nomedia marker are created before anything is written there, so
     * the saved gifs have a place to land.
     */
    private void downloadAirMap(Context context) {
        final String airMapDirPath = WeatherIcons.getMapDirPath(context);
        FileUtil.ensureDirectory(airMapDirPath);
        FileUtil.createNoMediaFile(airMapDirPath);

        final StreamFetcher fetcher = new StreamFetcher();
        // The check-then-set on the static flag makes a map request that arrives while another is
        // running broadcast status 1 and return without downloading.
        if (!downloading) {
            downloading = true;
            // Status 0 is broadcast before the staleness check, so listeners see a start even when
            // nothing ends up being downloaded.
            sendDownloadStatus(this, 0);

            boolean updateStale = WeatherTimeCache.isAirMapStale(context);
            // A missing gif counts as stale even when the stored map time is fresh. Example: fresh
            // time but pm25.gif deleted gives true, so downloadDustImages runs and its 2 or 3 is
            // broadcast; with both files present and fresh, status 2 is sent without any network
            // call.
            updateStale = updateStale
                    || !FileUtil.fileExists(airMapDirPath + "pm10.gif")
                    || !FileUtil.fileExists(airMapDirPath + "pm25.gif");
            final int newStatus = updateStale ?
                    downloadDustImages(context, fetcher) : 2;

            sendDownloadStatus(this, newStatus);
            // Reached after downloadDustImages returns, because that method catches its own
            // exceptions and returns 3 instead of throwing.
            downloading = false;
        } else {
            sendDownloadStatus(this, 1);
            Logger.log(TAG, "It already has begun downloading country weather.");
        }

        if (AppConfig.debug) Log.d(TAG, "FINISHED : 2131296647");
    }

    /**
     * Reads the location and station extras, resolves the station if needed, then fetches and
     * stores readings. A status broadcast with status 2 and a success flag follows after any
     * Exception, whether or not anything was fetched.
     */
    private void handleDownloadIntent(Context context, Intent intent) {
        Logger.log(TAG, "Starting download service......");

        boolean success = true;
        String province = intent.getStringExtra("loc_prov");
        String city = intent.getStringExtra("loc_city");
        String district = intent.getStringExtra("loc_dist");
        String observatory = intent.getStringExtra("station");
        boolean force = intent.getBooleanExtra("force_update", false);
        StreamFetcher fetcher = new StreamFetcher();

        downloading = true;
        try {
            // With no station name given, the district's coordinates are looked up and the nearest
            // station is chosen; an exception here, such as dereferencing a null GeoData, falls to
            // the outer catch and sets success to false.
            if (TextUtils.isEmpty(observatory)) {
                final GeoData geoData = WeatherDataAccess.getDistrictCoords(getContentResolver(),
                        province, city, district);
                observatory = WeatherDataAccess.getNearestStationName(getContentResolver(),
                        geoData.lat, geoData.lng);
            }

            // force bypasses the per-station staleness check, which relies on the time stored by
            // saveUpdateTime below.
            if (WeatherTimeCache.isUpdateStale(getApplicationContext(), observatory) || force) {
                try {
                    ArrayList<AirDustInfo> dustInfoList = fetchAirInfoList(fetcher, observatory, true);
                    // The air-info endpoint is tried first; a null or empty result falls back to
                    // the station dust endpoint.
                    if (dustInfoList == null || dustInfoList.size() == 0) {
                        dustInfoList = fetchAirInfoList(fetcher, observatory, false);
                    }
                    if (dustInfoList != null && dustInfoList.size() > 0) {
                        long savedId = WeatherDataAccess.saveAirData(getContentResolver(), observatory, dustInfoList);
                        // The update time is recorded only when the save returns a row id other
                        // than -1, so after a failed save the station stays stale and is fetched
                        // again next time.
                        if (savedId != -1) {
                            WeatherTimeCache.saveUpdateTime(getApplicationContext(), observatory, savedId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        downloading = false;
        // This result uses the DOWNLOAD_AIR_INFO_STATUS action, distinct from the map action used
        // by sendDownloadStatus, so listeners tell the two kinds of work apart by action.
        Intent downloadStatusIntent = new Intent("org.brivelor.app.weather.DOWNLOAD_AIR_INFO_STATUS");
        downloadStatusIntent.putExtra("success", success);
        downloadStatusIntent.putExtra("status", 2);
        sendBroadcast(downloadStatusIntent);

        Logger.log(TAG, "Finishing air information download service......");
    }

    /**
     * Does the same station resolution and fetch as handleDownloadIntent but on the caller's
     * thread with the caller's fetcher. It returns the success flag instead of broadcasting it and
     * leaves the downloading flag untouched.
     */
    public static boolean downloadAirInfoForLocation(Context context, StreamFetcher fetcher,
                                                     String province, String city,
                                                     String district, String observatory, boolean force) {
        Logger.log(TAG, "Starting download service......");

        boolean success = true;
        try {
            if (TextUtils.isEmpty(observatory)) {
                final GeoData geoData = WeatherDataAccess.getDistrictCoords(context.getContentResolver(),
                        province, city, district);
                observatory = WeatherDataAccess.getNearestStationName(context.getContentResolver(),
                        geoData.lat, geoData.lng);
            }

            if (WeatherTimeCache.isUpdateStale(context.getApplicationContext(), observatory) || force) {
                try {
                    ArrayList<AirDustInfo> dustInfoList = fetchAirInfoList(fetcher, observatory, true);
                    if (dustInfoList == null || dustInfoList.size() == 0) {
                        dustInfoList = fetchAirInfoList(fetcher, observatory, false);
                    }

                    // Each map is saved to AirPrefs even when empty, since fetchAirInfoMap returns
                    // an empty map rather than null on failure.
                    Map<String, String> pm10Values = fetchAirInfoMap(fetcher, 0);
                    AirPrefs.saveAirValues(context, pm10Values, 0);

                    Map<String, String> pm25Values = fetchAirInfoMap(fetcher, 1);
                    AirPrefs.saveAirValues(context, pm25Values, 1);

                    Map<String, String> ozoneValues = fetchAirInfoMap(fetcher, 2);
                    AirPrefs.saveAirValues(context, ozoneValues, 2);

                    // Station readings are stored only when the type 0 and type 1 maps both came
                    // back non-empty. Example: five readings, a type 0 map with entries and an
                    // empty type 1 map gives no save and no update time, so the station stays
                    // stale.
                    if (dustInfoList != null && dustInfoList.size() > 0 && !pm10Values.isEmpty() && !pm25Values.isEmpty()) {
                        long savedId = WeatherDataAccess.saveAirData(context.getContentResolver(), observatory, dustInfoList);
                        if (savedId != -1) {
                            WeatherTimeCache.saveUpdateTime(context.getApplicationContext(), observatory, savedId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * Fetches the pollution XML for the given map type and parses it into a key-to-value map. Any
     * failure in building the URL, fetching or parsing yields the empty map, never null.
     */
    public static Map<String, String> fetchAirInfoMap(StreamFetcher fetcher, int mapType) {
        Logger.log(TAG, "Starting download service......");

        try {
            final String url = UrlBuilder.getAirPollutionUrl(mapType);
            Logger.log(TAG, "URL : " + url);

            InputStream inputStream = null;
            Map<String, String> regionValues = Collections.emptyMap();
            try {
                inputStream = fetcher.fetchStream(url);
                regionValues = AirXmlParser.parseItemMap(inputStream);
            } catch (Exception e) {
                if (AppConfig.debug) e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        if (AppConfig.debug) e.printStackTrace();
                        // A stream that fails to close discards the parsed result
                        regionValues = Collections.emptyMap();
                    }
                }
            }
            return regionValues;
        } catch (Exception e) {
            if (AppConfig.debug) e.printStackTrace();
        }

        return Collections.emptyMap();
    }

    // Returns 2 when the dust images are ready, 3 on failure
    public static int downloadDustImages(Context context, StreamFetcher fetcher) {
        Logger.log(TAG, "Starting download service......");

        try {
            final String url = UrlBuilder.getAirImageUrl();
            Logger.log(TAG, "URL : " + url);

            InputStream inputStream = null;
            try {
                inputStream = fetcher.fetchStream(url);
                // The image index JSON is written to the app's files directory and then read back
                // by name through ImageData.loadJson.
                FileUtil.saveStream(inputStream, context.getFilesDir().getAbsolutePath(), "dust_image.json");

                ImageData imageData = ImageData.loadJson(context, "dust_image.json");
                // Status 2 requires a non-null, valid index; otherwise 3 is returned and no gif is
                // fetched.
                final int newStatus = imageData != null && imageData.isValid() ? 2 : 3;

                if (newStatus == 2) {
                    // &= accumulates both save results, so a single failed gif save leaves saved
                    // false and the map time is not stored, which keeps the map stale for the next
                    // request.
                    boolean saved = true;
                    saved &= FileUtil.saveStream(fetcher.fetchStream(imageData.pm10.animation),
                            WeatherIcons.getMapDirPath(context), "pm10.gif");
                    saved &= FileUtil.saveStream(fetcher.fetchStream(imageData.pm25.animation),
                            WeatherIcons.getMapDirPath(context), "pm25.gif");

                    // The stored time comes from the index's publishDate rather than from the
                    // device clock.
                    if (saved) WeatherTimeCache.saveAirMapTime(context, imageData.publishDate);
                }
                // Status 2 is returned even when a gif save failed; only the stored map time
                // reflects that failure.
                return newStatus;
            } catch (Exception e) {
                if (AppConfig.debug) e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        if (AppConfig.debug) e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            if (AppConfig.debug) e.printStackTrace();
        }

        return 3;
    }

    /**
     * The boolean picks the air-info or the station-dust endpoint, and the XML is parsed into
     * readings. An empty station name or any exception returns null, which callers treat like an
     * empty list.
     */
    private static ArrayList<AirDustInfo> fetchAirInfoList(StreamFetcher fetcher,
                                                           String stationName,
                                                           boolean fetchAirInfo) {
        if (TextUtils.isEmpty(stationName)) return null;

        InputStream inputStream = null;
        try {
            final String url = fetchAirInfo ? UrlBuilder.getAirInfoUrl(stationName)
                    : UrlBuilder.getStationDustUrl(stationName);
            Logger.log(TAG, "URL : " + url);

            inputStream = fetcher.fetchStream(url);
            return AirXmlParser.parseItems(inputStream);
        } catch (Exception e) {
            if (AppConfig.debug) e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    if (AppConfig.debug) e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Broadcasts a map progress status under the same action string that startMapDownload uses for
     * its work intent.
     */
    public static void sendDownloadStatus(Context context, int status) {
        Intent downloadStatusIntent = new Intent("org.brivelor.app.weather.DOWNLOAD_AIR_INFO_MAP");
        downloadStatusIntent.putExtra("status", status);
        context.sendBroadcast(downloadStatusIntent);
    }
}
