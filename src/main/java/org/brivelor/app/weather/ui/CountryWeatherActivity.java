/*
 * Hosts the country-wide weather list and the province pages opened on top of it, keeping the
 * toolbar title and the refresh item in step with the page showing. Choosing a province adds a
 * ProvinceWeatherFragment on the back stack, sets the province as title and hides refresh. Going
 * back restores the fixed country title and shows refresh again. The refresh item enqueues
 * CountryWeatherDownloadService, and while the activity is resumed a receiver follows the
 * broadcast status to show a progress view and update the date subtitle.
 */
package org.brivelor.app.weather.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.service.CountryWeatherDownloadService;
import org.brivelor.weather.R;

public class CountryWeatherActivity extends BaseAdActivity
        implements CountryWeatherFragment.CountryWeatherListener {
    /**
     * Inside onReceive, the parameter with the same name hides this field, which is why the
     * receiver writes CountryWeatherActivity.this.context.
     */
    private Context context = this;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, CountryWeatherActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_country);

        onDatabaseReady();
    }

    @Override
    protected void onDatabaseReady() {
        // After a recreation the restored fragments (and a province page's back-stack entry) stay.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new CountryWeatherFragment())
                    .commit();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitleTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);

        // Set after setSupportActionBar, so this listener handles the navigation icon: it resets
        // the title and then goes back as the back key would.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setToolbarText("전국날씨", WeatherTimeCache.getCountryDateLabel(context));
                onBackPressed();
            }
        });

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onProvinceSelected(String province) {
        // add rather than replace keeps the country fragment underneath, and addToBackStack lets
        // back remove only the province page.
        setToolbarText(province, WeatherTimeCache.getCountryDateLabel(this));
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, ProvinceWeatherFragment.newInstance(province))
                .addToBackStack(null)
                .commit();
        // Hidden while a province page is showing; onBackPressed shows it again.
        setRefreshVisible(false);
    }

    private void setRefreshVisible(boolean visible) {
        // Does nothing until onCreateOptionsMenu has stored the menu.
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.action_refresh);
            if (item != null)
                item.setVisible(visible);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (intentFilter == null)
            intentFilter = new IntentFilter("org.brivelor.app.weather.DOWNLOAD_COUNTRY_STATUS");

        registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(downloadReceiver);
        super.onPause();
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String action = intent.getAction();
            // A missing status defaults to 2, which falls to the default case and removes the
            // progress view.
            int status = intent.getIntExtra("status", 2);

            // status 0: download running
            if ("org.brivelor.app.weather.DOWNLOAD_COUNTRY_STATUS".equals(action)) {
                switch (status) {
                    case 0:
                        setRefreshing(true);
                        break;

                    default:
                        setRefreshing(false);
                        break;
                }
            }

            // The country title is shown again only while no province page is open.
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                setToolbarText("전국날씨", WeatherTimeCache.getCountryDateLabel(CountryWeatherActivity.this.context));
            }
        }
    };
    /**
     * Created on the first onResume and reused; each registration is matched by the unregister in
     * onPause.
     */
    private IntentFilter intentFilter = null;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.country, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_refresh:
                // Only starts the download; the progress view appears when a status 0 broadcast
                // arrives.
                CountryWeatherDownloadService.enqueueCountries(this, true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    public void setToolbarText(String title, String subtitle) {
        if (toolbar != null) {
            toolbar.setTitle(title);
            toolbar.setSubtitle(subtitle);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sets the starting title once creation and any state restore have finished.
        setToolbarText("전국날씨", WeatherTimeCache.getCountryDateLabel(this));
    }

    @Override
    public void onBackPressed() {
        // Reset before super, which pops an open province page or, with an empty back stack,
        // finishes the activity.
        setToolbarText("전국날씨", WeatherTimeCache.getCountryDateLabel(this));
        setRefreshVisible(true);
        super.onBackPressed();
    }
}
