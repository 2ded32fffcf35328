/*
 * Drives WeatherLocationService under Robolectric through four paths: a granted permission with a
 * simulated GPS reading, a denied permission, a last known location with no fresh reading, and a
 * failed play-services connection. Each test builds the service from the intent the app itself
 * started, calls startCommand, and idles the main looper so posted callbacks run before any
 * assertion. Outcomes are read back from default shared preferences, from the provider through
 * WeatherDataAccess, from the JobScheduler, from posted notifications, and from LOCATION_STATUS
 * broadcasts collected by statuses(). Place lookups resolve against the databases copied before
 * each test.
 */
package org.brivelor.app.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.weather.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private Application app;

    /**
     * Resets TestSupport's job enqueuer state and copies the app's databases into the fresh
     * Robolectric application; the coordinate-to-place lookups asserted below read those copied
     * rows.
     */
    @Before
    public void copyDatabases() throws Exception {
        TestSupport.clearJobEnqueuers();
        app = RuntimeEnvironment.getApplication();
        TestSupport.copyDatabases(app);
    }

    @Test
    public void deviceLocationPinsNearestPlaceUpdatesAutoWidgetAndStartsDownload() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A widget row with id 7 and auto_location 1; it is read back by id 7 at the end to check
        // that its locDist followed the device location.
        ContentValues widget = new ContentValues();
        widget.put("widget_id", 7);
        widget.put("widget_type", 1);
        widget.put("auto_location", 1);
        app.getContentResolver().insert(WeatherProvider.APPWIDGET_URI, widget);

        // an auto-location widget's refresh button, as WidgetHelper binds it
        PendingIntent.getForegroundService(app, 7, WeatherLocationService.buildRequestIntent(app, 2, false),
                PendingIntent.FLAG_CANCEL_CURRENT).send();
        // Sending the PendingIntent only records a started service on the shadow application, so
        // the intent is fetched and its component checked before the service is built by hand from
        // it.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(WeatherLocationService.class.getName(), request.getComponent().getClassName());
        // startCommand(0, 1) delivers the intent as start id 1, and the idle lets work the service
        // posted to the main thread run before a location is simulated.
        Robolectric.buildService(WeatherLocationService.class, request).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(33.2470);
        location.setLongitude(126.5660);
        location.setTime(System.currentTimeMillis());
        // simulateLocation hands the reading to listeners registered with the shadow
        // LocationManager; the next idle lets the service handle it and store its results.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();

        // Compared with a 1e-4 tolerance because the latitude is stored as a float, which does not
        // hold 33.2470 exactly.
        assertEquals(33.2470f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("latitude", 0f), 1e-4f);
        assertEquals("정방동", WeatherDataAccess.getCurrentLocation(app.getContentResolver()).locDist);
        assertEquals("정방동", WeatherDataAccess.getWidgetById(app.getContentResolver(), 7).locDist);
        // The pending job with id 1010 must run AllWeatherDownloadService, showing a weather
        // download was scheduled once the place was resolved.
        assertEquals(AllWeatherDownloadService.class.getName(), app.getSystemService(JobScheduler.class)
                .getPendingJob(1010).getService().getClassName());
    }

    @Test
    public void deniedPermissionPostsTheNoticeThatOpensAppSettings() {
        // Both fine and coarse location are denied, so the service has no location permission at
        // all.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        WeatherLocationService.startLocationRequest(app, 1, false);
        Robolectric.buildService(WeatherLocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        // Keeps the posted notification whose title equals title_permission_alarm; if several
        // match the last one wins, and if none does notice stays null and assertNotNull fails.
        Notification notice = null;
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (app.getString(R.string.title_permission_alarm).equals(posted.extras.getString(Notification.EXTRA_TITLE))) {
                notice = posted;
            }
        }
        assertNotNull(notice);
        // The notice's content intent must open the app details page in system settings, where the
        // permission can be granted.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(notice.contentIntent).getSavedIntent().getAction());
    }

    /** The LOCATION_STATUS values broadcast from now on. */
    private List<Integer> statuses() {
        // The receiver is registered on the application before the action under test, so only
        // statuses sent afterwards are collected, and a missing status extra is stored as -1. It
        // is never unregistered, and the list fills in place as broadcasts are delivered, so read
        // it only after idling the looper.
        final List<Integer> statuses = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                statuses.add(intent.getIntExtra("status", -1));
            }
        }, new IntentFilter("org.brivelor.app.weather.LOCATION_STATUS"));
        return statuses;
    }

    @Test
    public void withoutAFreshFixTheLastKnownPlaceEndsTheRequestAsASuccess() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A last known GPS location at the same coordinates as the first test, while no fresh
        // location is ever simulated.
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(33.2470);
        last.setLongitude(126.5660);
        last.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        List<Integer> statuses = statuses();

        WeatherLocationService.startLocationRequest(app, 1, false);
        Robolectric.buildService(WeatherLocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Advances the main looper clock by 31 seconds so delayed work the service posted runs,
        // including its handling of no fresh location arriving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        // Only the last status is checked, so earlier statuses may vary; it must be 1, and the
        // place must still resolve to 정방동 from the last known location.
        assertEquals(1, (int) statuses.get(statuses.size() - 1));
        assertEquals("정방동", WeatherDataAccess.getCurrentLocation(app.getContentResolver()).locDist);
    }

    @Test
    public void aFailedConnectionStopsTheService() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Built without an intent and never given startCommand, so only onCreate runs; statuses()
        // is called after the first idle, so broadcasts from startup are not collected.
        WeatherLocationService service = Robolectric.buildService(WeatherLocationService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> statuses = statuses();

        // The ConnectionResult is handed straight to the service's onConnectionFailed callback.
        service.onConnectionFailed(new ConnectionResult(8));
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one status, 2, must be broadcast, and the service must have stopped itself.
        assertEquals(Arrays.asList(2), statuses);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
