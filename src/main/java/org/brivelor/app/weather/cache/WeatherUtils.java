/*
 * Static helpers for the weather app. They cover Korean hour and date labels, rounding of
 * temperature strings, forecast base-time keys in yyyyMMddHH form, a feels-like temperature,
 * location text, a stored-version reset, and small intent and colour helpers. The three formatters
 * are static fields shared by all callers. The date helpers take the current time from a Calendar
 * built with the Korean locale in the default time zone. Parse failures in the label and rounding
 * helpers fall back to "--", 0 or an empty string instead of throwing.
 */
package org.brivelor.app.weather.cache;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.service.AlarmScheduler;

@SuppressLint("DefaultLocale")
public class WeatherUtils {
    private static SimpleDateFormat hourKeyFormat = new SimpleDateFormat("yyyyMMddHH", Locale.KOREA);
    private static SimpleDateFormat dayFormat = new SimpleDateFormat("MM월 dd일", Locale.KOREA);
    private static SimpleDateFormat dayEveningFormat = new SimpleDateFormat("MM월 dd일 18시", Locale.KOREA);

    /**
     * Turns a 0–24 hour string into "오전" or "오후" plus H:00. "13" gives "오후 1:00", "12" gives "오후
     * 12:00", and both "24" and "0" give "오전 0:00". Null or non-numeric input gives "--".
     */
    public static String toAmPmHourLabel(String hour) {
        String result;
        try {
            int hh = Integer.valueOf(hour);
            String ampmLabel = "오전";
            if (hh >= 12 && hh != 24) {
                ampmLabel = "오후";
            }
            int labelHour = hh;
            if (labelHour == 24) {
                labelHour = 0;
            } else if (labelHour >= 13) {
                labelHour -= 12;
            }
            result = String.format("%s %d:00", ampmLabel, labelHour);
        } catch (NumberFormatException | NullPointerException e) {
            if (AppConfig.debug)
                e.printStackTrace();
            result = "--";
        }
        return result;
    }

    /**
     * Like toAmPmHourLabel but with a "시" suffix, and 24 maps to 12: "24" gives "오전 12시", "0"
     * gives "오전 0시" and "15" gives "오후 3시".
     */
    public static String toAmPmHourKorean(String time) {
        String result;
        try {
            int hh = Integer.valueOf(time);
            String ampmLabel = "오전";
            if (hh >= 12 && hh != 24) {
                ampmLabel = "오후";
            }
            int labelHour = hh;
            if (labelHour == 24) {
                labelHour = 12;
            } else if (labelHour >= 13) {
                labelHour -= 12;
            }
            result = String.format("%s %d시", ampmLabel, labelHour);
        } catch (NumberFormatException | NullPointerException e) {
            if (AppConfig.debug)
                e.printStackTrace();
            result = "--";
        }
        return result;
    }

    public static void scheduleHourlyAlarm(Context context) {
        AlarmScheduler.scheduleAlarm(context, "org.brivelor.app.weather.ALARM_01_HOUR_NOTIFY", DateUtils.HOUR_IN_MILLIS, false);
    }

    /**
     * Rounds half away from zero before the cast truncates toward zero. "2.5" becomes 3.0 and then
     * 3, "-2.5" becomes -3.0 and then -3, and "-2.4" becomes -2.9 and then -2. Null or unparseable
     * text gives 0.
     */
    public static int parseRoundedInt(String temp) {
        int intVal;
        try {
            double rawVal = Double.parseDouble(temp);
            if (rawVal < 0) {
                rawVal -= 0.5;
            } else {
                rawVal += 0.5;
            }
            intVal = (int) rawVal;
        } catch (Exception e) {
            intVal = 0;
            if (AppConfig.debug)
                e.printStackTrace();
        }
        return intVal;
    }

    /**
     * The same rounding for a float: 1.5f gives 2 and -1.5f gives -2.
     */
    public static int roundFloatToInt(float value) {
        float result;
        if (value < 0) {
            result = (float) (value - 0.5);
        } else {
            result = (float) (value + 0.5);
        }

        return (int) result;
    }

    public static String spaceAfterCity(String location) {
        if (TextUtils.isEmpty(location)) {
            return location;
        }

        // Only when the text ends in "구" and contains "시" is a space inserted after every "시":
        // "AB시CD구" becomes "AB시 CD구".
        if (location.endsWith("구") && location.contains("시")) {
            return location.replace("시", "시 ");
        }

        return location;
    }

    /**
     * The parts are joined with single spaces, and a null part prints as "null".
     */
    public static String formatLocationLine(String city, String district, String legal) {
        return String.format("%s %s %s", city, spaceAfterCity(district), legal);
    }

    public static boolean isKoreanLocale() {
        Locale keyLocale = Locale.getDefault();
        // Only ko_KR or a bare ko locale match. Korean with any other region matches neither.
        return Locale.KOREA.equals(keyLocale) || Locale.KOREAN.equals(keyLocale);
    }

    /**
     * 저장된 버전이 3000 미만이면 캐시 데이터와 설정을 삭제하고 버전을 3000으로 저장
     */
    public static void resetIfSavedVersionOld(Context context) {
        if (WeatherUtils.isSavedVersionOld(context)) {
            WeatherTimeCache.clearAll(context);
            // Preferences are cleared before the version is written, so the new version survives
            // the clear and the reset runs only once.
            AppPrefs.clearAllPrefs(context);
            AppPrefs.setSavedVersion(context, 3000);
        }
    }

