/*
 * Static accessors for the app's settings, spread over three SharedPreferences stores: the default
 * preferences for most options, a private "prefs" file holding the current-location flag, and a
 * private "check" file holding the last saved app version code. Several getters combine stored
 * flags with each other or with SDK checks, e.g. the rain-notification and notification-colour
 * decisions. clearAllPrefs wipes all three stores, which resets version tracking and the init_db
 * flag. The two static booleans are process-wide switches read by isBigStyle and by DbInitializer.
 */
package org.brivelor.app.weather.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.preference.PreferenceManager;

import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.lib.compat.SdkVersion;
import org.brivelor.lib.util.NumberParser;
import org.brivelor.weather.R;

public class AppPrefs {
    /**
     * Fixed at class load from the SDK level check; isBigStyle ANDs the stored choice with this
     * value.
     */
    public static boolean bigStyleAvailable = SdkVersion.isAtLeast16;
    /**
     * When false, DbInitializer skips checking the air database and treats it as valid.
     */
    public static boolean airEnabled = true;

    /**
     * Stored in the private "prefs" file under a key also named "prefs", apart from the default
     * preferences; a null context is ignored. commit writes synchronously.
     */
    public static void setCurrentLocationUsed(Context context, boolean enabled) {
        if (context == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("prefs", enabled);
        editor.commit();
    }

    /**
     * Returns false both for a null context and when the flag has never been written.
     */
    public static boolean isCurrentLocationUsed(Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return sp.getBoolean("prefs", false);
    }

    public static boolean isWidgetManualUpdate(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String key = context.getString(R.string.key_widget_manual_update);
        return sp.getBoolean(key, false);
    }

    public static boolean isDbInitialized(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("init_db", false);
    }

    public static void setDbInitialized(Context context, boolean isInitialized) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean("init_db", isInitialized).commit();
    }

    /**
     * Falls back to the white default icon style name when nothing is stored.
     */
    public static String getIconStyle(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString("icon_style", "기본 아이콘(흰색)");
    }

