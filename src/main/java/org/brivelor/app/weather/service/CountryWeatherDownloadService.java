/*
 * Downloads a single nationwide hourly weather XML feed when WeatherTimeCache marks the stored
 * copy stale or an update is forced, then replaces the city rows and records the feed's time key.
 * enqueueCountries queues the work as job 1012. onHandleWork accepts only the country action and
 * uses a static flag to turn away overlapping runs. Progress is broadcast as
 * DOWNLOAD_COUNTRY_STATUS: 0 on start, 1 if a run is already in progress, then 2 or 3.
 */
package org.brivelor.app.weather.service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;

import java.io.InputStream;

import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.model.HourlyForecast;
import org.brivelor.app.weather.data.weather.parser.WeatherXmlParser;
import org.brivelor.lib.log.Logger;
import org.brivelor.lib.net.StreamFetcher;

public class CountryWeatherDownloadService extends JobIntentService {

    private static final String TAG = "CountryWeatherDownloadService";

    /**
     * Static, so it is shared across instances in the process. It is cleared only after the final
     * status broadcast.
     */
    private static boolean downloading = false;

    public CountryWeatherDownloadService() {
        super();
    }

    public static void enqueueCountries(Context context, boolean forceUpdate) {
        Intent intent = new Intent(context, CountryWeatherDownloadService.class);
        intent.setAction("org.brivelor.app.weather.DOWNLOAD_COUNTRY_WEATHER");
        intent.putExtra("force_update", forceUpdate);
        enqueueWork(context, CountryWeatherDownloadService.class, 1012, intent);
    }

    public static void sendStatus(Context  context, int status) {
        Intent intent = new Intent("org.brivelor.app.weather.DOWNLOAD_COUNTRY_STATUS");
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (!"org.brivelor.app.weather.DOWNLOAD_COUNTRY_WEATHER".equals(action)) {
            return;
        }
        // A second request while the flag is set reports status 1 and does no download.
        if (downloading) {
            sendStatus(this, 1);
            Logger.log(TAG, "It already has begun downloading country weather.");
            return;
        }

        boolean forceUpdate = intent.getBooleanExtra("force_update", false);
        downloading = true;
        sendStatus(this, 0);
        int status = downloadCountries(forceUpdate);
        sendStatus(this, status);
        downloading = false;
    }

    private int downloadCountries(boolean forceUpdate) {
        int status = 2;
        try {
            // When the data is fresh and not forced, this returns 2 without touching the network.
            // Any exception from the fetch, parse or database calls turns the result into 3.
            if (WeatherTimeCache.isCountryWeatherStale(getApplicationContext()) || forceUpdate) {

                StreamFetcher fetcher = new StreamFetcher();
                String url = "http://www.kma.go.kr/repositary/xml/weather/sfc_web_map.xml";
                HourlyForecast hourly;
                try (InputStream is = fetcher.fetchStream(url)) {
                    hourly = new WeatherXmlParser().parse(is);
                }

                // These records are deleted right before the insert, so the fresh rows replace
                // them.
                WeatherDataAccess.deleteCityRecords(getContentResolver(), "\ub300\uad6c(\uae30)");
                WeatherDataAccess.insertCityRecords(getContentResolver(), hourly.toContentValuesArray());
                // The time key is saved last, so a failure before this point leaves the data stale
                // and the next run retries it.
                WeatherTimeCache.saveCountryTime(getApplicationContext(), hourly.getDateTimeKey());
            }
        } catch (Exception e) {
            e.printStackTrace();

            status = 3;
        }
        return status;
    }
}
