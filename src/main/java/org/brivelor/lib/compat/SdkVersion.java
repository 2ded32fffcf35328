/*
 * Boolean flags comparing the device's API level (Build.VERSION.SDK_INT) against fixed thresholds.
 * They are computed once, when the class is initialized, so callers such as WidgetCategories and
 * BitmapCache can branch on platform features without repeating the comparison.
 */
package org.brivelor.lib.compat;

import android.os.Build;

public class SdkVersion {
    public static final boolean isBelow9 = (Build.VERSION.SDK_INT < 9);
    public static final boolean isBelow14 = (Build.VERSION.SDK_INT < 14);
    public static final boolean isBelow16 = (Build.VERSION.SDK_INT < 16);
    public static final boolean isBelow18 = (Build.VERSION.SDK_INT < 18);
    public static final boolean isBelow19 = (Build.VERSION.SDK_INT < 19);
    public static final boolean isBelow21 = (Build.VERSION.SDK_INT < 21);
    /**
     * These are strict comparisons: on API 12, isBelow12 is false and isBelow13 is true.
     */
    public static final boolean isBelow11 = (Build.VERSION.SDK_INT < 11);
    public static final boolean isBelow12 = (Build.VERSION.SDK_INT < 12);
    public static final boolean isBelow13 = (Build.VERSION.SDK_INT < 13);
    public static final boolean isApi8 = (Build.VERSION.SDK_INT == 8);

    public static final boolean isAtLeast9 = (Build.VERSION.SDK_INT >= 9);
    public static final boolean isAtLeast14 = (Build.VERSION.SDK_INT >= 14);
    public static final boolean isAtLeast16 = (Build.VERSION.SDK_INT >= 16);
    public static final boolean isAtLeast19 = (Build.VERSION.SDK_INT >= 19);
    public static final boolean isAtLeast21 = (Build.VERSION.SDK_INT >= 21);
    public static final boolean isAtLeast23 = (Build.VERSION.SDK_INT >= 23);

    public static final boolean isAtLeast24 = (Build.VERSION.SDK_INT >= 24);

    /**
     * Strictly greater than 24, so on API 24 this is false while isAtLeast24 is true.
     */
    public static final boolean isAbove24 = (Build.VERSION.SDK_INT > 24);
}
