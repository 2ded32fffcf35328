package org.brivelor.app.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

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

    @Before
    public void copyDatabases() throws Exception {
        TestSupport.clearJobEnqueuers();
        app = RuntimeEnvironment.getApplication();
        TestSupport.copyDatabases(app);
    }

    @Test
    public void deviceLocationPinsNearestPlaceUpdatesAutoWidgetAndStartsDownload() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ContentValues widget = new ContentValues();
        widget.put("widget_id", 7);
        widget.put("widget_type", 1);
        widget.put("auto_location", 1);
        app.getContentResolver().insert(WeatherProvider.APPWIDGET_URI, widget);

        // an auto-location widget's refresh button, as WidgetHelper binds it
        PendingIntent.getForegroundService(app, 7, WeatherLocationService.buildRequestIntent(app, 2, false),
                PendingIntent.FLAG_CANCEL_CURRENT).send();
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(WeatherLocationService.class.getName(), request.getComponent().getClassName());
        Robolectric.buildService(WeatherLocationService.class, request).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(33.2470);
        location.setLongitude(126.5660);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(33.2470f, PreferenceManager.getDefaultSharedPreferences(app).getFloat("latitude", 0f), 1e-4f);
        assertEquals("정방동", WeatherDataAccess.getCurrentLocation(app.getContentResolver()).locDist);
        assertEquals("정방동", WeatherDataAccess.getWidgetById(app.getContentResolver(), 7).locDist);
        assertEquals(AllWeatherDownloadService.class.getName(), app.getSystemService(JobScheduler.class)
                .getPendingJob(1010).getService().getClassName());
    }

    @Test
    public void deniedPermissionPostsTheNoticeThatOpensAppSettings() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        WeatherLocationService.startLocationRequest(app, 1, false);
        Robolectric.buildService(WeatherLocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        Notification notice = null;
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (app.getString(R.string.title_permission_alarm).equals(posted.extras.getString(Notification.EXTRA_TITLE))) {
                notice = posted;
            }
        }
        assertNotNull(notice);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(notice.contentIntent).getSavedIntent().getAction());
    }
}
