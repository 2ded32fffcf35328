/*
 * Follows RainAlarmNotifier.showRainSummary through a daily cycle. Two favorites are stored, only
 * one of them gets an hourly forecast row with rain, and the posted notices are counted through
 * Robolectric's shadow NotificationManager. A second call after cancelling must post nothing,
 * because the times of the last notices are kept under rain_ keys in the times.log preferences.
 * The test then moves those times back to the 31st of an earlier month and expects the notices
 * again.
 */
package org.brivelor.app.weather.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Locale;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.model.ForecastDetail;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class RainAlarmNotifierTest {

    private static void addFavorite(ContentResolver resolver, String dist, String x, String y) {
        WeatherDataAccess.insertLocation(resolver, TestSupport.seoulFavorite(dist, x, y).toContentValues(false));
    }

    @Test
    public void rainInAFavoritesForecastIsNoticedOnceADay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.copyDatabases(app);
        ContentResolver resolver = app.getContentResolver();
        addFavorite(resolver, "사직동", "60", "127");
        addFavorite(resolver, "삼청동", "61", "128");
        // A forecast row for day 1, hour 15, with rain status 1 and 70 percent. The text check
        // below expects a notice to begin with the day and hour this row names.
        ForecastDetail rain = new ForecastDetail();
        rain.sequence = "9";
        rain.day = "1";
        rain.hour = "15";
        rain.rainStatus = "1";
        rain.rainProb = "70";
        ContentValues row = rain.toContentValues();
        row.put("xpos", "60");
        row.put("ypos", "127");
        // The rain is stored only for grid 60/127, so the favorite at 61/128 has no rain and gets
        // no notice of its own.
        WeatherDataAccess.replaceHourlyForLocation(resolver, new ContentValues[] { row }, "60", "127");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notices = shadowOf(manager);
        RainAlarmNotifier.showRainSummary(app);

        // the rainy favorite's notice and the group's summary
        assertEquals(2, notices.size());
        boolean found = false;
        for (Notification notice : notices.getAllNotifications()) {
            CharSequence text = notice.extras.getCharSequence(Notification.EXTRA_TEXT);
            found |= text != null && text.toString().startsWith("내일 15시");
        }
        assertTrue(found);

        manager.cancelAll();
        // Called again on the same day, the method must post nothing, since the rain_ times saved
        // by the first call are today's.
        RainAlarmNotifier.showRainSummary(app);
        assertEquals(0, notices.size());

        // a notice last shown on a month's 31st is shown again on a day of a later month
        Calendar shown = Calendar.getInstance(Locale.KOREA);
        int today = shown.get(Calendar.DAY_OF_MONTH);
        // Steps back one month at a time until it reaches a month that has a 31st, so setting day
        // 31 below never rolls over into the next month.
        do {
            shown.add(Calendar.MONTH, -1);
        } while (shown.getActualMaximum(Calendar.DAY_OF_MONTH) < 31);
        // If today is the 31st, day 30 is used. This keeps the stored day of the month different
        // from today's, so the old time can only count as earlier through its month.
        shown.set(Calendar.DAY_OF_MONTH, today == 31 ? 30 : 31);
        SharedPreferences times = app.getSharedPreferences("times.log", Context.MODE_PRIVATE);
        // Every rain_ key is rewritten with commit, so the next call reads the backdated time at
        // once.
        for (String key : times.getAll().keySet()) {
            if (key.startsWith("rain_")) times.edit().putLong(key, shown.getTimeInMillis()).commit();
        }
        RainAlarmNotifier.showRainSummary(app);
        assertEquals(2, notices.size());
    }
}
