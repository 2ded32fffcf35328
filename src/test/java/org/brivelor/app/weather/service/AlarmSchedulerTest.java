/*
 * Checks the life of AlarmScheduler's repeating alarm, named by the HOURLY action. The alarm is
 * kept while the rain alarm or an auto-location widget needs it, and firing it queues a download
 * job or starts WeatherLocationService. A boot broadcast schedules it again. Robolectric's shadow
 * AlarmManager stands in for the system, so alarms are inspected, cancelled and fired by hand, and
 * the main looper is idled so receivers run. Each test first clears TestSupport's job enqueuers
 * and copies fresh databases.
 */
package org.brivelor.app.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.appwidget.CurrentOneWidgetProvider;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmSchedulerTest {
    private static final String HOURLY = "org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY";

    private Application app;
    private ShadowAlarmManager alarms;

    @Before
    public void copyDatabases() throws Exception {
        TestSupport.clearJobEnqueuers();
        app = RuntimeEnvironment.getApplication();
        TestSupport.copyDatabases(app);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    /**
     * Stores widget 7 with auto_location 1 in the widget table. That row alone keeps the alarm
     * alive and makes a fired alarm ask for a location.
     */
    private void addAutoLocationWidget() {
        ContentValues widget = new ContentValues();
        widget.put("widget_id", 7);
        widget.put("widget_type", 1);
        widget.put("auto_location", 1);
        app.getContentResolver().insert(WeatherProvider.APPWIDGET_URI, widget);
    }

    @Test
    public void alarmStaysWhileTheRainAlarmOrAWidgetWantsItAndGoesWhenNoneDoes() {
        AppPrefs.setRainAlarm(app, true);
        addAutoLocationWidget();
        // The alarm repeats every hour, with false as the last argument.
        AlarmScheduler.scheduleAlarm(app, HOURLY, DateUtils.HOUR_IN_MILLIS, false);
        assertEquals(1, alarms.getScheduledAlarms().size());

        // the notification is turned off (NotificationSettingsFragment)
        AlarmScheduler.cancelAlarmUnlessWidgetOrRainAlarm(app);
        AppPrefs.setRainAlarm(app, false);
        AlarmScheduler.cancelAlarmUnlessWidgetOrRainAlarm(app);
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Deleting widget 7 removes the last reason for the alarm, so it is cancelled and its
        // enabled state is cleared too.
        new CurrentOneWidgetProvider().onDeleted(app, new int[] { 7 });
        assertEquals(0, alarms.getScheduledAlarms().size());
        assertFalse(AlarmScheduler.isAlarmEnabled(app, HOURLY));
    }

    @Test
    public void firedAlarmStartsTheDownload() {
        AlarmScheduler.scheduleAlarm(app, HOURLY, DateUtils.HOUR_IN_MILLIS, false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The fired PendingIntent is delivered on the main looper, which must be idled before the
        // result is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The download is expected as a pending JobScheduler job with id 1010.
        assertNotNull(app.getSystemService(JobScheduler.class).getPendingJob(1010));
    }

    @Test
    public void firedAlarmWithAnAutoLocationWidgetAsksForTheLocation() {
        addAutoLocationWidget();
        AlarmScheduler.scheduleAlarm(app, HOURLY, DateUtils.HOUR_IN_MILLIS, false);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        // With an auto-location widget stored, the fired alarm starts WeatherLocationService with
        // loc_request_source set to 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeatherLocationService.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("loc_request_source", 0));
    }

    @Test
    public void bootSchedulesTheEnabledAlarmAgain() {
        // Boot handling is checked with the database already marked as initialized.
        AppPrefs.setDbInitialized(app, true);
        AlarmScheduler.scheduleAlarm(app, HOURLY, DateUtils.HOUR_IN_MILLIS, false);
        // a reboot drops the alarms but keeps the saved state
        app.getSystemService(AlarmManager.class).cancel(alarms.peekNextScheduledAlarm().operation);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        // The cancel above removed the alarm from AlarmManager, so only the saved enabled state
        // can bring it back after boot.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