    public static boolean isSavedVersionOld(Context context) {
        return AppPrefs.getSavedVersion(context) < 3000;
    }

    public static String calcFeelsLike(String temp, String windSpeed) {
        if (TextUtils.isEmpty(temp) || TextUtils.isEmpty(windSpeed)) {
            return "";
        }
        String windChill = null;
        try {
            double tempVal = Double.parseDouble(temp);
            double windSpeedPerSecond = Double.parseDouble(windSpeed);

            // A feels-like value is given only at 10° or below with wind of at least 1.3 m/s;
            // otherwise the result is empty.
            if (tempVal > 10 || windSpeedPerSecond < 1.3) {
                return "";
            }
            // The wind is converted from m/s to km/h: 5 m/s × 3600 / 1000 = 18 km/h.
            windChill = formatWindChill(tempVal, windSpeedPerSecond * 3600 / 1000);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // This stays null when either string fails to parse.
        return windChill;
    }

    /**
     * Example: 0° at 18 km/h gives a wind factor of about 1.588 and a result of about 13.12 −
     * 18.06 = −4.94, printed as "-4.9°".
     */
    private static String formatWindChill(double tempVal, double windPerHour) {
        double windFactor = Math.pow(windPerHour, 0.16);
        double result = 13.12 + (0.6215 * tempVal) - (11.37 * windFactor) + ((0.3965 * windFactor) * tempVal);
        return String.format("%.1f%s", result, "°");
    }

    public static String currentHourKey() {
        Calendar today = Calendar.getInstance(Locale.KOREA);
        // Before minute 30 the previous hour is used: 14:20 gives hour 13 and 14:40 gives hour 14.
        // Stepping back from hour 0 rolls to 23 of the previous day.
        if (today.get(Calendar.MINUTE) < 30) {
            today.add(Calendar.HOUR_OF_DAY, -1);
        }
        return hourKeyFormat.format(today.getTime());
    }

    public static String baseForecastKey() {
        Calendar today = Calendar.getInstance(Locale.KOREA);
        int nowHour = today.get(Calendar.HOUR_OF_DAY);
        // Each time is mapped back to the latest base hour of 23, 05, 11 or 17. For example, 03:10
        // gives 23 of the previous day and 13:00 gives 11. Only the hour is formatted, so the
        // minutes do not matter.
        if (0 <= nowHour && nowHour < 6) {
            today.add(Calendar.DAY_OF_MONTH, -1);
            today.set(Calendar.HOUR_OF_DAY, 23);
        } else if (6 <= nowHour && nowHour < 12) {
            today.set(Calendar.HOUR_OF_DAY, 5);
        } else if (12 <= nowHour && nowHour < 18) {
            today.set(Calendar.HOUR_OF_DAY, 11);
        } else if (18 <= nowHour && nowHour < 24) {
            today.set(Calendar.HOUR_OF_DAY, 17);
        }
        return hourKeyFormat.format(today.getTime());
    }

    public static String previousEveningLabel(String baseTime) {
        String eveningLabel = "";
        // Only a full yyyyMMddHH key of exactly 10 characters is parsed; anything else gives "".
        if (TextUtils.isEmpty(baseTime) || baseTime.length() != 10) {
            return eveningLabel;
        }
        try {
            Date baseDate = hourKeyFormat.parse(baseTime);
            Calendar today = Calendar.getInstance(Locale.KOREA);
            today.setTime(baseDate);
            // A base hour before 17 moves back one day. A base of hour 11 labels the previous day,
            // while 17 or 23 labels the same day, and the format always prints 18시.
            if (today.get(Calendar.HOUR_OF_DAY) < 17) {
                today.add(Calendar.DAY_OF_MONTH, -1);
            }
            eveningLabel = dayEveningFormat.format(today.getTime());
        } catch (ParseException ignored) {
        }
        return eveningLabel;
    }

    public static String todayDateLabel() {
        Calendar today = Calendar.getInstance(Locale.KOREA);
        return dayFormat.format(today.getTime());
    }

    public static String nextEveningLabel() {
        Calendar today = Calendar.getInstance(Locale.KOREA);
        int hour = today.get(Calendar.HOUR_OF_DAY);
        // Before 18:00 the label is today's 18시; from 18:00 on it is tomorrow's.
        if (hour < 18) {
            today.set(Calendar.HOUR_OF_DAY, 18);
        } else if (18 <= hour && hour < 24) {
            today.add(Calendar.DAY_OF_MONTH, 1);
            today.set(Calendar.HOUR_OF_DAY, 18);
        }
        return dayEveningFormat.format(today.getTime());
    }

    public static boolean isCategoryOneOrTwo(String localCategory, String category) {
        // localCategory is only checked for being non-empty; category alone must be "1" or "2".
        return !TextUtils.isEmpty(localCategory)
                && !TextUtils.isEmpty(category)
                && ("1".equals(category) || "2".equals(category));
    }

    public static Intent buildLaunchIntent(ComponentName activityName) {
        Intent intent = new Intent();
        intent.setComponent(activityName);
        // NEW_TASK together with CLEAR_TASK starts the activity in a task with any existing
        // activities removed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return intent;
    }

    public static int colorForTemperature(int temp) {
        // Three colours are used: one at or below 0, one at 25 or above, and a third for 1 to 24.
        return temp <= 0 ? 0xFF0288D1 : temp >= 25 ? 0xFFB0120A : 0xFF666666;
    }
}
