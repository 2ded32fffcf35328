/*
 * Lets the user pick or manage favourite locations, optionally in a widget mode passed on to
 * FavoriteLocationFragment, and returns the outcome to the caller. The result defaults to
 * RESULT_CANCELED, so leaving with back reports a cancel. Choosing a location returns RESULT_OK
 * with its id, and onSelectionDone returns RESULT_OK with no data. Adding a location pushes
 * LocationSearchFragment onto the back stack above the favourites list.
 */
package org.brivelor.app.weather.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import org.brivelor.weather.R;

public class LocationActivity extends BaseAdActivity
    implements FavoriteLocationFragment.OnFavoriteLocationInteractionListener {

    private boolean widgetMode;

    /**
     * Callers expecting a result match on request code 2001; start launches without asking for a
     * result.
     */
    public static void startForResult(Activity activity, boolean widgetMode) {
        Intent intent = new Intent(activity, LocationActivity.class);
        intent.putExtra("widget_mode", widgetMode);
        activity.startActivityForResult(intent, 2001);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LocationActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        Intent intent = getIntent();
        widgetMode = intent.getBooleanExtra("widget_mode", false);

        // Set first so that any exit other than the two selection callbacks reports a cancel.
        setResult(RESULT_CANCELED);

        onDatabaseReady();
    }

    @Override
    protected void onDatabaseReady() {
        super.onDatabaseReady();

        // After a recreation the restored fragments (and the search screen's back-stack entry) stay.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, FavoriteLocationFragment.newInstance(widgetMode))
                    .commit();
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setSubtitleTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Small);
        setTitle(R.string.favorite_location);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onAddLocationRequested() {
        // add together with addToBackStack keeps the favourites list underneath, so back returns
        // to it instead of closing the screen.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.content_frame, new LocationSearchFragment())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onLocationSelected(long id) {
        Intent data = new Intent();
        // The caller reads the chosen location from the id extra.
        data.putExtra("id", id);

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onSelectionDone() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Home and the toolbar navigation listener both go through onBackPressed, so up closes
            // an open search page before it leaves the screen.
            case android.R.id.home:
                onBackPressed();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
