/*
 * End-to-end tests of MainActivity against weather data fetched from a separate server process
 * started once per class. setUp marks the intro done, copies the databases, stores the favourite
 * nearest a fixed Seoul coordinate as the default and runs one download, so every test starts from
 * stored weather. Work is never run by the job system: QueueRecorder records queued intents, and
 * runQueuedDownload calls the service's onHandleWork directly. startMain builds the activity and
 * polls until the first hourly cell has a tag, then tests read views, refresh through the layout's
 * own listener, or drive the lifecycle.
 */
package org.brivelor.app.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.holder.HourHolder;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.app.weather.service.AllWeatherDownloadService;
import org.brivelor.app.weather.service.WeatherLocationService;
import org.brivelor.app.weather.ui.intro.AppIntroActivity;
import org.brivelor.lib.ui.update.UpdateDialogFragment;
import org.brivelor.weather.R;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen with the default favourite's weather, downloaded by the app from
 * stubs/server/WeatherServer.java (reached through the JVM's http proxy setting).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.QueueRecorder.class)
public class MainActivityTest {

    /**
     * One server process shared by every test, started in startServer and stopped in stopServer.
     */
    private static Process server;
    private Application app;
    private Favorite favorite;
    /**
     * Set by startMain so a test can drive the started activity's lifecycle.
     */
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startWeatherServer();
    }

    @AfterClass
    public static void stopServer() {
        TestSupport.stopWeatherServer(server);
    }

    /** Intro done, a default favourite in Seoul, and its weather downloaded once. */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppIntroActivity.markIntroDone(app);
        TestSupport.copyDatabases(app);
        ContentResolver resolver = app.getContentResolver();
        // Picks the favourite nearest 37.5841, 126.9706 from the copied data, inserts it to get a
        // real row id and writes that id back before making it the default.
        favorite = WeatherDataAccess.getNearestFavorite(resolver, 37.5841, 126.9706);
        favorite.id = ContentUris.parseId(WeatherDataAccess.insertLocation(resolver, favorite.toContentValues(false)));
        WeatherDataAccess.setDefaultLocation(resolver, -1, favorite.id);
        // Cleared so the download queued next is the only work runQueuedDownload can pick.
        TestSupport.QueueRecorder.queued.clear();
        AllWeatherDownloadService.enqueueFavorite(app, favorite, true);
        runQueuedDownload();
    }

    /** Runs the download the app queued last, as the job scheduler would. */
    private void runQueuedDownload() throws Exception {
        Intent work = null;
        // Keeps the last queued intent aimed at AllWeatherDownloadService and ignores work for
        // other services; finding none fails the test.
        for (Intent intent : TestSupport.QueueRecorder.queued) {
            if (intent.getComponent().getClassName().equals(AllWeatherDownloadService.class.getName())) work = intent;
        }
        assertNotNull(work);
        // Cleared before the work runs, so anything queued during this download is what the next
        // call sees.
        TestSupport.QueueRecorder.queued.clear();
        JobIntentService service = Robolectric.buildService(AllWeatherDownloadService.class, work).create().get();
        // onHandleWork is protected in JobIntentService, so reflection runs the work synchronously
        // on the test thread; an exception in the download surfaces wrapped in
        // InvocationTargetException.
        Method onHandleWork = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);
    }

    /** Starts the main screen and waits for its loaders to fill the hourly cells. */
    private MainActivity startMain() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Up to 100 rounds of a 50 ms sleep and a looper idle; if the tag never appears the method
        // still returns and the caller's asserts fail.
        for (int i = 0; i < 100 && hourlyCell(main, 0).getTag() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    /** The listener WeatherFragment gave the layout: what a pull calls. */
    private static SwipeRefreshLayout.OnRefreshListener refreshListener(SwipeRefreshLayout layout) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private field mListener with no getter, so
        // it is read by reflection; calling its onRefresh runs the same code a pull would, without
        // simulating touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        return (SwipeRefreshLayout.OnRefreshListener) listener.get(layout);
    }

    private static View hourlyCell(MainActivity main, int index) {
        return ((ViewGroup) main.findViewById(R.id.hourly_forecast_scroll)).getChildAt(index);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mainScreenShowsTheDefaultPlacesStoredWeather() throws Exception {
        MainActivity main = startMain();

        assertEquals(favorite.locDist, text(main.findViewById(R.id.root_current), R.id.current_district));
        // The temperature must be a number, optionally negative or with a decimal point, followed
        // by a degree sign.
        assertTrue(text(main.findViewById(R.id.root_current), R.id.current_temp).matches("-?[0-9.]+°"));
        for (int i = 0; i < 8; i++) {
            assertFalse(TextUtils.isEmpty(text(hourlyCell(main, i), R.id.hour)));
        }
        ViewGroup week = (ViewGroup) main.findViewById(R.id.root_week_weather);
        // Week rows 2 to 7 need a whole-number low temperature; rows 0 and 1 are not checked here.
        for (int i = 2; i < 8; i++) {
            assertTrue(text(week.getChildAt(i), R.id.temp_lo).matches("-?[0-9]+°"));
        }
        // The PM10 and PM25 panel status texts must each be one of the air_grade strings.
        List<String> grades = Arrays.asList(main.getResources().getStringArray(R.array.air_grade));
        assertEquals(View.VISIBLE, main.findViewById(R.id.root_airinfo).getVisibility());
        assertTrue(grades.contains(text(main.findViewById(R.id.panel_pm10), R.id.status)));
        assertTrue(grades.contains(text(main.findViewById(R.id.panel_pm25), R.id.status)));
    }

    /** Each hourly cell's hour, values and day, as shown. */
    private static String hourlyRow(MainActivity main) {
        // Joins the hour, info text and HourHolder date of all eight cells, each ended by '|', so
        // two snapshots differ if any cell's text or date changes.
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            View cell = hourlyCell(main, i);
            row.append(text(cell, R.id.hour)).append(text(cell, R.id.info)).append(((HourHolder) cell.getTag()).date).append('|');
        }
        return row.toString();
    }

    @Test
    public void comingBackToTheMainScreenKeepsTheHourlyRow() throws Exception {
        MainActivity main = startMain();
        String shown = hourlyRow(main);

        // another screen was opened and closed: the loaders hand their cursors back on onStart
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The row after the stop and restart must equal the one captured before it.
        assertEquals(shown, hourlyRow(main));
    }

    @Test
    public void pullToRefreshDownloadsAndEndsOnTheStatusBroadcast() throws Exception {
        MainActivity main = startMain();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refresh_layout);

        // Refreshing must start at once; running the queued download and idling delivers the
        // status broadcast that must end it.
        refreshListener(refresh).onRefresh();
        assertTrue(refresh.isRefreshing());

        runQueuedDownload();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void refreshAtTheCurrentLocationWithoutPermissionEndsOnTheLocationStatus() throws Exception {
        // With the current location in use, refresh starts WeatherLocationService instead of
        // queuing a download.
        AppPrefs.setCurrentLocationUsed(app, true);
        MainActivity main = startMain();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) main.findViewById(R.id.refresh_layout);

        refreshListener(refresh).onRefresh();
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(WeatherLocationService.class.getName(), request.getComponent().getClassName());
        // No location permission is granted here, so the service's status broadcast alone must end
        // the refresh.
        Robolectric.buildService(WeatherLocationService.class, request).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void tappingAnHourlyCellOpensTheHourlyScreenForThatDay() throws Exception {
        MainActivity main = startMain();
        // Uses the last cell, index 7; its HourHolder day must come back as day_filter, together
        // with the favourite's x position and district.
        View cell = hourlyCell(main, 7);
        int day = ((HourHolder) cell.getTag()).day;

        cell.performClick();

        Intent hourly = shadowOf(main).getNextStartedActivity();
        assertNotNull(hourly);
        assertEquals(HourlyWeatherNewActivity.class.getName(), hourly.getComponent().getClassName());
        assertEquals(day, hourly.getIntExtra("day_filter", -1));
        assertEquals(favorite.xPos, hourly.getStringExtra("xpos"));
        assertEquals(favorite.locDist, hourly.getStringExtra("loc_dist"));
    }

    @Test
    public void theDebugPanelStaysClosedInARelease() throws Exception {
        MainActivity main = startMain();

        // Twenty clicks on weather_source must still leave the debug view gone.
        for (int i = 0; i < 20; i++) {
            main.findViewById(R.id.weather_source).performClick();
        }

        assertEquals(View.GONE, main.findViewById(R.id.debug).getVisibility());
    }

    @Test
    public void weekDaysAreShownWithoutTemperatureHistoryOrAFullHourlyRow() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // Removes all temperature history and every forecast row with sequence above 3, so the
        // hourly row is short; the first two week rows must still show a date.
        resolver.delete(WeatherProvider.TEMPERATURE_HISTORY_URI, null, null);
        resolver.delete(WeatherProvider.DISTRICT_FORECAST_URI, "sequence>?", new String[] {"3"});

        MainActivity main = startMain();

        ViewGroup week = (ViewGroup) main.findViewById(R.id.root_week_weather);
        assertFalse(TextUtils.isEmpty(text(week.getChildAt(0), R.id.date)));
        assertFalse(TextUtils.isEmpty(text(week.getChildAt(1), R.id.date)));
    }

    @Test
    public void updateDialogWithoutATitleOpens() throws Exception {
        MainActivity main = startMain();

        // A null title must not stop the dialog showing; executePendingTransactions runs the show
        // at once so getDialog returns the dialog.
        UpdateDialogFragment dialog = UpdateDialogFragment.newInstance(null, "file:///android_asset/whatsnew.html", 0);
        dialog.show(main.getSupportFragmentManager(), "update");
        main.getSupportFragmentManager().executePendingTransactions();

        assertTrue(dialog.getDialog().isShowing());
    }
}
