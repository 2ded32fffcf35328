/*
 * Receives broadcasts for the hourly alarm, boot completion, package additions and this app's own
 * replacement, and routes each to a handler. The boot and self-replacement handlers re-arm the
 * hourly alarm through AlarmScheduler only when the database is initialized and valid and the
 * alarm is enabled. They then refresh the notification if notifications are enabled. The alarm
 * handler resets the last alarm time, then starts either a location request or a weather download.
 * The package-added handler only checks the saved app version, and only when the added package is
 * this one.
 */
package org.brivelor.app.weather.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.Log;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.DbInitializer;
import org.brivelor.app.weather.cache.WeatherUtils;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.notification.WeatherNotifier;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.log.Logger;

public class AlarmReceiver extends BroadcastReceiver {
    protected static final String TAG = AlarmReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean forceUpdate = intent.getBooleanExtra("force_update", false);
        Log.e(TAG, "\n\n\\n\n>>>>>>>>>>>>>>>>>>Action : " + action + "\n\n\n");

        boolean pkgUpdated = "android.intent.action.PACKAGE_REPLACED".equals(action);
        Logger.log(TAG, ">>>>>>>>>>>>>>>>>>>>.. pkgUpdated : " + pkgUpdated);

        // Actions are matched exactly; any other action is only logged.
        if ("org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY".equals(action)) {
            handleAlarmUpdate(context);
        } else if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
            handleBootCompleted(context);
        } else if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
            boolean pkgReplacing = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
            Logger.log(TAG, "\n\n\\n\n>>>>>>>>>>>>>>>>>>Package added : " + pkgReplacing + "\n\n\n");
            handlePackageAdded(context, intent);
        } else if ("android.intent.action.MY_PACKAGE_REPLACED".equals(action)) {
            Logger.log(TAG, "\n\n\\n\n>>>>>>>>>>>>>>>>>>Package replaced\n\n\n");
            handlePackageReplaced(context, intent);
        }
    }

    /**
     * The data of a package-added broadcast is a package: URI, so getSchemeSpecificPart yields the
     * bare package name; broadcasts for other packages are ignored.
     */
    private void handlePackageAdded(Context context, Intent intent) {
        if (context == null) return;

        final String packageName = context.getPackageName();
        final String dataString = intent.getData().getSchemeSpecificPart();

        if (packageName.equals(dataString)) {
            if (AppConfig.debug) Log.e(TAG, ">>>>>>>>>>>> Package added message.");

            if (WeatherUtils.isSavedVersionOld(context)) {
                WeatherUtils.resetIfSavedVersionOld(context);
            }
        }
    }

    private void handlePackageReplaced(Context context, Intent intent) {
        if (context == null) return;

        Logger.log(TAG, "Package replaced message");

        if (AppConfig.debug) Log.e(TAG, ">>>>>>>>> Package replace message");

        // All three conditions must hold, so an install without an initialized and valid weather
        // database does not get the hourly alarm re-armed.
        if (AppPrefs.isDbInitialized(context) && DbInitializer.isWeatherDbValid(context)
                && AlarmScheduler.isAlarmEnabled(context, "org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY")) {
            // The final argument is false here, unlike the true passed after boot.
            AlarmScheduler.scheduleAlarm(context, "org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY",
                    DateUtils.HOUR_IN_MILLIS, false);
        }
        if (AppPrefs.isNotificationEnabled(context)) {
            if (AppConfig.debug) Log.e(TAG, "Request Weather notification update");
            WeatherNotifier.updateNotification(context);
        }
    }

    private void handleBootCompleted(Context context) {
        Logger.log(TAG, "Boot completed message");

        if (AppPrefs.isDbInitialized(context) && DbInitializer.isWeatherDbValid(context)
                && AlarmScheduler.isAlarmEnabled(context, "org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY")) {
            AlarmScheduler.scheduleAlarm(context, "org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY",
                    DateUtils.HOUR_IN_MILLIS, true);
        }
        if (AppPrefs.isNotificationEnabled(context)) {
            if (AppConfig.debug) Log.e(TAG, "Request Weather notification update");
            // Unlike the package-replaced path, notification errors after boot are caught, so an
            // exception there cannot escape onReceive during startup.
            try {
                WeatherNotifier.updateNotification(context);
            } catch (Exception e) {
                if (AppConfig.debug) e.printStackTrace();
            }
        }
    }

    private void handleAlarmUpdate(Context context) {
        Logger.log(TAG, "Alarm update message");
        // The last alarm time is reset to -1 before the work is chosen, and the verbose log reads
        // it back to confirm the stored value.
        AppPrefs.setLastAlarmTime(context, -1L);

        if (LogSettings.verbose)
            Logger.log(TAG, "Stored issue alarm time : " + AppPrefs.getLastAlarmTime(context));

        // The non-short-circuit | queries hasAutoLocationWidget even when rain notification is
        // already active; a location request runs if either condition is true, otherwise the
        // download is enqueued unforced.
        if (AppPrefs.isRainNotificationActive(context)
                | WeatherDataAccess.hasAutoLocationWidget(context.getContentResolver())) {
            Logger.log(TAG, "Alarm request auto location....");
            // AppConfig.useWeatherLocationService selects which of two services performs the
            // location request; both receive the same arguments, 1 and false.
            if (AppConfig.useWeatherLocationService)
                WeatherLocationService.startLocationRequest(context, 1, false);
            else
                LocationRequestService.requestLocation(context, 1, false);
        } else {
            Logger.log(TAG, "Alarm request download weather....");
            AllWeatherDownloadService.enqueueAll(context, false);
        }
    }
}
