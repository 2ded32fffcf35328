/*
 * Edits one widget's configuration. newInstance packs a WidgetConfig's colours, auto-location flag
 * and location text into arguments, and setupPreferences in onCreate restores them into fields and
 * preferences and attaches the listeners. The host reads the result back through applyTo,
 * isAutoLocation and hasLocation. Colour picks arrive in onActivityResult and change only the
 * fields, so they reach the config only when applyTo is called, while display toggles ask
 * WidgetUpdateService for an update at once. Turning auto-location on may first go through a
 * runtime permission request that onRequestPermissionsResult completes.
 */
package org.brivelor.app.weather.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateUtils;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.PermissionUtils;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.brivelor.app.weather.notification.WeatherNotifier;
import org.brivelor.app.weather.service.AlarmScheduler;
import org.brivelor.app.weather.service.WidgetUpdateService;
import org.brivelor.app.weather.ui.LocationActivity;
import org.brivelor.app.weather.ui.dialog.MessageDialogFragment;
import org.brivelor.lib.log.Logger;
import org.brivelor.lib.ui.ReflectivePreferenceFragment;
import org.brivelor.lib.ui.widget.SeekBarPreference;
import org.brivelor.weather.R;

/**
 * Widget 설정을 위한 fragment
 * 
 */
public class WidgetSettingsFragment extends ReflectivePreferenceFragment {
	private static final String logTag = "f";

	/**
	 * Working copies of the config values; this fragment never saves them itself and only hands
	 * them over in applyTo.
	 */
	private int textColor;
	private int backgroundColor;
	/**
	 * The listener and the permission callback write only 1 (follow the device location) or 0. Any
	 * other value from the arguments counts as off, because isAutoLocation tests for 1.
	 */
	private int autoLocation;

	/**
	 * Kept as fields so the permission callback, which runs outside setupPreferences, can update
	 * both.
	 */
	private Preference chooseLocationPref;
	private CheckBoxPreference autoLocationPref;

