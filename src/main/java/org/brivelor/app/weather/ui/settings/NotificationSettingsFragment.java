/*
 * Builds the notification settings screen from an XML preference resource and connects each
 * preference to the notifier, the alarm scheduler or the colour and icon pickers. Setup runs in
 * onActivityCreated, after onCreate has inflated the preferences, so notificationManager is set
 * before any listener can call cancelNotification. Most listeners do not refresh the notification
 * themselves. Instead they queue a message on messageHandler, which re-posts the notification only
 * while AppPrefs reports it enabled. Picker results return through onActivityResult, which stores
 * a picked text colour and queues the same refresh.
 */
package org.brivelor.app.weather.ui.settings;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.text.format.DateUtils;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.notification.WeatherNotifier;
import org.brivelor.app.weather.service.AlarmScheduler;
import org.brivelor.app.weather.service.WidgetUpdateService;
import org.brivelor.lib.log.Logger;
import org.brivelor.lib.ui.ReflectivePreferenceFragment;
import org.brivelor.weather.R;

/**
 * Fragment of enabling notification setting
 * 
 */
public class NotificationSettingsFragment extends ReflectivePreferenceFragment {
	private static final String logTag = "c";

	/**
	 * Fetched in onActivityCreated and used by cancelNotification, so it is null until then.
	 */
	private NotificationManager notificationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.notification_preference);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		notificationManager = (NotificationManager) getActivity().getSystemService(
				Context.NOTIFICATION_SERVICE);
		setupPreferences();
	}

	private void setupPreferences() {
		// Every key looked up here without a null check must exist in notification_preference, or
		// setup throws a NullPointerException. Only use_dust_notification, hide_notification_icon
		// and notification_setting are checked.
		Preference preference = findPreference("enable_notification");
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isEnabled = (Boolean) newValue;
				if (isEnabled) {
					int displayMode = WeatherNotifier.resolveDisplayMode(getActivity());
					// With no favourite location the switch is still saved as on, because the
					// listener returns true, but no notification or alarm is started.
					if (displayMode == WeatherNotifier.NO_FAVORITE_MODE) {
						Logger.log(logTag, "Favorite location is not set..");
					} else {
						enableNotification(getActivity(), displayMode);
					}
				} else {
					cancelNotification(getActivity());
				}
				return true;
			}
		});

		preference = findPreference("manual_updt_notification");
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isEnabled = (Boolean) newValue;
				if (isEnabled) {
					// Turning manual updates on drops the alarm. Turning them off reschedules it
					// with a one-hour interval, whether or not the notification itself is enabled.
					AlarmScheduler.cancelAlarmUnlessWidgetOrRainAlarm(getActivity());
				} else {
					AlarmScheduler.scheduleAlarm(getActivity(), "org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY", DateUtils.HOUR_IN_MILLIS,
							false);
				}
				return true;
			}
		});
		
		preference = findPreference("status_icon_type");
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Logger.log(logTag, "Icon type changed.......");
				// A change listener runs before the preference stores its new value, so the
				// refresh is queued rather than run here. The message time of 1000 ms uptime has
				// already passed, so the handler runs it on the next turn of the main looper,
				// after the value is saved.
				messageHandler.sendEmptyMessageAtTime(1000, 1000L);
				return true;
			}
		});
		
		preference = findPreference("default_icon");
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				messageHandler.sendEmptyMessageAtTime(1000, 1000L);
				return true;
			}
		});
		
		preference = findPreference("hide_title_notification");
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				messageHandler.sendEmptyMessageAtTime(1000, 1000L);
				return true;
			}
		});

		Preference useBigStyle = findPreference("use_big_style");
		useBigStyle.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				messageHandler.sendEmptyMessageAtTime(1000, 1000L);
				return true;
			}
		});

		preference = findPreference("notification_text_color");
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Logger.log(logTag, "Change text color");
				android.support.v4.app.FragmentActivity activity = getActivity();
				// The picker opens on the saved custom colour, or on black when no custom colour
				// is in use. The pick comes back in onActivityResult under ACT_REQ_PICK_TEXTCOLOR.
				int color = AppPrefs.isNotificationTextColorUsed(activity) ? AppPrefs.getNotificationTextColor(activity) : Color.BLACK;
				Intent intent = new Intent(getActivity(), ColorPickerActivity.class);
				intent.putExtra("color", color);
				startActivityForResult(intent, ACT_REQ_PICK_TEXTCOLOR);
				return true;
			}
		});
		
		preference = findPreference("one_layer_notification_type");
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				messageHandler.sendEmptyMessageAtTime(1000, 1000L);
				return true;
			}
		});
		
		preference = findPreference("use_week_weather");
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				messageHandler.sendEmptyMessageAtTime(1000, 1000L);
				return true;
			}
		});
		
		preference = findPreference("use_dust_notification");
		if (preference != null) {
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					messageHandler.sendEmptyMessageAtTime(1000, 1000L);
					return true;
				}
			});
		}
		
		preference = findPreference("hide_notification_icon");
		if (preference != null) {
			preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// Hiding the icon removes the current notification and hands the alarm to
					// cancelNotification. The queued refresh then re-posts only if AppPrefs still
					// reports notifications enabled.
					boolean isIconHidden = (Boolean) newValue;
					if (isIconHidden) {
						cancelNotification(getActivity());
					}

					messageHandler.sendEmptyMessageAtTime(1000, 1000L);
					return true;
				}
			});	
		}
		
		preference = findPreference("default_icon_type");
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				messageHandler.sendEmptyMessageAtTime(1000, 1000L);
				return true;
			}
		});
		
		preference = findPreference("skin");
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				IconListActivity.launchForResult(getActivity(), NotificationSettingsFragment.this, 2);
				return true;
			}
		});

		// This second listener on default_icon replaces the one set earlier, so it is the one that
		// runs. It enables the skin picker only while the default icon is off, and it queues a
		// refresh.
		preference = findPreference("default_icon");
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				boolean isChecked = (Boolean) newValue;
				findPreference("skin").setEnabled(!isChecked);
				messageHandler.sendEmptyMessageAtTime(1000, 1000L);
				return true;
			}
		});
		// The listener fires only on changes, so the skin picker's enabled state is also set once
		// here from the stored value. default_icon must be a CheckBoxPreference for this cast to
		// succeed.
		CheckBoxPreference checkPref = (CheckBoxPreference) preference;
		findPreference("skin").setEnabled(!checkPref.isChecked());

		// Without big notification styles, disable the 'useBigStyle' value.
		if (!AppPrefs.bigStyleAvailable) {
			useBigStyle.setEnabled(false);
		}

		preference = findPreference("use_who_guideline");
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				messageHandler.sendEmptyMessageAtTime(1000, 1000L);
				WidgetUpdateService.startUpdate(getActivity(), false);
				return true;
			}
		});
		
		// This preference is optional, and returning early skips nothing because it is the last
		// one set up.
		preference = findPreference("notification_setting");
		if (preference == null) {
			return;
		}
		preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Opens the system settings for the notification channel passed as "Weather".
				WeatherNotifier.openChannelSettings(getContext(), "Weather");
				return true;
			}
		});
		
	}

	/**
	 * The hourly alarm is scheduled only when manual updates are off, and then the notification is
	 * posted straight away.
	 */
	protected void enableNotification(Context context, int mode) {
		if (!AppPrefs.isManualUpdateNotification(context)) {
			// The hourly alarm is skipped when the user updates manually.
			AlarmScheduler.scheduleAlarm(context, "org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY", DateUtils.HOUR_IN_MILLIS, false);
		}
		WeatherNotifier.updateNotification(context);
	}

	/**
	 * Removes the notification by its fixed id through the manager fetched in onActivityCreated,
	 * then leaves it to AlarmScheduler to decide whether the alarm is cancelled.
	 */
	protected void cancelNotification(Context context) {
		notificationManager.cancel(3834);
		AlarmScheduler.cancelAlarmUnlessWidgetOrRainAlarm(context);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ACT_REQ_PICK_TEXTCOLOR) {
				// If the picker returns no colour extra, the fixed fallback value is stored
				// instead.
				int color = data.getIntExtra("color", 0xAAFFFFFF);
				Logger.log(logTag, String.format("Text Color is changed. 0x%08x", color));
				AppPrefs.setNotificationTextColor(getActivity(), color);
				messageHandler.sendEmptyMessageAtTime(1000, 1000L);
			} else if (requestCode == 65296) {
				messageHandler.sendEmptyMessageAtTime(1000, 1000L);
			}
		}
	}

	/**
	 * Bound to the thread that constructs the fragment, so refreshes run there. Each send queues
	 * its own message and they are not merged, so three quick changes cause three refreshes.
	 * Exceptions from a refresh are printed and swallowed so they never leave handleMessage.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (AppPrefs.isNotificationEnabled(getActivity())) {
					WeatherNotifier.updateNotification(getActivity());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Request code that onActivityResult matches to recognise a text colour pick.
	 */
	private static final int ACT_REQ_PICK_TEXTCOLOR = 0xff01;
}
