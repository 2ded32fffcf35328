package org.brivelor.app.weather.ui;

import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.ThemeHelper;
import org.brivelor.weather.R;

/**
 * Common base of the app's toolbar screens. It applies the chosen theme; subclasses set the toolbar
 * and the options menu themselves and call onDatabaseReady once their layout is in place.
 */
public class BaseAdActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected Menu optionsMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ThemeHelper.applyTheme(this, AppPrefs.getThemeType(this));
        super.onCreate(savedInstanceState);
    }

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
                MenuItemCompat.setActionView(item, null);
        }
    }
}
