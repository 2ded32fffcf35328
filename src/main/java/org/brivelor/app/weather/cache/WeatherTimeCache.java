/*
 * Records, in the private SharedPreferences file times.log, the base times of fetched weather
 * reports and some related timestamps, then answers whether each kind of data is stale and how to
 * show its time. Save methods turn a 12-character base time string into epoch milliseconds through
 * parseTime and store it under a key built from a prefix plus the location or issue code. The
 * matching readers rebuild the same key, so save and read key formats must stay in step. Readers
 * fall back to -1 (or Long.MAX_VALUE for rain) when nothing is stored, and staleness checks
 * compare the stored value with the present clock using a fixed window per kind. All methods are
 * static and share only the preference file and the weekdayNames table.
 */
package org.brivelor.app.weather.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.log.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class WeatherTimeCache {
  /**
   * Prefixes for keys in times.log; the country key is used alone, with no location suffix, so
   * only one country time exists at once.
   */
  private final static String CURRENT_WEATHER_KEY = "current";
  private final static String SHORT_WEATHER_KEY = "short";
  private final static String DISTRICT_WEATHER_KEY = "district";
  private final static String WEEK_WEATHER_KEY = "week";
  private final static String COUNTRY_WEATHER_KEY = "country_weather";
  /**
   * Indexed by Calendar.DAY_OF_WEEK minus one through getWeekdayName; being public and non-final,
   * any caller can replace the table for every later lookup.
   */
  public static String[] weekdayNames;

  static {
    weekdayNames = new String[]{"일", "월", "화", "수", "목", "금", "토"};
  }

  /**
   * Stores the report base time for one grid position and report kind; a null context, any empty
   * field or a base time not exactly 12 characters makes it return without writing, so the
   * previous value stays.
   */
  public static void saveCurrentTime(Context context, String xPos, String yPos, String baseTime, String reportKind) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos) ||
        TextUtils.isEmpty(reportKind) ||
        TextUtils.isEmpty(baseTime) ||
        baseTime.length() != 12) {
      return;
    }

    // Every method here except the update-time pair uses this one file, so keys of all kinds must
    // not collide.
    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);

    // Key layout is current_<reportKind>_<xPos>_<yPos>. Readers that repeat CURRENT_WEATHER_KEY
    // only find entries saved with reportKind "current"; getCurrentShortDate reads those saved with
    // "short".
    String key = String.format("%s_%s_%s_%s", CURRENT_WEATHER_KEY, reportKind, xPos, yPos);

    SharedPreferences.Editor edit = sp.edit();
    // parseTime reads only year through hour, so the last two characters (minutes) are dropped; a
    // non-numeric string of the right length is stored as 0, which every staleness check then
    // treats as long expired.
    edit.putLong(key, parseTime(baseTime));
    // commit writes synchronously on the calling thread before returning.
    edit.commit();
  }

  public static void saveDistrictTime(Context context, String xPos, String yPos, String baseTime) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos) ||
        TextUtils.isEmpty(baseTime) ||
        baseTime.length() != 12) {
      return;
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);

    // District keys have no report kind segment, district_<x>_<y>, and are read back by
    // isDistrictStale, the district date readers, getDistrictCalendar and getDistrictTime.
    String key = String.format("%s_%s_%s", DISTRICT_WEATHER_KEY, xPos, yPos);

    SharedPreferences.Editor edit = sp.edit();
    edit.putLong(key, parseTime(baseTime));
    edit.commit();
  }

  /**
   * codeType is not validated here; passing info_code produces the key read by
   * getWeekIssueCalendar.
   */
  public static void saveWeekTime(Context context, String issueCode, String baseTime, String codeType) {
    if (context == null ||
        TextUtils.isEmpty(issueCode) ||
        TextUtils.isEmpty(baseTime) ||
        baseTime.length() != 12) {
      return;
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    // The key order week_<codeType>_<issue> must match the key built in isWeekStale.
    String key = String.format("%s_%s_%s", WEEK_WEATHER_KEY, codeType, issueCode);
    SharedPreferences.Editor edit = sp.edit();
    edit.putLong(key, parseTime(baseTime));
    edit.commit();
  }

  /**
   * One global entry with no location, overwritten on each save and read by isCountryWeatherStale,
   * isNightCountry and getCountryDateLabel.
   */
  public static void saveCountryTime(Context context, String baseTime) {
    if (context == null ||
        TextUtils.isEmpty(baseTime) ||
        baseTime.length() != 12) {
      return;
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sp.edit();
    edit.putLong(COUNTRY_WEATHER_KEY, parseTime(baseTime));
    edit.commit();
  }

  /**
   * When nothing is saved, last is -1, so now - last exceeds the window and the result is true.
   */
  public static boolean isCountryWeatherStale(Context context) {
    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    long last = sp.getLong(COUNTRY_WEATHER_KEY, -1L);

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    long now = calendar.getTimeInMillis();

    // The window is 72 minutes from the top of the saved hour: a base hour of 09 turns stale after
    // 10:12.
    return now - last > 1000 * 60 * 72;
  }

  /**
   * Reads last_update_time from the preferences file named by the caller, not times.log, as
   * written by saveUpdateTime; an empty name returns false instead of stale.
   */
  public static boolean isUpdateStale(Context context, String name) {
    if (TextUtils.isEmpty(name)) {
      return false;
    }

    SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    long last = sp.getLong("last_update_time", -1L);

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    long now = calendar.getTimeInMillis();

    // 62 minutes: a value saved at 14:00 turns stale after 15:02, and an unsaved value (-1) is
    // stale at once.
    return now - last > 1000 * 60 * 62;
  }

  /**
   * Stores the caller's time exactly as given, without rounding to the hour, in the file named
   * prefName; empty names are ignored.
   */
  public static void saveUpdateTime(Context context, String prefName, long time) {
    if (TextUtils.isEmpty(prefName)) {
      return;
    }
    if (LogSettings.verbose) {
      Calendar calendar = Calendar.getInstance(Locale.KOREA);
      calendar.getTimeInMillis();
    }
    SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    SharedPreferences.Editor edit = sp.edit();
    edit.putLong("last_update_time", time);
    edit.commit();
  }

  /**
   * Unlike the save methods, which return silently on bad input, the readers throw
   * IllegalArgumentException. reportKind is put into the key unchecked.
   */
  public static boolean isCurrentStale(Context context, String xPos, String yPos, String reportKind) {
    // An unsaved key yields -1 and therefore true, so the first check for a new position asks for
    // a refresh.
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s_%s", CURRENT_WEATHER_KEY, reportKind, xPos, yPos);
    long last = sp.getLong(key, -1);

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    long now = calendar.getTimeInMillis();

    // The 92-minute window counts from the top of the base hour because parseTime cleared the
    // minutes: base hour 09 stays fresh until 10:32.
    return now - last > 1000 * 60 * 92;
  }

  /**
   * District entries get the longest hourly window, 190 minutes, so base hour 05 stays fresh until
   * 08:10.
   */
  public static boolean isDistrictStale(Context context, String xPos, String yPos) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s", DISTRICT_WEATHER_KEY, xPos, yPos);
    long last = sp.getLong(key, -1);

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    long now = calendar.getTimeInMillis();

    return now - last > 1000 * 60 * 190;
  }

  /**
   * Unlike getWeekIssueCalendar, which fixes the middle key segment, this reader takes it from the
   * caller and rejects an empty one.
   */
  public static boolean isWeekStale(Context context, String issueCode, String codeType) {
    if (context == null ||
        TextUtils.isEmpty(issueCode) ||
        TextUtils.isEmpty(codeType)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s", WEEK_WEATHER_KEY, codeType, issueCode);
    long last = sp.getLong(key, -1);

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    long now = calendar.getTimeInMillis();

    // 12 hours + 32 minutes
    return now - last > 1000 * 60 * 752;
  }

  /**
   * Returns null when nothing was saved for this grid position.
   */
  public static String getCurrentDateLabel(Context context, String xPos, String yPos) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    // Reads the entry saved with reportKind current, as do isWinterSeason, getCurrentHourLabel,
    // isNightCurrent, getCurrentHourText and getCurrentExpiry.
    String key = String.format("%s_%s_%s_%s", CURRENT_WEATHER_KEY, CURRENT_WEATHER_KEY, xPos, yPos);
    long time = sp.getLong(key, -1);

    if (time == -1) {
      return null;
    }

    // WeatherUtils.isKoreanLocale chooses the pattern with the Korean day suffix; MMMM and EEEE
    // give full month and weekday names.
    if (WeatherUtils.isKoreanLocale()) {
      return DateFormat.format("MMMM dd일 EEEE", time).toString();
    }

    return DateFormat.format("MMMM dd EEEE", time).toString();
  }

  /**
   * Judged from the saved current-report time, not from today's date; absent data counts as not
   * winter.
   */
  public static boolean isWinterSeason(Context context, String xPos, String yPos) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s_%s", CURRENT_WEATHER_KEY, CURRENT_WEATHER_KEY, xPos, yPos);
    long time = sp.getLong(key, -1);

    if (time == -1) {
      return false;
    }

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    calendar.setTimeInMillis(time);

    int month = calendar.get(Calendar.MONTH) + 1;

    // Months were shifted to 1 to 12 above, so 11, 12, 1, 2 and 3 count as winter.
    return month >= 11 || month <= 3;
  }

  /**
   * Same formatting as getCurrentDateLabel but for the district entry; returns null when none was
   * saved.
   */
  public static String getDistrictDateLabel(Context context, String xPos, String yPos) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s", DISTRICT_WEATHER_KEY, xPos, yPos);
    long time = sp.getLong(key, -1);

    if (time == -1) {
      return null;
    }

    if (WeatherUtils.isKoreanLocale()) {
      return DateFormat.format("MMMM dd일 EEEE", time).toString();
    }

    return DateFormat.format("MMMM dd EEEE", time).toString();
  }

  /**
   * Converts the base time string to epoch milliseconds in the default time zone by setting each
   * Calendar field from fixed substrings: characters 0-4 year, 4-6 month, 6-8 day, 8-10 hour.
   */
  private static long parseTime(String time) {
    long value = 0;
    try {
      Calendar calendar = Calendar.getInstance(Locale.KOREA);
      String year = time.substring(0, 4);
      String month = time.substring(4, 6);
      String day = time.substring(6, 8);
      String hour = time.substring(8, 10);
      Logger.log("LOG....", String.format("%s-%s-%s-%s", year, month, day, hour));
      calendar.set(Calendar.YEAR, Integer.parseInt(year));
      // Calendar months are zero-based, so month digits 01 map to 0.
      calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
      calendar.set(Calendar.DATE, Integer.parseInt(day));
      calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
      // Clearing minutes, seconds and milliseconds puts the stored value on the hour, which is why
      // the stale windows count from the hour start.
      calendar.set(Calendar.MINUTE, 00);
      calendar.set(Calendar.SECOND, 00);
      calendar.set(Calendar.MILLISECOND, 000);

      value = calendar.getTimeInMillis();
    } catch (NumberFormatException e) {
      // malformed time: 0 is returned
    } catch (NullPointerException e) {
      // missing time: 0 is returned
    } catch (IndexOutOfBoundsException e) {
      // too short time: 0 is returned
    }

    // 0 marks a failed parse, and callers store it unchanged.
    return value;
  }

  /**
   * Shifts the stored district time by delta days before formatting, so delta 1 names the
   * following day and negative values move back; null when unsaved.
   */
  public static String getDistrictDate(Context context, String xPos, String yPos, int delta) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s", DISTRICT_WEATHER_KEY, xPos, yPos);
    long time = sp.getLong(key, -1);
    if (time == -1) {
      return null;
    }

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    calendar.setTimeInMillis(time);
    calendar.add(Calendar.DATE, delta);

    // Checks the default locale directly instead of WeatherUtils.isKoreanLocale, matching either
    // the language-only or the Korea-region locale.
    if (Locale.KOREA.equals(Locale.getDefault()) || Locale.KOREAN.equals(Locale.getDefault())) {
      return DateFormat.format("MMMM dd일 EEEE", calendar.getTimeInMillis()).toString();
    }

    return DateFormat.format("MMMM dd EEEE", calendar.getTimeInMillis()).toString();
  }

  /**
   * Compact form of month.day and short weekday; this pattern has no locale branch.
   */
  public static String getDistrictShortDate(Context context, String xPos, String yPos, int delta) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s", DISTRICT_WEATHER_KEY, xPos, yPos);
    long time = sp.getLong(key, -1);
    if (time == -1) {
      return null;
    }

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    calendar.setTimeInMillis(time);
    calendar.add(Calendar.DATE, delta);

    return DateFormat.format("M.d EEE", calendar.getTimeInMillis()).toString();
  }

  public static String getCurrentShortDate(Context context, String xPos, String yPos, int delta) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    // Reads the entry saved with reportKind short, unlike the other current readers, which use
    // current.
    String key = String.format("%s_%s_%s_%s", CURRENT_WEATHER_KEY, SHORT_WEATHER_KEY, xPos, yPos);
    long time = sp.getLong(key, -1);
    if (time == -1) {
      return null;
    }

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    calendar.setTimeInMillis(time);
    calendar.add(Calendar.DATE, delta);

    if (Locale.KOREA.equals(Locale.getDefault()) || Locale.KOREAN.equals(Locale.getDefault())) {
      return DateFormat.format("MMMM dd일 EEEE", calendar.getTimeInMillis()).toString();
    }

    return DateFormat.format("MMMM dd EEEE", calendar.getTimeInMillis()).toString();
  }

  /**
   * Reads week_info_code_<issueCode>, which uses a fixed middle segment rather than a city
   * name. Returns null when absent.
   */
  public static Calendar getWeekIssueCalendar(Context context, String issueCode) {
    if (context == null) {
      throw new IllegalArgumentException("Invalid Context");
    }

    if (TextUtils.isEmpty(issueCode)) {
      throw new IllegalArgumentException("Empty weather isssue code");
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    // The fixed info_code segment means this finds values stored by saveWeekTime called with
    // codeType info_code.
    String key = String.format("%s_%s_%s", WEEK_WEATHER_KEY, "info_code", issueCode);
    long time = sp.getLong(key, -1);

    if (time == -1) {
      return null;
    }

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    calendar.setTimeInMillis(time);

    return calendar;
  }

  /**
   * Returns a new Calendar set to the stored district time, so callers may change it without
   * touching the preferences; null when absent.
   */
  public static Calendar getDistrictCalendar(Context context, String xPos, String yPos) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s", DISTRICT_WEATHER_KEY, xPos, yPos);
    long time = sp.getLong(key, -1);

    if (time == -1) {
      return null;
    }

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    calendar.setTimeInMillis(time);

    return calendar;
  }

  public static String getCurrentHourLabel(Context context, String xPos, String yPos) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    // Shows the stored hour as an AM/PM marker plus 12-hour hour with a fixed :30 minute, since
    // stored times have their minutes cleared.
    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s_%s", CURRENT_WEATHER_KEY, CURRENT_WEATHER_KEY, xPos, yPos);
    long time = sp.getLong(key, -1);
    if (time == -1) {
      return null;
    }

    return DateFormat.format("aa h:30", time).toString();
  }

  public static boolean isNightCurrent(Context context, String xPos, String yPos) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    // Night is decided from the hour of the saved current report, not from the present clock; an
    // absent entry returns false.
    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s_%s", CURRENT_WEATHER_KEY, CURRENT_WEATHER_KEY, xPos, yPos);
    long time = sp.getLong(key, -1);

    if (time == -1) {
      return false;
    }

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    calendar.setTimeInMillis(time);

    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    // 18 ~ 24 : true, 0:00 ~ 5:59 : true, 6:00 ~ 17:59 : false
    return (hour >= 18 && hour <= 24) || (hour >= 0 && hour < 6);
  }

  public static boolean isNightCountry(Context context) {
    // There is no missing-value branch here, so an unsaved -1 is turned into a Calendar like any
    // stored time.
    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    long time = sp.getLong(COUNTRY_WEATHER_KEY, -1);
    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    calendar.setTimeInMillis(time);

    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    // 18 ~ 24 : true, 0:00 ~ 5:59 : true, 6:00 ~ 17:59 : false
    return (hour >= 18 && hour <= 24) || (hour >= 0 && hour < 6);
  }

  public static String getCurrentHourText(Context context, String xPos, String yPos) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    // Same saved current-report hour as getCurrentHourLabel, shown with the k hour pattern and a
    // fixed :30 minute.
    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s_%s", CURRENT_WEATHER_KEY, CURRENT_WEATHER_KEY, xPos, yPos);
    long time = sp.getLong(key, -1);
    if (time == -1) {
      return null;
    }

    return DateFormat.format("k:30", time).toString();
  }

  /**
   * dayOfWeek is a Calendar.DAY_OF_WEEK value, 1 (Sunday) to 7, mapped to index 0 to 6; 8 would
   * wrap to Sunday.
   */
  public static String getWeekdayName(int dayOfWeek) {
    // Values below 1 give a negative index and ArrayIndexOutOfBoundsException, since Java's %
    // keeps the sign of the dividend.
    int index = (dayOfWeek - 1) % 7;
    return weekdayNames[index];
  }

  /**
   * Mutates the passed calendar, moving it forward one day, or two when second is true, then
   * labels that day as day / weekday; the month prefix appears only on the first of a month, so
   * landing on day 1 of month 4 gives 4.1 / and the weekday name.
   */
  public static String formatDayLabel(Calendar calendar, boolean second) {
    calendar.add(Calendar.DATE, second ? 2 : 1);
    int month = calendar.get(Calendar.MONTH) + 1;
    int day = calendar.get(Calendar.DATE);

    if (1 == day) {
      return String.format("%d.%d / %s", month, day, getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
    }

    return String.format("%d / %s", day, getWeekdayName(calendar.get(Calendar.DAY_OF_WEEK)));
  }

  /**
   * Labels days consecutive days starting three days after today and leaves today advanced by days
   * + 2; with days 3 the labels cover today+3, +4 and +5, and today ends 5 days ahead.
   */
  public static String[] formatDayLabels(Calendar today, Calendar calendar, int days) {
    String[] labels = new String[days];
    today.add(Calendar.DATE, 2);
    calendar.get(Calendar.MONTH);

    for (int i = 0; i < days; i++) {
      int month = today.get(Calendar.MONTH);
      // Advancing before reading is why the first label is three days ahead, not two.
      today.add(Calendar.DATE, 1);
      month = today.get(Calendar.MONTH) + 1;
      int day = today.get(Calendar.DATE);

      // The month prefix appears only where the run reaches the first day of a month.
      if (day == 1) {
        labels[i] = String.format("%d.%d / %s", month, day, getWeekdayName(today.get(Calendar.DAY_OF_WEEK)));
      } else {
        labels[i] = String.format("%d / %s", day, getWeekdayName(today.get(Calendar.DAY_OF_WEEK)));
      }
    }

    return labels;
  }

  /**
   * Country time shown with a 12-hour hour; the minutes print as a literal :00.
   */
  public static String getCountryDateLabel(Context context) {
    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    long time = sp.getLong(COUNTRY_WEATHER_KEY, -1);

    if (time == -1) {
      return null;
    }

    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    calendar.setTimeInMillis(time);

    if (WeatherUtils.isKoreanLocale()) {
      return DateFormat.format("MMMM dd일 aa h:00", calendar.getTimeInMillis()).toString();
    }

    return DateFormat.format("MMMM dd aa h:00", calendar.getTimeInMillis()).toString();
  }

  /**
   * Stores the present wall-clock time, not a report base time.
   */
  public static void saveIconListDate(Context context) {
    context.getSharedPreferences("times.log", Context.MODE_PRIVATE)
        .edit()
        .putLong("icon_list_date", System.currentTimeMillis())
        .commit();
  }

  /**
   * Stale when never saved or when more than one day (86,400,000 ms) has passed since
   * saveIconListDate.
   */
  public static boolean isIconListStale(Context context) {
    long lastAccess = context.getSharedPreferences("times.log", Context.MODE_PRIVATE).getLong("icon_list_date", -1);

    if (lastAccess == -1) {
      return true;
    }

    long delta = System.currentTimeMillis() - lastAccess;
    return delta > DateUtils.DAY_IN_MILLIS;
  }

  /**
   * Expiry is the stored current-report time plus 30 minutes; with nothing saved it becomes -1 +
   * 1,800,000 = 1,799,999, a time long past.
   */
  public static long getCurrentExpiry(Context context, String xPos, String yPos) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s_%s", CURRENT_WEATHER_KEY, CURRENT_WEATHER_KEY, xPos, yPos);

    return sp.getLong(key, -1) + 1000 * 60 * 30;
  }

  /**
   * Raw district milliseconds, or -1 when unsaved, for callers that compare times themselves.
   */
  public static long getDistrictTime(Context context, String xPos, String yPos) {
    if (context == null ||
        TextUtils.isEmpty(xPos) ||
        TextUtils.isEmpty(yPos)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("%s_%s_%s", DISTRICT_WEATHER_KEY, xPos, yPos);
    return sp.getLong(key, -1);
  }

  /**
   * Unlike the weather save methods, bad input throws here; it records the present time, not a
   * report time, under rain_<districtId>_<cityName>_<rainDistrictId>.
   */
  public static void saveRainTime(Context context, String districtId, String cityName, String rainDistrictId) {
    if (context == null || TextUtils.isEmpty(cityName) || TextUtils.isEmpty(rainDistrictId) || TextUtils.isEmpty(districtId)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences preferences = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("rain_%s_%s_%s", districtId, cityName, rainDistrictId);
    long time = System.currentTimeMillis();

    preferences.edit()
        .putLong(key, time)
        .commit();
  }

  public static long getRainTime(Context context, String districtId, String cityName, String rainDistrictId) {
    if (context == null || TextUtils.isEmpty(cityName) || TextUtils.isEmpty(rainDistrictId) || TextUtils.isEmpty(districtId)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences preferences = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("rain_%s_%s_%s", districtId, cityName, rainDistrictId);
    // Long.MAX_VALUE as the absent value lets isDayChanged treat a missing entry as a day change.
    return preferences.getLong(key, Long.MAX_VALUE);
  }

  /**
   * Only day-of-month numbers are compared, so this is true when currentTime's day number differs
   * from lastTime's (a new month included). Long.MAX_VALUE is the "never saved" value from
   * getRainTime and counts as changed.
   */
  public static boolean isDayChanged(long lastTime, long currentTime) {
    if (Long.MAX_VALUE == lastTime) {
      return true;
    }

    // Both times are read through the same Calendar in the default time zone; equal day numbers in
    // different months, such as the 5th of two months, give false.
    Calendar calendar = Calendar.getInstance(Locale.KOREA);
    calendar.setTimeInMillis(lastTime);
    int lastDay = calendar.get(Calendar.DAY_OF_MONTH);

    calendar.setTimeInMillis(currentTime);
    int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

    if (currentDay == lastDay) {
      return false;
    }

    return true;
  }

  /**
   * Removing the key makes getRainTime return Long.MAX_VALUE again, so the next isDayChanged check
   * is true.
   */
  public static void clearRainTime(Context context, String districtId, String cityName, String rainDistrictId) {
    if (context == null || TextUtils.isEmpty(cityName) || TextUtils.isEmpty(rainDistrictId) || TextUtils.isEmpty(districtId)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences preferences = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    String key = String.format("rain_%s_%s_%s", districtId, cityName, rainDistrictId);

    preferences.edit()
        .remove(key)
        .commit();
  }

  /**
   * Saves the name and the access time in one commit, so both change as a pair.
   */
  public static void saveBackgroundDate(Context context, String name) {
    if (context == null || TextUtils.isEmpty(name)) {
      throw new IllegalArgumentException();
    }

    SharedPreferences preferences = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = preferences.edit();

    editor.putString("background_date", name);
    editor.putLong("last_background_access", System.currentTimeMillis());
    editor.commit();
  }

  public static String getBackgroundDate(Context context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }

    SharedPreferences preferences = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);

    // Returns an empty string when nothing was saved.
    return preferences.getString("background_date", "");
  }

  public static long getLastBackgroundAccess(Context context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }

    SharedPreferences preferences = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    // -1 when saveBackgroundDate has never run.
    return preferences.getLong("last_background_access", -1);
  }

  /**
   * Removes every key in times.log, including rain, background, icon and air map entries;
   * last_update_time values in other preference files remain.
   */
  public static void clearAll(Context context) {
    context.getSharedPreferences("times.log", Context.MODE_PRIVATE).edit().clear().commit();
  }

  /**
   * Compares by equality, not age: any stored value other than the exact instant expected now,
   * including a missing one (-1), counts as stale.
   */
  public static boolean isAirMapStale(Context context) {
    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    return sp.getLong("air_map_time", -1) != getAirMapExpectedTime(context);
  }

  /**
   * Returns 17:00 today when the clock is at or past 18:00, otherwise 17:00 of the previous day;
   * at 16:40 it gives yesterday 17:00, and at 19:10 it gives today 17:00.
   */
  public static long getAirMapExpectedTime(Context context) {
    Calendar from = Calendar.getInstance(Locale.KOREA);
    int currentHour = from.get(Calendar.HOUR_OF_DAY);
    from.set(Calendar.MINUTE, 0);
    from.set(Calendar.SECOND, 00);
    from.set(Calendar.MILLISECOND, 00);

    // Before 18:00, today's 17:00 result is not used, so the date steps back a day.
    if (currentHour < 18) {
      from.add(Calendar.DATE, -1);
      from.set(Calendar.HOUR_OF_DAY, 17);
    }

    // Setting the hour again covers the case at or past 18:00, which skipped the branch.
    from.set(Calendar.HOUR_OF_DAY, 17);

    if (AppConfig.debug) {
      Log.e("[ TimeLog ]", new SimpleDateFormat("yyyy-MM-dd-HH", Locale.KOREA).format(from.getTime()));
    }
    return from.getTimeInMillis();
  }

  /**
   * Parses the yyyyMMddHH prefix of baseTime and snaps it to a 17:00 value so that it can equal
   * getAirMapExpectedTime.
   */
  public static void saveAirMapTime(Context context, String baseTime) {

    SharedPreferences sp = context.getSharedPreferences("times.log", Context.MODE_PRIVATE);
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHH", Locale.KOREA);

    try {
      Calendar calendar = Calendar.getInstance(Locale.KOREA);
      calendar.setTime(dateFormat.parse(baseTime));
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.SECOND, 00);
      calendar.set(Calendar.MILLISECOND, 00);

      // An hour other than 17 moves to 17:00 of the previous day, so base hour 18 becomes 17:00
      // the day before, while base hour 17 is kept as is.
      if (calendar.get(Calendar.HOUR_OF_DAY) != 17) {
        calendar.set(Calendar.HOUR_OF_DAY, 17);
        calendar.add(Calendar.DATE, -1);
      }

      SharedPreferences.Editor edit = sp.edit();

      edit.putLong("air_map_time", calendar.getTimeInMillis());
      edit.commit();
    } catch (ParseException e) {
      if (AppConfig.debug) {
        e.printStackTrace();
      }
    }
  }
}
