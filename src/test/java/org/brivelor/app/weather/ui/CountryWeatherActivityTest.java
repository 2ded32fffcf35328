/*
 * Tests CountryWeatherActivity's two-level list: a country table built from stored city records,
 * and a province page opened by tapping a row. City rows are inserted through WeatherDataAccess
 * before launch, and waitUntil polls while the lists' cursors load, since rows appear only after a
 * cursor arrives. shownList always reads the fragment currently in content_frame, so it returns a
 * different ListView once the province page replaces the country page.
 */
package org.brivelor.app.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.weather.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CountryWeatherActivityTest {

    @Before
    public void copyDatabases() throws Exception {
        TestSupport.copyDatabases(RuntimeEnvironment.getApplication());
    }

    /**
     * One stored city row; icon, rain and description are fixed, and only code, name and
     * temperature vary.
     */
    private static ContentValues city(String code, String name, String temp) {
        ContentValues values = new ContentValues();
        values.put("code", code);
        values.put("city", name);
        values.put("icon", "01");
        values.put("rain", "0.0");
        values.put("temp", temp);
        values.put("desc", "맑음");
        return values;
    }

    private static ListView shownList(CountryWeatherActivity activity) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Null while no fragment is on top or its view is not created yet, which loaded() treats
        // as not ready.
        return top == null || top.getView() == null ? null : (ListView) top.getView().findViewById(R.id.listview);
    }

    /**
     * Up to 500 rounds, each advancing the main looper 10 ms and sleeping 5 ms so loaders on
     * background threads get real time; the final assert fails if the condition never held.
     */
    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(condition.call());
    }

    /**
     * Ready only when the adapter holds a cursor and exactly the expected number of rows.
     */
    private static boolean loaded(ListView list, int rows) {
        return list != null && ((CursorAdapter) list.getAdapter()).getCursor() != null
                && list.getAdapter().getCount() == rows;
    }

    @Test
    public void countryTableListsCitiesAndAProvinceOpensItsCities() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // rows as CountryWeatherDownloadService stores them
        WeatherDataAccess.insertCityRecords(context.getContentResolver(), new ContentValues[] {
                city("108", "서울", "21.5"), city("101", "춘천", "18.0"), city("104", "북강릉", "19.2")});

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CountryWeatherActivity.start(host);
        ActivityController<CountryWeatherActivity> controller = Robolectric.buildActivity(
                CountryWeatherActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        final CountryWeatherActivity activity = controller.get();
        waitUntil(() -> loaded(shownList(activity), 3));

        // ordered by city: 북강릉 (강원도), 서울, 춘천
        ListView country = shownList(activity);
        // Position 1 is 서울 in that order; its stored 21.5 is shown with a degree sign appended.
        TextView temp = (TextView) country.getAdapter().getView(1, null, country).findViewById(R.id.temp);
        assertEquals("21.5\u00B0", temp.getText().toString());
        // Tapping position 0, 북강릉, opens the page of its province 강원도.
        country.performItemClick(country.getAdapter().getView(0, null, country), 0, country.getItemIdAtPosition(0));

        // The list must be a different instance as well as hold two rows, so the old country list
        // cannot satisfy the wait.
        waitUntil(() -> shownList(activity) != country && loaded(shownList(activity), 2));
        assertEquals("강원도", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        ListView province = shownList(activity);
        // The province page lists two cities, with 춘천 at position 1.
        TextView name = (TextView) province.getAdapter().getView(1, null, province).findViewById(R.id.city);
        assertEquals("춘천", name.getText().toString());

        // a rotation keeps the province page on top
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame)
                instanceof ProvinceWeatherFragment);
    }
}
