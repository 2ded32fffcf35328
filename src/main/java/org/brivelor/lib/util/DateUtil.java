/*
 * Hour helpers for a 12-hour clock with the Korean labels 오전 and 오후, plus day arithmetic on
 * yyyyMMddHHmm strings or epoch milliseconds. formatTime takes its label from isAm and applies the
 * same 13-and-above shift as to12Hour.
 */
package org.brivelor.lib.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    /**
     * Accepts 0 to 24. 24 wraps to 0 and counts as morning; 0 to 11 are morning and 12 to 23
     * afternoon.
     */
    public static boolean isAm(int hour) {
        if(hour < 0 || hour > 24) {
            throw new IllegalArgumentException("input hour should be in range 0 ~24 : " + hour);
        }

        int target = hour % 24;

        return (target >= 0 && target <= 11);
    }

    public static String  amPmLabel(int hour) {
        return isAm(hour)? "오전":"오후";
    }

    /**
     * Subtracts 12 only from 13 upward, so 0 stays 0 and 12 stays 12, while 24 becomes 12.
     * Example: 15 gives 3.
     */
    public static int to12Hour(int hour) {
        if(hour < 0 || hour > 24) {
            throw new IllegalArgumentException("input hour should be in range 0 ~24 : " + hour);
        }

        return (hour >= 13)? hour - 12: hour;
    }

    /**
     * isAm throws for hours outside 0 to 24. A negative minute drops the minutes and appends 시 to
     * the hour. Otherwise the minutes are zero-padded and the hour is space-padded to two
     * characters: (14, 5) gives "오후  2:05", and (24, 0) gives "오전 12:00".
     */
    public static String formatTime(int hour, int minute) {
        String amPm;

        if(isAm(hour)) {
            amPm = "오전";
        } else {
            amPm = "오후";
        }

        if(hour >= 13) hour -= 12;

        if(minute < 0) {
            return String.format("%s %2d시", amPm, hour);
        } else {
            return String.format("%s %2d:%02d", amPm, hour, minute);
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric hour.
     */
    public static String formatTime(String hour, int minute) {
        return formatTime(Integer.parseInt(hour), minute);
    }

    /**
     * Parses a yyyyMMddHHmm string, moves it by the given number of calendar days (negative moves
     * back), and returns only the first eight characters, yyyyMMdd. Text that cannot be parsed is
     * printed and returns null.
     */
    public static String addDaysToDate(String target, int days) {

        if(TextUtils.isEmpty(target)) return null;

        String output = null;

        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            Date dt = formatter.parse(target);
            Calendar cal = Calendar.getInstance(Locale.KOREA);
            cal.setTime(dt);
            cal.add(Calendar.DATE, days);
            output = formatter.format(cal.getTime());
            if(!TextUtils.isEmpty(output)) {
                output = output.substring(0, 8);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return output;
    }

    /**
     * Same as addDaysToDate but starts from epoch milliseconds, read in the default time zone.
     */
    public static String addDaysToTime(long target, int days) {
        String output = null;
        Date date = null;
        try {
            date = new Date(target);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
            Calendar cal = Calendar.getInstance(Locale.KOREA);
            cal.setTime(date);
            cal.add(Calendar.DATE, days);
            output = formatter.format(cal.getTime());
            if(!TextUtils.isEmpty(output)) {
                output = output.substring(0, 8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String formatMillis(long millis) {
        Date date = new Date(millis);
        // Uses the device's default time zone and a 24-hour hour field.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm", Locale.KOREA);
        return format.format(date);
    }
}
