/*
 * Shows hourly forecasts for one district across three days, as tabs over a ViewPager. The
 * launching Bundle supplies the title (loc_dist), the xpos and ypos values and the starting tab
 * (day_filter). xpos and ypos are used by WeatherTimeCache to date the tabs and are also passed to
 * each HourlyForecastFragment. loadDayLabels must run before setupPager, because it fills the
 * dayLabels array in place and the adapter keeps that same array for its tab titles.
 */
package org.brivelor.app.weather.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;

import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.cache.WeatherUtils;
import org.brivelor.weather.R;

public class HourlyWeatherNewActivity extends BaseAdActivity {
    private static final String TAG = "HourlyWeatherNewActivity";

    /**
     * Fallback tab titles, replaced in place by loadDayLabels when a district calendar is
     * available; the array must hold at least as many entries as the page count of 3.
     */
    private String[] dayLabels = new String[] { "오늘", "내일", "모레" };
    private String locationName;

    public static void start(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, HourlyWeatherNewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hourly_forecast_new);

        Bundle data = getIntent().getExtras();
        // Without extras there is nothing to show, so the screen closes and the rest of setup is
        // skipped.
        if (data == null) {
            onBackPressed();
            return;
        }

        onDatabaseReady();

        setupToolbar(data);

        loadDayLabels(data);
        setupPager(data);
    }

    @Override
    protected void onDatabaseReady() {
        super.onDatabaseReady();
    }

    void setupPager(Bundle data) {
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.day_tab);

        DayPagerAdapter pageAdapter = new DayPagerAdapter(getSupportFragmentManager(), dayLabels, 3, data);

        viewPager.setAdapter(pageAdapter);
        tabLayout.setupWithViewPager(viewPager);

        // getInt returns 0 when day_filter is absent, so the first tab is the default; a present
        // value must fall in 0..2.
        viewPager.setCurrentItem(data.getInt("day_filter"));
    }

    void setupToolbar(Bundle data) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        locationName = data.getString("loc_dist");
        setToolbarTitle(locationName);
    }

    private String[] loadDayLabels(Bundle data) {
        if (data == null) {
            return null;
        }

        String xpos = data.getString("xpos");
        String ypos = data.getString("ypos");

        Calendar calendar = WeatherTimeCache.getDistrictCalendar(this, xpos, ypos);
        // A null calendar keeps the fallback labels.
        if (calendar == null) {
            return dayLabels;
        }

        // Each pass labels one day and then moves the calendar forward one day, so index 0 is the
        // calendar's own date and 1 and 2 are the two days after it. The returned calendar object
        // itself ends up three days later.
        for (int i = 0 ; i < 3 ; i++) {
            CharSequence dateText;

            // The Korean locale adds a day suffix after the number; other locales show only the
            // month name and day. The weekday name then follows after a space.
            if (WeatherUtils.isKoreanLocale()) {
                dateText = DateFormat.format("MMMM d일", calendar.getTimeInMillis());
            } else {
                dateText = DateFormat.format("MMMM d", calendar.getTimeInMillis());
            }

            CharSequence dayName = DateFormat.format("EEEE", calendar.getTimeInMillis());

            dayLabels[i] = String.format("%s %s", dateText, dayName);
            calendar.add(Calendar.DATE, 1);
        }
        return dayLabels;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; the menu is only stored in the shared field.
        optionsMenu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public void setToolbarTitle(String locationName) {
        if (toolbar != null) {
            toolbar.setTitle(locationName);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Applies the location title again once creation has finished.
        setToolbarTitle(locationName);
    }

    /**
     * Each page is a HourlyForecastFragment for the same xpos and ypos, with the page position
     * used as the day index.
     */
    private class DayPagerAdapter extends FragmentStatePagerAdapter {
        String[] dayNames;
        int dayCount;

        String xPos;
        String yPos;

        /**
         * Holds the fragment created for each live position; entries are removed in destroyItem.
         */
        SparseArray<HourlyForecastFragment> fragmentCache = new SparseArray<>();

        DayPagerAdapter(FragmentManager fm, String[] dayNames, int dayCount, Bundle data) {
            super(fm);
            this.dayNames = dayNames;
            this.dayCount = dayCount;

            this.xPos = data.getString("xpos");
            this.yPos = data.getString("ypos");
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is built on every call; FragmentStatePagerAdapter calls this only
            // when it holds no fragment for the position.
            HourlyForecastFragment fragment = HourlyForecastFragment.newInstance(xPos, yPos, position);
            fragmentCache.put(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // position must be a valid index into dayNames, which has three entries for the three
            // pages.
            return dayNames[position];
        }

        @Override
        public int getCount() {
            return dayCount;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragmentCache.remove(position);
            super.destroyItem(container, position, object);
        }
    }
}
