package org.brivelor.app.weather.ui;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.brivelor.weather.R;

/**
 * Common base of the app's toolbar screens. Subclasses set the toolbar and the options menu
 * themselves and call onDatabaseReady once their layout is in place.
 */
public class BaseAdActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected Menu optionsMenu;

    protected void onDatabaseReady() {
    }

    /**
     * Shows a progress view in place of the refresh action while a download runs.
     */
    protected void setRefreshing(boolean refresh) {
        MenuItem item = optionsMenu == null ? null : optionsMenu.findItem(R.id.action_refresh);
        if (item != null) {
            if (refresh)
                MenuItemCompat.setActionView(item, R.layout.actionbar_progress);
            else
                MenuItemCompat.setActionView(item, (View) null);
        }
    }
}
