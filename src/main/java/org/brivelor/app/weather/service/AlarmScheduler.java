/*
 * Schedules and cancels a repeating hourly weather alarm through AlarmManager, keyed by an action
 * string. scheduleAlarm gets a randomized target time from computeAlarmTime and moves it one hour
 * later if it lies within 30 minutes of the last alarm time stored in AppPrefs. It then registers
 * the broadcast built by createAlarmIntent and records the alarm as set in the alarm_pref
 * preferences. The cancel helpers rebuild the same PendingIntent to remove the alarm and record it
 * as unset, and isAlarmEnabled reads that flag back.
 */
package org.brivelor.app.weather.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.log.Logger;

/**
 * Suppresses the lint warning raised by the String.format calls below, which pass no Locale.
 */
@SuppressLint("DefaultLocale")
public final class AlarmScheduler {
	private static final String TAG = "a";

    /**
     * Order matters: the target is computed first, then compared with the stored last alarm time,
     * then registered, and the set flag is saved last; interval goes straight to setRepeating as
     * the repeat period in milliseconds.
     */
    public static void scheduleAlarm(Context context, String action, long interval, boolean immediateWakeUp) {
        Logger.log(TAG, "Setting Alarm Notify");

        // The locale sets only calendar conventions; the time zone is the device default, so the
        // current time comes from the system clock.
        Calendar calendar = Calendar.getInstance(Locale.KOREA);
        long millis = computeAlarmTime(calendar.getTimeInMillis(), action, immediateWakeUp);

        PendingIntent pendingIntent = createAlarmIntent(context, action);
        long lastAlarmTime = AppPrefs.getLastAlarmTime(context);
        long timeDiff = millis - lastAlarmTime;
        if ( LogSettings.verbose) {
            Logger.log(TAG, "First Alarm Time : " + formatTime(millis));
            Logger.log(TAG, "Log   Alarm Time : " + formatTime(lastAlarmTime));
            Logger.log(TAG, "Diff  Alarm Time : " + timeDiff / DateUtils.MINUTE_IN_MILLIS + " minutes");
        }

        // 1800000 ms is 30 minutes, and any smaller difference shifts the first fire by one hour,
        // including a negative one when the stored time is later; for example, a last alarm at
        // 10:41 and a target of 10:44 differ by 3 minutes, so the first fire becomes 11:44.
        if ( timeDiff < 1800000 ) {
            millis += DateUtils.HOUR_IN_MILLIS;
            if ( LogSettings.verbose) {
                Logger.log(TAG, "Too adjacent alarm. so add 1 hour interval.");
                Logger.log(TAG, "Renew Alarm Time : " + formatTime(millis));
            }
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake a sleeping device; interval is the repeat period in milliseconds.
        alarmManager.setRepeating( AlarmManager.RTC, millis, interval, pendingIntent);
        // The flag is written only after setRepeating returns, with the action string as its key.
        saveAlarmState(context, action, true);
    }

    /**
     * Private; it is reached only through the three conditional cancel helpers below, each of
     * which passes the hourly action.
     */
    private static void cancelAlarm(Context context, String action) {
        Logger.log(TAG, "remove Alarm Notify");
        PendingIntent pendingIntent = createAlarmIntent(context, action);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        saveAlarmState(context, action, false);
    }

    /**
     * Only the hourly notify action gets an intent aimed at AlarmReceiver that carries that
     * action; FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's
     * extras rather than creating a second one.
     */
    private static PendingIntent createAlarmIntent(Context context, String action) {
        Intent intent = null;
        if ( "org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY".equals(action)) {
            intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY");
        }
        // Request code 0 and the same intent let cancelAlarm match this PendingIntent.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    // Picks a random time between minute 40 and 45 of the current hour, or of the next hour if already past it
    private static long computeAlarmTime(long timeMillis, String action, boolean immediateWakeUp) {
        // Works in a fresh calendar set to timeMillis, and only the hourly action lets the result
        // roll into the next hour.
        Calendar calendar = Calendar.getInstance(Locale.KOREA);
        calendar.setTimeInMillis(timeMillis);

        if ( LogSettings.verbose) {
            String currentTime = String.format("%04d %02d %02d %02d:%02d:%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar. get( Calendar.DAY_OF_MONTH ),
                    calendar. get( Calendar.HOUR_OF_DAY ),
                    calendar. get( Calendar.MINUTE ),
                    calendar. get( Calendar.SECOND ));
            Logger.log(TAG, "\tCurrent Time >>> " + currentTime);
        }

        // Seeding from the clock gives a different draw on each call; nextInt(6) yields 0 to 5, so
        // the minute falls between 40 and 45 inclusive.
        Random rand = new Random(System.currentTimeMillis());
        int currentMinute = calendar.get(Calendar.MINUTE);
        int rangeMin = 40;
        int minute = rangeMin + rand.nextInt(6);
        // Milliseconds are zeroed and seconds drawn from 0 to 59, so the target lands on a whole
        // second.
        calendar. set( Calendar.MILLISECOND, 0 );
        calendar.set(Calendar.SECOND, rand.nextInt( 60 ));
        calendar. set( Calendar.MINUTE, minute );
        // Equal minutes count as before and keep the target in this hour; for example, at 10:42 a
        // drawn minute of 41 gives before false and a target of 11:41, while a draw of 44 keeps
        // 10:44.
        boolean before = currentMinute <= minute;
        Logger.log(TAG, currentMinute + ":" + minute + ":" + before);

        if ( action.equals("org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY")) {
            if ( !before ) {
                // Adding an hour carries across midnight, so a 23:50 start yields a target at
                // 00:4x on the next date.
                calendar.add(Calendar.HOUR, 1);
            }
        }

        if ( LogSettings.verbose) {
            String result = String.format("\tTarget  Time >>> %04d %02d %02d %02d:%02d:%02d",
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar. get( Calendar.DAY_OF_MONTH ),
                    calendar. get( Calendar.HOUR_OF_DAY ),
                    calendar. get( Calendar.MINUTE ),
                    calendar. get( Calendar.SECOND ));
            Logger.log(TAG, result);
        }
        long millis = calendar.getTimeInMillis();
        Logger.log(TAG, "Result millis : " + millis);

        return millis;
    }

    /**
     * Writes to the same private store that isAlarmEnabled reads, with the action string as the
     * key.
     */
    private static void saveAlarmState(Context context, String action, boolean isSet) {
        // apply() writes in the background.
        SharedPreferences.Editor editor = context.getSharedPreferences("alarm_pref", Context.MODE_PRIVATE).edit();
        editor.putBoolean(action, isSet);
        editor.apply();
    }

    /**
     * Package-private; returns false for any name that was never saved.
     */
    static boolean isAlarmEnabled(Context context, String alarmName) {
        SharedPreferences prefs = context.getSharedPreferences("alarm_pref", Context.MODE_PRIVATE);
        return prefs.getBoolean(alarmName, false);
    }

    /**
     * Checks only widget data and the auto-notification setting, so the hourly alarm stays
     * registered while either one is on.
     */
    public static void cancelAlarmUnlessWidgetOrAutoNotify(Context context) {
        Logger.logCall(TAG);
        boolean hasWidgetData = AppPrefs.hasWidgetData(context);
        boolean autoAlarm = AppPrefs.isAutoNotificationEnabled(context);
        if ( hasWidgetData == false && autoAlarm == false) {
            cancelAlarm(context, "org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY");
        }
    }

    /**
     * Checks only widget data and the rain alarm setting; if either is on, nothing is cancelled.
     */
    public static void cancelAlarmUnlessWidgetOrRainAlarm(Context context) {
        Logger.logCall(TAG);
        boolean hasWidgetData = AppPrefs.hasWidgetData(context);
        boolean rainAlarm = AppPrefs.isRainAlarmEnabled( context );
        if ( hasWidgetData == false && rainAlarm == false) {
            cancelAlarm(context, "org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY");
        }
    }

    /**
     * Checks only the auto-notification and rain alarm settings; widget data plays no part here.
     */
    public static void cancelAlarmUnlessAutoNotifyOrRainAlarm(Context context) {
        Logger.logCall(TAG);
        boolean autoAlarm = AppPrefs.isAutoNotificationEnabled(context);
        boolean rainAlarm = AppPrefs.isRainAlarmEnabled( context );
        if ( autoAlarm == false && rainAlarm == false) {
            cancelAlarm(context, "org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY");
        }
    }

    /**
     * Calendar.MONTH is zero-based, so January prints as 00; the result appears only in verbose
     * log lines.
     */
    private static String formatTime( long timeMillis ) {
        Calendar calendar = Calendar.getInstance(Locale.KOREA);
        calendar.setTimeInMillis(timeMillis);
        return String.format("%04d %02d %02d %02d:%02d:%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar. get( Calendar.DAY_OF_MONTH ),
                calendar. get( Calendar.HOUR_OF_DAY ),
                calendar. get( Calendar.MINUTE ),
                calendar. get( Calendar.SECOND ));

    }
}
