/*
 * Runs each download service end to end against a local weather server that TestSupport starts
 * once per class. A test queues work through the service's own static entry point, and the
 * TestSupport.QueueRecorder shadow records the queued Intent. queued() then pulls that Intent out
 * so the service can be built with Robolectric and its onHandleWork called on the test thread.
 * Results are read back as sequences of broadcast statuses, as row counts through the content
 * providers, and as files in the app's cache and map folders. Each test copies fresh databases and
 * empties the recorder before it starts.
 */
package org.brivelor.app.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.cache.AirPrefs;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.air.db.AirProvider;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each job is queued the way the app queues it, then run against stubs/server/WeatherServer.java,
 * which the fixed hosts reach through the JVM's http proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.QueueRecorder.class)
public class DownloadServicesTest {

    /**
     * Static because one server process spans the whole class: startServer starts it and
     * stopServer stops it.
     */
    private static Process server;

    private Application app;
    private ContentResolver resolver;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startWeatherServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopWeatherServer(server);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.copyDatabases(app);
        resolver = app.getContentResolver();
        // The recorder is emptied here as well as in queued(), so an intent left over from an
        // earlier test cannot be picked up.
        TestSupport.QueueRecorder.queued.clear();
    }

    /** The last intent the app queued for this service. */
    private static Intent queued(Class<?> service) {
        Intent found = null;
        for (Intent intent : TestSupport.QueueRecorder.queued) {
            // There is no break, so when a service was queued more than once the last matching
            // intent wins.
            if (intent.getComponent().getClassName().equals(service.getName())) found = intent;
        }
        // Fails with the service's name when nothing was queued for it.
        assertNotNull(service.getSimpleName() + " was not queued", found);
        // Clearing after each pick means the next queued() call sees only work queued after this
        // one, such as the second run in one test.
        TestSupport.QueueRecorder.queued.clear();
        return found;
    }

    /**
     * Builds the service with its queued intent and calls onHandleWork directly, so the whole
     * download finishes before the next line; runIcons does the same for icons.
     */
    private void runWeather() {
        Intent work = queued(AllWeatherDownloadService.class);
        Robolectric.buildService(AllWeatherDownloadService.class, work).create().get().onHandleWork(work);
    }

    private void runIcons() {
        Intent work = queued(IconDownloadService.class);
        Robolectric.buildService(IconDownloadService.class, work).create().get().onHandleWork(work);
    }

    /**
     * Collects the int "status" extra of every broadcast with this action, in send order, using -1
     * when the extra is missing. Tests compare the list's toString, for example "[0, 2]".
     */
    private List<Integer> statuses(String action) {
        List<Integer> list = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) list.add(intent.getIntExtra("status", -1));
        }
        return list;
    }

    private int count(Uri uri, String selection, String... args) {
        Cursor cursor = resolver.query(uri, null, selection, args, null);
        int n = cursor.getCount();
        cursor.close();
        return n;
    }

    /**
     * Looks up the district nearest the position and stores it as a favorite. The new row id is
     * kept on the returned object, so later calls such as setDefaultLocation can refer to it.
     */
    private Favorite storedFavorite(double lat, double lng) {
        Favorite favorite = WeatherDataAccess.getNearestFavorite(resolver, lat, lng);
        favorite.id = ContentUris.parseId(WeatherDataAccess.insertLocation(resolver, favorite.toContentValues(false)));
        return favorite;
    }

    /**
     * A download counts as stored when the current, short and forecast tables have rows for the
     * grid, and the two week tables have rows for the info and temperature codes.
     */
    private void assertWeatherStored(String x, String y, String infoCode, String tempCode) {
        assertTrue(count(WeatherProvider.DISTRICT_CURRENT_URI, "xpos=? and ypos=?", x, y) > 0);
        assertTrue(count(WeatherProvider.DISTRICT_SHORT_URI, "xpos=? and ypos=?", x, y) > 0);
        assertTrue(count(WeatherProvider.DISTRICT_FORECAST_URI, "xpos=? and ypos=?", x, y) > 0);
        assertTrue(count(WeatherProvider.WEEK_INFO_URI, "city_code=?", infoCode) > 0);
        assertTrue(count(WeatherProvider.WEEK_TEMP_URI, "city_code=?", tempCode) > 0);
    }

    @Test
    public void weatherForOnePlaceIsStoredWithItsAirReadings() {
        // 37.5841, 126.9706 resolves to the district at grid 60/127, which the assertions below
        // name directly.
        Favorite favorite = storedFavorite(37.5841, 126.9706);

        AllWeatherDownloadService.enqueueFavorite(app, favorite, true);
        runWeather();

        // Status 0 is followed by 2 on success; failedFetchEndsInFailureStatusWithoutRows expects
        // 3 as the second value instead.
        assertEquals("[0, 2]", statuses("org.brivelor.app.weather.DOWNLOAD_STATUS").toString());
        assertWeatherStored("60", "127", favorite.infoCode, favorite.tempCode);
        // Exactly one week-brief row is kept for the favorite's brief code.
        assertEquals(1, count(WeatherProvider.WEEK_BRIEF_URI, "area_code=?", favorite.briefCode));
        String station = WeatherDataAccess.getStationNameForDistrict(resolver, favorite.locProv, favorite.locCity, favorite.locDist);
        // The station for the favorite's district must have air readings, and an air value must be
        // stored under the province.
        assertTrue(count(AirProvider.AIRINFO_URI, "station=?", station) > 0);
        assertNotNull(AirPrefs.loadAirValue(app, favorite.locProv, 1));
    }

    @Test
    public void weatherForAllPlacesCoversWidgetsAndTheDefaultFavorite() {
        Favorite busan = storedFavorite(35.1631, 129.1636);
        // Busan becomes the default favorite, while Seoul is reached only through widget 7, so the
        // full download must cover both sources.
        WeatherDataAccess.setDefaultLocation(resolver, -1, busan.id);
        // Seoul is looked up but not inserted as a favorite.
        Favorite seoul = WeatherDataAccess.getNearestFavorite(resolver, 37.5841, 126.9706);
        WidgetConfig widget = new WidgetConfig();
        widget.widgetId = 7;
        widget.locProv = seoul.locProv;
        widget.locCity = seoul.locCity;
        widget.locDist = seoul.locDist;
        widget.xPos = seoul.xPos;
        widget.yPos = seoul.yPos;
        widget.briefCode = seoul.briefCode;
        widget.infoCode = seoul.infoCode;
        widget.tempCode = seoul.tempCode;
        resolver.insert(WeatherProvider.APPWIDGET_URI, widget.toContentValues());

        AllWeatherDownloadService.enqueueAll(app, true);
        runWeather();

        assertEquals("[0, 2]", statuses("org.brivelor.app.weather.DOWNLOAD_STATUS").toString());
        assertWeatherStored(seoul.xPos, seoul.yPos, seoul.infoCode, seoul.tempCode);
        // Both grids and both sets of week codes must be filled by a single run of the queued
        // work.
        assertWeatherStored(busan.xPos, busan.yPos, busan.infoCode, busan.tempCode);
    }

    @Test
    public void failedFetchEndsInFailureStatusWithoutRows() {
        // A made-up grid and codes for a favorite that is never inserted, so it has no row id.
        Favorite nowhere = new Favorite();
        nowhere.xPos = "1";
        nowhere.yPos = "1";
        nowhere.briefCode = "0";
        nowhere.infoCode = "00X00000";
        nowhere.tempCode = "00X00000";

        AllWeatherDownloadService.enqueueFavorite(app, nowhere, true);
        runWeather();

        // The second status is 3, where a successful run gives 2.
        assertEquals("[0, 3]", statuses("org.brivelor.app.weather.DOWNLOAD_STATUS").toString());
        // With a null selection every row is counted, so no table gains a row from the failed run.
        assertEquals(0, count(WeatherProvider.DISTRICT_CURRENT_URI, null));
        assertEquals(0, count(WeatherProvider.DISTRICT_FORECAST_URI, null));
        assertEquals(0, count(WeatherProvider.WEEK_TEMP_URI, null));
    }

    @Test
    public void airMapImagesAreSaved() {
        // Starts the air map download; afterwards pm10.gif and pm25.gif must be non-empty in the
        // map folder.
        AirInfoDownloadService.startMapDownload(app, true);
        Intent work = queued(AirInfoDownloadService.class);
        Robolectric.buildService(AirInfoDownloadService.class, work).create().get().onHandleWork(work);

        assertEquals("[0, 2]", statuses("org.brivelor.app.weather.DOWNLOAD_AIR_INFO_MAP").toString());
        assertTrue(new File(WeatherIcons.getMapDirPath(app), "pm10.gif").length() > 0);
        assertTrue(new File(WeatherIcons.getMapDirPath(app), "pm25.gif").length() > 0);
    }

    @Test
    public void countryMapIsStored() {
        CountryWeatherDownloadService.enqueueCountries(app, true);
        Intent work = queued(CountryWeatherDownloadService.class);
        Robolectric.buildService(CountryWeatherDownloadService.class, work).create().get().onHandleWork(work);

        assertEquals("[0, 2]", statuses("org.brivelor.app.weather.DOWNLOAD_COUNTRY_STATUS").toString());
        // The CURRENT_URI query takes the cw.-qualified column name, so the city filter is written
        // as cw.city.
        assertTrue(count(WeatherProvider.CURRENT_URI, "cw.city=?", "서울") > 0);
    }

    @Test
    public void aFreshCountryMapKeepsEveryStoredCity() {
        CountryWeatherDownloadService.enqueueCountries(app, true);
        Intent work = queued(CountryWeatherDownloadService.class);
        Robolectric.buildService(CountryWeatherDownloadService.class, work).create().get().onHandleWork(work);
        // the feed's name for station 143 when it reports the automatic station
        ContentValues station = new ContentValues();
        station.put("code", "143");
        station.put("city", "대구(기)");
        station.put("temp", "20.1");
        // The station row is inserted after the first run, between the two downloads.
        WeatherDataAccess.insertCityRecords(resolver, new ContentValues[] {station});

        // The second run is queued with false instead of true.
        CountryWeatherDownloadService.enqueueCountries(app, false);
        work = queued(CountryWeatherDownloadService.class);
        Robolectric.buildService(CountryWeatherDownloadService.class, work).create().get().onHandleWork(work);

        // Each run broadcasts its own 0 then 2, so two complete runs give four values.
        assertEquals("[0, 2, 0, 2]", statuses("org.brivelor.app.weather.DOWNLOAD_COUNTRY_STATUS").toString());
        // The station row inserted between the runs must survive the fresh download, with exactly
        // one row for 대구(기).
        assertEquals(1, count(WeatherProvider.CURRENT_URI, "cw.city=?", "대구(기)"));
    }

    @Test
    public void skinListIsStoredWithPreviews() {
        IconDownloadService.requestIconList(app, true);
        runIcons();

        assertEquals("[0, 2]", statuses("org.brivelor.app.weather.RESULT_ICONLIST_STATUS").toString());
        // The list stores the skin "simple" with downloaded equal to 4, and its preview mono.png
        // lands in the cache folder.
        assertEquals(1, count(WeatherProvider.ICON_URI, "name=? and downloaded=4", "simple"));
        assertTrue(new File(WeatherIcons.getCacheDirPath(app), "mono.png").length() > 0);
    }

    @Test
    public void skinIsDownloadedUnpackedAndDeleted() {
        IconDownloadService.requestIconList(app, true);
        runIcons();

        // The list is fetched first; the skin itself is downloaded in a second run.
        IconDownloadService.requestIconDownload(app, "simple");
        runIcons();
        assertEquals("[0, 2]", statuses("org.brivelor.app.weather.RESULT_ICON_STATUS").toString());
        assertTrue(WeatherIcons.hasIconSet(app, "simple"));
        assertTrue(WeatherDataAccess.isIconDownloaded(resolver, "simple"));

        // After the download, the row for "simple" has downloaded equal to 3, and its _id is
        // passed to requestIconDeletion together with the name.
        Cursor row = resolver.query(WeatherProvider.ICON_URI, null, "name=? and downloaded=3", new String[]{"simple"}, null);
        row.moveToFirst();
        long id = row.getLong(row.getColumnIndex("_id"));
        row.close();
        IconDownloadService.requestIconDeletion(app, id, "simple");
        runIcons();
        // Deletion clears both the flag read by isIconDownloaded and the skin's data folder.
        assertFalse(WeatherDataAccess.isIconDownloaded(resolver, "simple"));
        assertFalse(new File(WeatherIcons.getDataPath(app, "simple")).exists());
    }

    @Test
    public void backgroundsAreSavedAfterAWeatherDownload() {
        IconDownloadService.requestBackgroundDownload(app);
        runIcons();

        // The background download sends a single status, 0, on RESULT_BG_COMPLETE, and leaves the
        // background images on disk.
        assertEquals("[0]", statuses("org.brivelor.app.weather.RESULT_BG_COMPLETE").toString());
        assertTrue(WeatherIcons.hasBackgroundImages(app));
    }
}
