package org.brivelor.app.weather.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import org.brivelor.app.weather.ui.BaseAdActivity;
import org.brivelor.lib.ui.ReflectivePreferenceFragment;
import org.brivelor.weather.R;

/**
 * Hosts one preference screen: 0 notification settings, 1 widget on/off, 2 general (theme).
 */
public class SettingsActivity extends BaseAdActivity {

	public static void start(Context context, int screen) {
		Intent intent = new Intent(context, SettingsActivity.class);
		intent.putExtra("screen", screen);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		int screen = getIntent().getIntExtra("screen", 0);
		Fragment fragment;
		switch (screen) {
			case 0 :
				setTitle(R.string.title_notification_settings);
				fragment = new NotificationSettingsFragment();
				break;
			case 1 :
				setTitle(R.string.title_widget_control);
				fragment = new WidgetControlFragment();
				break;
			default :
				setTitle(R.string.title_general_settings);
				fragment = new GeneralSettingsFragment();
				break;
		}

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, fragment)
					.commit();
		}
	}

	/**
	 * The theme chosen here is read by each screen's onCreate, so it shows from the next screen on.
	 */
	public static class GeneralSettingsFragment extends ReflectivePreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.general_preference);
		}
	}
}
