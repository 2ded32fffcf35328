/*
 * Drives the weather notification end to end. setUp stores a default favorite for grid 60/127 and
 * turns notifications on with status_icon_type "1". postAfterRestart writes one current-weather
 * row for that grid, sends ACTION_BOOT_COMPLETED, runs the main looper and fetches the
 * notification posted under id 3834. The tests then read the temperature from the applied content
 * view or from the title, and check which drawable is used as the small icon.
 */
package org.brivelor.app.weather.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.weather.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weather notification of the default favourite, posted after a restart (AlarmReceiver) with
 * the temperature shown as the status bar icon.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherNotifierTest {

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        TestSupport.copyDatabases(app);
        ContentValues favorite = new ContentValues();
        favorite.put("loc_prov", "서울특별시");
        favorite.put("loc_city", "종로구");
        favorite.put("loc_dist", "사직동");
        favorite.put("xpos", "60");
        favorite.put("ypos", "127");
        // def_loc 1 makes this the favorite whose weather the notification shows.
        favorite.put("def_loc", 1);
        resolver.insert(WeatherProvider.FAVORITE_URI, favorite);
        // Both preferences are written with commit, so they are in place before any broadcast is
        // handled.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("enable_notification", true).putString("status_icon_type", "1").commit();
    }

    private Notification postAfterRestart(String temperature) {
        ContentValues sky = new ContentValues();
        sky.put("xpos", "60");
        sky.put("ypos", "127");
        sky.put("sequence", "1");
        // Only the temperature varies between tests; the sky, rain and wind fields stay fixed.
        sky.put("cur_temp", temperature);
        sky.put("sky_stat", "1");
        sky.put("rain_stat", "0");
        sky.put("wind_speed", "2.5");
        sky.put("wind_desc_kor", "남서");
        resolver.bulkInsert(WeatherProvider.DISTRICT_CURRENT_URI, new ContentValues[] {sky});

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The boot broadcast is delivered on the main looper, so the looper must be idled before
        // the notification exists.
        shadowOf(app.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3834);
    }

    @Test
    public void storedTemperatureIsShownAndDrawnAsTheStatusIcon() {
        Notification notification = postAfterRestart("23.4");

        // The custom content view is applied into a throwaway FrameLayout so that its temp
        // TextView can be read.
        TextView temp = notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.temp);
        assertEquals("23°", temp.getText().toString());
        // 23.4 is shown rounded down as 23° and selects ic_stat_23 as the small icon.
        assertEquals(R.drawable.ic_stat_23, notification.getSmallIcon().getResId());
        assertEquals("Weather", notification.getChannelId());
    }

    @Test
    public void belowZeroTheTextStyleTakesTheMinusIcon() {
        // one_layer_notification_type "0" gives the text-title layout checked below in place of
        // the content view.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("one_layer_notification_type", "0").commit();

        Notification notification = postAfterRestart("-5.2");

        // In this layout the title keeps the decimal, -5.2, followed by the wind direction, the
        // wind speed and the district. The icon is ic_stat_5_minus, the minus variant for 5.
        assertEquals("-5.2°  남서 2.5 ㎧  (사직동)", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.ic_stat_5_minus, notification.getSmallIcon().getResId());
    }
}