	/**
	 * The fragment must be created here, because setupPreferences reads these arguments in onCreate
	 * and fails without them. The summary is stored only when locProv is non-empty. It joins the three
	 * location fields with single spaces, and a null city or district prints as "null".
	 */
	public static WidgetSettingsFragment newInstance(WidgetConfig cfg) {
		Bundle args = new Bundle();
		args.putInt(ARG_TEXT_COLOR, cfg.fgColor);
		args.putInt(ARG_BACKGROUND_COLOR, cfg.bgColor);
		args.putInt(ARG_AUTO_LOCATION, cfg.autoLocation);
		if (!TextUtils.isEmpty(cfg.locProv)) {
			String summary = String.format("%s %s %s", cfg.locProv,
					cfg.locCity, cfg.locDist);
			args.putString(ARG_LOCATION_SUMMARY, summary);
		}

		WidgetSettingsFragment fragment = new WidgetSettingsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.widget_preference);
		setupPreferences();
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
	}

	private void setupPreferences() {
		// Every preference looked up here without a null check must be in widget_preference; only
		// widget_click is optional.
		autoLocationPref = (CheckBoxPreference) findPreference("auto_location");
		chooseLocationPref = findPreference("choose_location");
		Preference hidePref = findPreference(
				getString(R.string.key_hide_location_name));
		Preference dontDisplayCurrentPref = findPreference(
				getString(R.string.key_dont_display_currentweather));
		Preference showShadow = findPreference(
				getString(R.string.key_show_shadow));
		SeekBarPreference fontDiff = (SeekBarPreference) findPreference(
				getString(R.string.key_font_size_diff));

		// setup listener
		Preference settingPref = findPreference("location_setting");
		settingPref.setOnPreferenceClickListener(
	            new Preference.OnPreferenceClickListener() {
	                @Override
	                public boolean onPreferenceClick(
	                	Preference preference) {
	                    Intent intent = new Intent(
	                    		Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	                    startActivity(intent);
	                    return true;
	                }
	            });

		Preference textColorPref = findPreference("text_color");
		Preference bgColorPref = findPreference("background_color");
		findPreference("choose_location").
				setOnPreferenceClickListener(
			new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					LocationActivity.startForResult(getActivity(), true);
					return true;
				}
			});

		autoLocationPref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(
					Preference preference, Object newValue) {
				Logger.log(logTag, ""+ newValue);

				boolean isChecked = (Boolean) newValue;
				boolean hasPermission = PermissionUtils.hasPermission(
						getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION);

				// Without location permission, checking the box asks for it and returns false, so
				// the box stays unchecked until the grant callback checks it. Otherwise
				// autoLocation follows the box, and the manual chooser is enabled only while the
				// box is off.
				if (!hasPermission) {
					if (isChecked) {
						requestPermissions(
								new String[] {
										android.Manifest.permission.ACCESS_FINE_LOCATION
								},
								PERMISSIONS_REQUEST_LOCATION);
						return false;
					}
				}
				autoLocation = isChecked ? 1 : 0;
				chooseLocationPref.setEnabled(!isChecked);
				return true;
			}
		});

		Preference skinPref = findPreference("skin");
		skinPref.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						IconListActivity.launch(getActivity(), 1);
						return true;
					}
				});

		hidePref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Each display toggle starts a widget update right away, unlike the
						// colours, which wait for applyTo.
						WidgetUpdateService.startUpdate(getActivity(), false);
						return true;
					}
				});

		showShadow.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						WidgetUpdateService.startUpdate(getActivity(), false);
						return true;
					}
				});

		dontDisplayCurrentPref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						WidgetUpdateService.startUpdate(getActivity(), false);
						return true;
					}
				});

		textColorPref.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(getActivity(), ColorPickerActivity.class);
						intent.putExtra("color", textColor);
						startActivityForResult(intent, ACT_REQ_PICK_TEXTCOLOR);
						return true;
					}
				});

		bgColorPref.setOnPreferenceClickListener(
				new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent intent = new Intent(getActivity(), ColorPickerActivity.class);
						intent.putExtra("color", backgroundColor);
						startActivityForResult(intent, ACT_REQ_PICK_BGCOLOR);
						return true;
					}
				});

		// Arguments are applied after the listeners are set. setChecked does not call the change
		// listener, so the chooser has to be disabled here directly.
		textColor = getArguments().getInt(ARG_TEXT_COLOR);
		backgroundColor = getArguments().getInt(ARG_BACKGROUND_COLOR);
		autoLocation = getArguments().getInt(ARG_AUTO_LOCATION);
		if (autoLocation == 1) {
			autoLocationPref.setChecked(true);
			chooseLocationPref.setEnabled(false);
		}

		String summary = getArguments().getString(ARG_LOCATION_SUMMARY);
		if (!TextUtils.isEmpty(summary)) {
			// The saved location text is shown only for a manual location; with auto-location on,
			// the chooser keeps whatever summary it already had.
			if (autoLocation != 1) {
				setLocationSummary(summary);
			}
		}

		// Widgets are updated through the seek bar's confirm callback rather than through a change
		// listener.
		fontDiff.setConfirmListener(
				new SeekBarPreference.OnConfirmListener() {
					@Override
					public void onConfirm() {
						WidgetUpdateService.startUpdate(getActivity(), false);
					}
				});

		Preference pref = findPreference("widget_manual_update");
		pref.setOnPreferenceChangeListener(
				new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean isEnabled = (Boolean) newValue;
						if (isEnabled) {
							// Turning manual update on leaves it to AlarmScheduler to decide
							// whether the hourly alarm is cancelled.
							AlarmScheduler.cancelAlarmUnlessAutoNotifyOrRainAlarm(getActivity());
						} else {
							// Turning manual update off reschedules the hourly alarm only when at
							// least one widget of type 1 exists.
							int count = WeatherDataAccess.countWidgetsByType(
									getActivity().getContentResolver(), 1);
							if (count > 0) {
								AlarmScheduler.scheduleAlarm(getActivity(),
										"org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY", DateUtils.HOUR_IN_MILLIS, false);
							}
						}
						return true;
					}
				});

		pref = findPreference("widget_click");
		if (pref != null) {
			ListPreference listPref = (ListPreference) pref;
			// Entries and values are set here from arrays, replacing any that the XML gave.
			listPref.setEntries(R.array.widget_click_action);
			listPref.setEntryValues(R.array.widget_click_value);
			listPref.setOnPreferenceChangeListener(
					new Preference.OnPreferenceChangeListener() {
						@Override
						public boolean onPreferenceChange(Preference preference,
								Object newValue) {
							WidgetUpdateService.startUpdate(getActivity(), false);
							return true;
						}
					});
		}

		// On this screen the use_who_guideline switch refreshes only the notification, and only
		// while notifications are enabled.
		findPreference("use_who_guideline").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (AppPrefs.isNotificationEnabled(getActivity())) {
					WeatherNotifier.updateNotification(getActivity());
				}
				return true;
			}
		});
	}

	/**
	 * hasLocation treats a non-empty chooser summary as a chosen location, so this text also
	 * serves as that marker.
	 */
	public void setLocationSummary(String summary) {
		Preference pref = findPreference("choose_location");
		pref.setSummary(summary);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ACT_REQ_PICK_TEXTCOLOR) {
				// A missing colour extra falls back to the fixed value. Only the field changes
				// here, and nothing is updated until the host calls applyTo.
				int color = data.getIntExtra("color", 0xAAFFFFFF);
				textColor = color;
				Logger.log(logTag, String.format("Text Color is changed. 0x%08x", color));
			} else if (requestCode == ACT_REQ_PICK_BGCOLOR) {
				int color = data.getIntExtra("color", 0xAAFFFFFF);
				backgroundColor = color;
				Logger.log(logTag, String.format("Background Color is changed. 0x%08x", color));
			} else {
				Logger.log(logTag, "RESULT OK..but..");
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			Logger.log(logTag, "RESULT CANCELED");
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Writes only the colours and auto-location, leaving the location fields on cfg as they were;
	 * a null cfg is ignored.
	 */
	public void applyTo(WidgetConfig cfg) {
		if (cfg == null) {
			return;
		}

		cfg.fgColor = textColor;
		cfg.bgColor = backgroundColor;
		cfg.autoLocation = autoLocation;
	}

	public boolean isAutoLocation() {
		return (autoLocation == 1);
	}

	/**
	 * Example: with autoLocation 0 and a config whose locProv was empty, no summary argument
	 * exists, so this is true only if the chooser already had a summary.
	 */
	public boolean hasLocation() {
		return isAutoLocation() ||
				(!TextUtils.isEmpty(findPreference("choose_location").getSummary()));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		if (requestCode == PERMISSIONS_REQUEST_LOCATION) {
			// A grant repeats what the listener does for a checked box; setChecked stores the
			// value without calling the listener again.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				autoLocationPref.setChecked(true);
				autoLocation = 1;
				chooseLocationPref.setEnabled(false);

			} else {
				// shouldShowRequestPermissionRationale is false after the user has chosen not to
				// be asked again, so this dialog's OK opens the app settings. The other branch
				// shows the same message without that action.
				if (!shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
					MessageDialogFragment dialog = MessageDialogFragment.newInstance(
							getString(R.string.title_permission_alarm),
							getString(R.string.message_intro_location));
					dialog.setOnOkListener(new MessageDialogFragment.OnOkListener() {
						@Override
						public void onOk() {
							Activity activity = getActivity();
							PermissionUtils.openAppSettings(activity, activity.getPackageName());
						}
					});
					dialog.show(getFragmentManager(), DLG_TAG_LOCATION_PERMISSION);

				} else {
					MessageDialogFragment dialog = MessageDialogFragment.newInstance(
							R.string.title_permission_alarm, R.string.message_intro_location);
					dialog.show(getFragmentManager(), DLG_TAG_LOCATION_PERMISSION);
				}
			}
		}
	}

	/**
	 * Request codes that let onActivityResult tell text and background colour picks apart.
	 */
	private static final int ACT_REQ_PICK_TEXTCOLOR = 0xff01;
	private static final int ACT_REQ_PICK_BGCOLOR = 0xff02;

	/**
	 * Argument keys written by newInstance and read in setupPreferences.
	 */
	public static final String ARG_TEXT_COLOR = "text_color";
	public static final String ARG_BACKGROUND_COLOR = "background_color";
	public static final String ARG_AUTO_LOCATION = "auto_location";
	public static final String ARG_LOCATION_SUMMARY = "location_summary";

	/**
	 * Matched in onRequestPermissionsResult to the request made by the auto-location listener.
	 */
	private static final int PERMISSIONS_REQUEST_LOCATION = 303;
	private static final String DLG_TAG_LOCATION_PERMISSION = "location_permission_dialog";
 }