    public static void setStringPreference(Context context, String key, String value) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(key, value).commit();
    }

    /**
     * Any key that is missing yields the icon-style default string, whatever the key is for.
     */
    public static String getStringPreference(Context context, String key) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getString(key, "기본 아이콘(흰색)");
    }

    /**
     * Reads versionCode from the package manager; returns -1 if the package lookup fails.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = -1;
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException nnfe) {
            return -1;
        }
        return versionCode;
    }

    /**
     * Compares the version saved in "check" (0 when nothing is saved) with the running one, so a
     * fresh install or a cleared store reports a change unless the version code is 0; a lookup
     * failure (-1) also reports a change.
     */
    public static boolean isVersionChanged(Context context) {
        SharedPreferences sp = context.getSharedPreferences("check", Context.MODE_PRIVATE);
        int savedVersion = sp.getInt("version", 0);
        return savedVersion != getAppVersionCode(context);
    }

    /**
     * Records the running version so that isVersionChanged returns false until the app version
     * changes.
     */
    public static void saveAppVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("check", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("version", getAppVersionCode(context));
        editor.commit();
    }

    public static void setSavedVersion(Context context, int versionCode) {
        SharedPreferences sp = context.getSharedPreferences("check", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("version", versionCode);
        editor.commit();
    }

    public static int getSavedVersion(Context context) {
        SharedPreferences sp = context.getSharedPreferences("check", Context.MODE_PRIVATE);
        return sp.getInt("version", 0);
    }

    public static boolean isLocationNameHidden(Context context) {
        String key = context.getString(R.string.key_hide_location_name);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, false);
    }

    public static boolean isWindShown(Context context) {
        String key = context.getString(R.string.key_show_wind);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, false);
    }

    public static boolean isCurrentWeatherHidden(Context context) {
        String key = context.getString(R.string.key_dont_display_currentweather);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, false);
    }

    public static boolean isShadowShown(Context context) {
        String key = context.getString(R.string.key_show_shadow);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, false);
    }

    /**
     * Turns a stored percentage into a size offset: (value - 100) / 10, e.g. 120 gives 2.0, the
     * default 100 gives 0.0 and 85 gives -1.5.
     */
    public static float getFontSizeDiff(Context context) {
        String key = context.getString(R.string.key_font_size_diff);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int pctSz = sp.getInt(key, 100);
        int diff = pctSz - 100;
        return (float) diff / 10;
    }

    /**
     * Defaults to true, so the item counts as hidden until the user changes it.
     */
    public static boolean isLastHidden(Context context) {
        String key = context.getString(R.string.key_hide_last);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, true);
    }

    /**
     * The setting is stored as a string; it is parsed to an int, and any parse failure
     * (non-numeric text or null) leaves the code at 0.
     */
    public static int getWidgetClickAction(Context context) {
        String key = context.getString(R.string.key_widget_click);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String action = sp.getString(key, "0");
        int actionCode = 0;
        try {
            actionCode = Integer.parseInt(action);
        } catch (Exception e) {
        }
        return actionCode;
    }

    public static boolean isNotificationEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("enable_notification", false);
    }

    /**
     * Same string-to-int handling as getWidgetClickAction: unparsable values fall back to 0.
     */
    public static int getStatusIconType(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String iconType = sp.getString("status_icon_type", "0");
        int type = 0;
        try {
            type = Integer.parseInt(iconType);
        } catch (Exception e) {
        }
        return type;
    }

    /**
     * Both flags are always read, since & does not short-circuit; the result is true only when
     * notifications are on and manual-update notification is off.
     */
    public static boolean isAutoNotificationEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("enable_notification", false) &
                !sp.getBoolean("manual_updt_notification", false);
    }

    /**
     * True only when notifications are on, the current location is used, and either updates are
     * automatic or the rain alarm is set. E.g. enabled, location used, manual on, rain alarm on
     * gives true; the same with the rain alarm off gives false.
     */
    public static boolean isRainNotificationActive(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean notificationEnabled = sp.getBoolean("enable_notification", false) & isCurrentLocationUsed(context);
        boolean manualUpdtNotification = sp.getBoolean("manual_updt_notification", false);
        // 비 내렸을 때 알림?
        boolean rainAlarm = isRainAlarmEnabled(context);

        return notificationEnabled & (!manualUpdtNotification | rainAlarm);
    }

    public static boolean isManualUpdateNotification(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("manual_updt_notification", false);
    }

    public static boolean isDefaultIcon(Context context) {
        String key = "default_icon";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, true);
    }

    public static boolean isTitleHidden(Context context) {
        String key = "hide_title_notification";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, false);
    }

    public static boolean isBigStyle(Context context) {
        String key = "use_big_style";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean bigStyle = sp.getBoolean(key, false);

        // Big style applies only while bigStyleAvailable is true, whatever the stored choice.
        return bigStyleAvailable && bigStyle;
    }

    /**
     * Defaults to black when no colour has been stored.
     */
    public static int getNotificationTextColor(Context context) {
        String key = "notification_text_color";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getInt(key, Color.BLACK);
    }

    /**
     * Also sets notification_text_color_set, which isNotificationTextColorUsed reads to know the
     * user picked a colour.
     */
    public static void setNotificationTextColor(Context context, int color) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        String key = "notification_text_color";
        editor.putInt(key, color);
        editor.putBoolean("notification_text_color_set", true);
        editor.commit();
    }

    /**
     * Only the stored string "0", or no value at all, counts as the default icon type.
     */
    public static boolean isDefaultIconType(Context context) {
        String key = "default_icon_type";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String iconType = sp.getString(key, "0");
        return "0".equals(iconType);
    }

    public static boolean isNotificationTextColorUsed(Context context) {
        String key = "notification_text_color_set";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean colorSet = sp.getBoolean(key, false);
        // Reduces to colorSet || isAtLeast21: a chosen colour is always used, and without one the
        // colour applies only on SDK 21 and up.
        return (!colorSet && SdkVersion.isAtLeast21) || colorSet;
    }

    public static boolean isWeekWeatherUsed(Context context) {
        String key = "use_week_weather";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, false);
    }

    /**
     * Passing -1 stores the current time instead; getLastAlarmTime returns -1 when nothing has
     * been stored.
     */
    public static void setLastAlarmTime(Context context, long timeMillis) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("last_alarm_time", timeMillis == -1 ? System.currentTimeMillis() : timeMillis);
        editor.commit();
    }

    public static long getLastAlarmTime(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getLong("last_alarm_time", -1);
    }

    /**
     * Coordinates are narrowed to float before storing, so only about seven significant digits are
     * kept.
     */
    public static void saveLocation(Context context, double latitude, double longitude) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat("latitude", (float) latitude);
        editor.putFloat("longitude", (float) longitude);
        editor.commit();
    }

    /**
     * Defaults to true, so the last location is used until turned off.
     */
    public static boolean isLastLocationUsed(Context context) {
        String key = "use_lastlocation";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(key, true);
    }

    /**
     * The theme is stored as a string with default "7", and 7 is also passed as the fallback to
     * the parser.
     */
    public static int getThemeType(Context context) {
        String key = "theme_type";
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String themeTypeString = sp.getString(key, "7");

        return NumberParser.parseOrDefault(themeTypeString, 7);
    }

    public static boolean isNotificationIconHidden(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("hide_notification_icon", false);
    }

    /**
     * True only when widgets are not in manual-update mode and WeatherDataAccess counts at least
     * one widget of type 1.
     */
    public static boolean hasWidgetData(Context context) {
        boolean manualWidgetUpdt = AppPrefs.isWidgetManualUpdate(context);
        int widgetCount = WeatherDataAccess.countWidgetsByType(context.getContentResolver(), 1);
        return (!manualWidgetUpdt) && widgetCount > 0;
    }

    public static void setLocationAgree(Context context, boolean agree) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("location_agree", agree);
        editor.commit();
    }

    public static boolean isPlayServiceEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("playservice", false);
    }

    public static void setPlayService(Context context, boolean isEnabled) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("playservice", isEnabled);
        editor.commit();
    }

    public static void setRainAlarm(Context context, boolean flag) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("rain_alarm", flag);
        editor.commit();
    }

    public static boolean isRainAlarmEnabled(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("rain_alarm", false);
    }

    /**
     * Clears the default store and the "prefs" and "check" files, so the init_db flag, the
     * current-location flag and the saved version are all reset.
     */
    public static void clearAllPrefs(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        if (sp != null) {
            sp.edit().clear().commit();
        }
        sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().clear().commit();
        }
        sp = context.getSharedPreferences("check", Context.MODE_PRIVATE);
        if (sp != null) {
            sp.edit().clear().commit();
        }
    }

    /**
     * Defaults to true, so ozone details show until turned off.
     */
    public static boolean isOzoneInfoShown(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("show_ozone_info", true);
    }

    /**
     * 분석툴 사용 동의
     */
    public static boolean isAnalyticsAgreed(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true when the user has never answered.
        return sp.getBoolean("agree_analytics", true);
    }

    public static void setAnalyticsAgreed(Context context, boolean checked) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Uses apply rather than commit, so the write reaches disk in the background.
        sp.edit().putBoolean("agree_analytics", checked).apply();
    }

    public static boolean isGalaxyNotification(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("galaxy_notification", false);
    }

    /**
     * WHO 지침 상향값 설정값 사용
     */
    public static boolean isWhoGuidelineUsed(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("use_who_guideline", false);
    }

    public static int getOneLayerNotificationType(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Stored as a string with default "1"; 1 is also the parser fallback.
        String type = sp.getString("one_layer_notification_type", "1");

        return NumberParser.parseOrDefault(type, 1);
    }
}
