/*
 * Lets the user switch individual widget types on or off. Each checkbox is keyed by a string
 * resource, maps to one widget provider class, and passes its new state to
 * WidgetHelper.setWidgetEnabled. Preferences are inflated in onCreate, and listeners are attached
 * in onActivityCreated only after widgetHelper exists, so onPreferenceChange never sees it null.
 * The same eight keys are read in setupPreferences and in onPreferenceChange, and the two lists
 * must stay in step.
 */
package org.brivelor.app.weather.ui.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.text.TextUtils;

import org.brivelor.app.weather.appwidget.CurrentAllWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentOneWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentShortWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentThreehourWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentTomorrowWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentTwoWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentWeekFiveWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentWeekWidgetProvider;
import org.brivelor.app.weather.appwidget.WidgetHelper;
import org.brivelor.lib.ui.ReflectivePreferenceFragment;
import org.brivelor.weather.R;

/**
 * Widget의 enable/disable control 을 하기 위한 fragment
 * 
 */
public class WidgetControlFragment extends ReflectivePreferenceFragment implements
		Preference.OnPreferenceChangeListener {

	/**
	 * Built from the host activity in onActivityCreated, before any listener is bound.
	 */
	private WidgetHelper widgetHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.widget_control_pref);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		widgetHelper = new WidgetHelper(getActivity());
		setupPreferences();
	}

	private void setupPreferences() {
		bindWidgetPreference(getString(R.string.key_show_widget_current_one));
		bindWidgetPreference(getString(R.string.key_show_widget_current_two));
		bindWidgetPreference(getString(R.string.key_show_widget_current_short));
		bindWidgetPreference(getString(R.string.key_show_widget_current_threehour));
		bindWidgetPreference(getString(R.string.key_show_widget_current_tomorrow));
		bindWidgetPreference(getString(R.string.key_show_widget_current_week));
		bindWidgetPreference(getString(R.string.key_show_widget_current_all));
		bindWidgetPreference(getString(R.string.key_show_widget_current_week_five));
	}

	/**
	 * An empty resource string, or a key absent from widget_control_pref, is skipped without error
	 * and leaves that widget type with no listener.
	 */
	private void bindWidgetPreference(String prefKey) {
		if (TextUtils.isEmpty(prefKey)) {
			return;
		}

		Preference pref = findPreference(prefKey);
		if (pref != null) {
			pref.setOnPreferenceChangeListener(this);
		}
	}

	/**
	 * Every key bound in setupPreferences needs a branch here. A key with no match leaves
	 * providerClass null when it reaches setWidgetEnabled. Returning true saves the new checked state.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Boolean isChecked = (Boolean) newValue;
		String key = preference.getKey();

		// Keys are re-read from resources on every change and compared with equals, so the mapping
		// follows whatever strings the resources hold.
		String onePrefKey = getString(R.string.key_show_widget_current_one);
		String twoPrefKey = getString(R.string.key_show_widget_current_two);
		String threehourPrefKey = getString(R.string.key_show_widget_current_threehour);
		String weekPrefKey = getString(R.string.key_show_widget_current_week);
		String allPrefKey = getString(R.string.key_show_widget_current_all);
		String weekFivePrefKey = getString(R.string.key_show_widget_current_week_five);
		String tomorrowPrefKey = getString(R.string.key_show_widget_current_tomorrow);
		String shortPrefKey = getString(R.string.key_show_widget_current_short);

		Class<?> providerClass = null;
		// Example: unchecking the week preference gives key equal to weekPrefKey, so providerClass
		// becomes CurrentWeekWidgetProvider.class and setWidgetEnabled receives it with false.
		if (onePrefKey.equals(key))
			providerClass = CurrentOneWidgetProvider.class;
		else if (twoPrefKey.equals(key))
			providerClass = CurrentTwoWidgetProvider.class;
		else if (threehourPrefKey.equals(key))
			providerClass = CurrentThreehourWidgetProvider.class;
		else if (weekPrefKey.equals(key))
			providerClass = CurrentWeekWidgetProvider.class;
		else if (allPrefKey.equals(key))
			providerClass = CurrentAllWidgetProvider.class;
		else if (weekFivePrefKey.equals(key))
			providerClass = CurrentWeekFiveWidgetProvider.class;
		else if (tomorrowPrefKey.equals(key))
			providerClass = CurrentTomorrowWidgetProvider.class;
		else if (shortPrefKey.equals(key))
			providerClass = CurrentShortWidgetProvider.class;

		widgetHelper.setWidgetEnabled(providerClass, isChecked);
		return true;
	}

}
