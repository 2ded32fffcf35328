/*
 * Checks that HourlyWeatherNewActivity, opened on day 1 of a stored district forecast, selects
 * that day's page and lists only that day's hours. Four forecast rows at grid 60,127 are bulk
 * inserted, one on day 0 and three on day 1, and the launch bundle carries the same grid, a
 * district name and day_filter 1. A polling loop waits for the page whose arguments carry
 * day_filter 1 to create its view and receive a cursor, because pages load asynchronously.
 */
package org.brivelor.app.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.weather.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HourlyWeatherNewActivityTest {

    @Before
    public void copyDatabases() throws Exception {
        TestSupport.copyDatabases(RuntimeEnvironment.getApplication());
    }

    /**
     * One forecast row at grid 60,127; sequence, day, report hour and temperature vary, while sky,
     * rain, wind and humidity are fixed, with wind speed 3 and direction 남서풍.
     */
    private static ContentValues hour(int sequence, int day, int hour, String temp) {
        ContentValues values = new ContentValues();
        values.put("xpos", "60");
        values.put("ypos", "127");
        values.put("sequence", sequence);
        values.put("day", day);
        values.put("repo_hour", hour);
        values.put("cur_temp", temp);
        values.put("sky_stat", "1");
        values.put("rain_stat", "0");
        values.put("rain_prob", "20");
        values.put("rain_amnt", "0");
        values.put("wind_speed", "3");
        values.put("wind_desc_kor", "남서풍");
        values.put("humidity", "60");
        return values;
    }

    @Test
    public void chosenDayShowsItsHourlyRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Day 0 at 21h, then day 1 at 0h, 3h and 15h, so the day 1 page must show exactly three
        // rows.
        context.getContentResolver().bulkInsert(WeatherProvider.DISTRICT_FORECAST_URI, new ContentValues[] {
                hour(1, 0, 21, "18"), hour(2, 1, 0, "15"), hour(3, 1, 3, "14"), hour(4, 1, 15, "23")});

        // as MainActivity.onWeatherSelected does with the bundle of the tapped day
        Bundle bundle = new Bundle();
        bundle.putString("xpos", "60");
        bundle.putString("ypos", "127");
        bundle.putString("loc_dist", "사직동");
        bundle.putInt("day_filter", 1);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HourlyWeatherNewActivity.start(host, bundle);
        HourlyWeatherNewActivity activity = Robolectric.buildActivity(HourlyWeatherNewActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        ListView list = null;
        // Stops once a list with a cursor is found or after 500 rounds, rescanning every fragment
        // each round because pager pages may be created at any point.
        for (int i = 0; i < 500 && (list == null || ((CursorAdapter) list.getAdapter()).getCursor() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // Only the day 1 page with a created view counts; the other pages live in the same
                // fragment manager.
                if (fragment.getArguments().getInt("day_filter") == 1 && fragment.getView() != null) {
                    list = (ListView) fragment.getView().findViewById(R.id.listview);
                }
            }
        }

        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // Three day tabs, with the pager on item 1 to match day_filter 1.
        assertEquals(3, ((TabLayout) activity.findViewById(R.id.day_tab)).getTabCount());
        assertEquals("사직동", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the 15h row: shown as 오후 and " 3 시", temperature 23 with a degree sign,
        // and wind text starting 남서풍3.0, the speed 3 formatted with one decimal.
        View last = list.getAdapter().getView(2, null, list);
        assertEquals("오후", ((TextView) last.findViewById(R.id.ampm)).getText().toString());
        assertEquals(" 3 시", ((TextView) last.findViewById(R.id.hour)).getText().toString());
        assertEquals("23\u00B0", ((TextView) last.findViewById(R.id.temp)).getText().toString());
        assertTrue(((TextView) last.findViewById(R.id.wind)).getText().toString().startsWith("남서풍3.0"));
    }
}
