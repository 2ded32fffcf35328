/*
 * Checks that AirMapActivity shows stored dust maps in its two WebViews and that its refresh
 * action schedules the map download job, first requesting storage permission when it is missing.
 * open() launches the activity from the intent AirMapActivity.start builds on a plain host
 * activity, and write() seeds the JSON and image files the activity reads. Pending jobs are looked
 * up in the JobScheduler by MAP_JOB_ID.
 */
package org.brivelor.app.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.weather.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AirMapActivityTest {

    /**
     * Job id the refresh action is expected to schedule; both tests look it up with getPendingJob.
     */
    private static final int MAP_JOB_ID = 1011;

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the directory when needed and writes the text as UTF-8, replacing any existing file
     * of that name.
     */
    private static void write(String dir, String name, String text) throws Exception {
        new File(dir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /** Started as WeatherFragment does from the air panel. */
    private AirMapActivity open() throws Exception {
        // Enqueuer state is reset so a job queued elsewhere cannot satisfy the asserts, and the
        // idle lets setup work posted by the activity finish before its views are read.
        TestSupport.clearJobEnqueuers();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AirMapActivity.start(host);
        AirMapActivity activity = Robolectric.buildActivity(AirMapActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private JobScheduler jobs() {
        return (JobScheduler) app.getSystemService(Application.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void storedMapsAreShownAndRefreshStartsTheMapDownload() throws Exception {
        // what AirInfoDownloadService leaves behind after a map download
        write(app.getFilesDir().getAbsolutePath(), "dust_image.json",
                "{\"PM10\":{\"animation\":\"a\",\"img\":[]},\"PM25\":{\"animation\":\"b\",\"img\":[]},"
                        + "\"publish_date\":\"2024061017\"}");
        String mapDir = WeatherIcons.getMapDirPath(app);
        write(mapDir, "pm10.gif", "GIF89a");
        write(mapDir, "pm25.gif", "GIF89a");
        // Granting storage before opening makes refresh schedule the download directly instead of
        // requesting permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AirMapActivity activity = open();
        WebView pm10 = (WebView) activity.findViewById(R.id.pm10);
        WebView pm25 = (WebView) activity.findViewById(R.id.pm25);
        assertEquals(View.VISIBLE, pm10.getVisibility());
        assertEquals("file://" + mapDir + "pm10.gif", shadowOf(pm10).getLastLoadedUrl());
        assertEquals("file://" + mapDir + "pm25.gif", shadowOf(pm25).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        assertNotNull(jobs().getPendingJob(MAP_JOB_ID));

        // the service reports that it started: the refresh action turns into a progress view
        app.sendBroadcast(new Intent("org.brivelor.app.weather.DOWNLOAD_AIR_INFO_MAP").putExtra("status", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(MenuItemCompat.getActionView(activity.optionsMenu.findItem(R.id.action_refresh)));
    }

    @Test
    public void refreshWithoutStoragePermissionAsksForItFirst() throws Exception {
        AirMapActivity activity = open();
        // no map stored yet: the views keep their state and nothing is loaded
        assertNull(shadowOf((WebView) activity.findViewById(R.id.pm10)).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // Without the permission, refresh requests it with request code 1234 and schedules nothing
        // yet.
        assertEquals(1234, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(jobs().getPendingJob(MAP_JOB_ID));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted on the shadow application so its state agrees with the granted
        // result delivered for the same request code; the activity then schedules the job it held
        // back.
        activity.onRequestPermissionsResult(1234, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(jobs().getPendingJob(MAP_JOB_ID));
    }
}
