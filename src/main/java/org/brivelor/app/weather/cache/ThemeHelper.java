/*
 * Turns one theme index into matching resources: a style for an activity, a large and a small
 * round shape drawable, and an accent color. The tables are parallel, so one index names the same
 * color family in each. For example, index 5 gives the dark blue style, the blue round shapes and
 * the blue accent color. Valid indexes run from 0 to 18, one per entry. The getters fall back to
 * entry 0 on a bad index, while applyTheme leaves the current theme in place.
 */
package org.brivelor.app.weather.cache;

import android.app.Activity;

import org.brivelor.weather.R;

public class ThemeHelper {

    public static final String TAG = "f";

    /**
     * Holds one style per color slot. Slots 11 to 13 (lime, yellow, amber) use light styles and
     * every other slot uses a dark one. A new entry must go at the same position in each lookup
     * table below, or an index would pair a style with another family's drawables and colors.
     */
    private static int [] themeStyles = {
            R.style.MaterialTheme_Dark_Red,
            R.style.MaterialTheme_Dark_Pink,
            R.style.MaterialTheme_Dark_Purple,
            R.style.MaterialTheme_Dark_DeepPurple,
            R.style.MaterialTheme_Dark_Indigo,
            R.style.MaterialTheme_Dark_Blue,
            R.style.MaterialTheme_Dark_LightBlue,
            R.style.MaterialTheme_Dark_Cyan,
            R.style.MaterialTheme_Dark_Teal,
            R.style.MaterialTheme_Dark_Green,
            R.style.MaterialTheme_Dark_LightGreen,
            R.style.MaterialTheme_Light_Lime,
            R.style.MaterialTheme_Light_Yellow,
            R.style.MaterialTheme_Light_Amber,
            R.style.MaterialTheme_Dark_Orange,
            R.style.MaterialTheme_Dark_DeepOrange,
            R.style.MaterialTheme_Dark_Brown,
            R.style.MaterialTheme_Dark_Gray,
            R.style.MaterialTheme_Dark_BlueGray,
    };


    /**
     * Round shape drawables, in the same slot order as themeStyles.
     */
    private static int [] roundDrawables = {
            R.drawable.shape_round_red,
            R.drawable.shape_round_pink,
            R.drawable.shape_round_purple,
            R.drawable.shape_round_deep_purple,
            R.drawable.shape_round_indigo,
            R.drawable.shape_round_blue,
            R.drawable.shape_round_light_blue,
            R.drawable.shape_round_cyan,
            R.drawable.shape_round_teal,
            R.drawable.shape_round_green,
            R.drawable.shape_round_light_green,
            R.drawable.shape_round_lime,
            R.drawable.shape_round_yellow,
            R.drawable.shape_round_amber,
            R.drawable.shape_round_orange,
            R.drawable.shape_round_deep_orange,
            R.drawable.shape_round_brown,
            R.drawable.shape_round_gray,
            R.drawable.shape_round_blue_gray,
    };


    /**
     * Smaller variants of the round shapes, again in the same slot order.
     */
    private static int [] smallRoundDrawables = {
            R.drawable.shape_round_red_small,
            R.drawable.shape_round_pink_small,
            R.drawable.shape_round_purple_small,
            R.drawable.shape_round_deep_purple_small,
            R.drawable.shape_round_indigo_small,
            R.drawable.shape_round_blue_small,
            R.drawable.shape_round_light_blue_small,
            R.drawable.shape_round_cyan_small,
            R.drawable.shape_round_teal_small,
            R.drawable.shape_round_green_small,
            R.drawable.shape_round_light_green_small,
            R.drawable.shape_round_lime_small,
            R.drawable.shape_round_yellow_small,
            R.drawable.shape_round_amber_small,
            R.drawable.shape_round_orange_small,
            R.drawable.shape_round_deep_orange_small,
            R.drawable.shape_round_brown_small,
            R.drawable.shape_round_gray_small,
            R.drawable.shape_round_blue_gray_small,
    };


    /**
     * Accent colors, one per slot in the same order. These are color resource IDs, not ARGB
     * values, so callers must resolve them through the app's resources before painting with them.
     */
    private static int [] primaryAccentColors = {
            R.color.red_primary_accent,
            R.color.pink_primary_accent,
            R.color.purple_primary_accent,
            R.color.deep_purple_primary_accent,
            R.color.indigo_primary_accent,
            R.color.blue_primary_accent,
            R.color.light_blue_primary_accent,
            R.color.cyan_primary_accent,
            R.color.teal_primary_accent,
            R.color.green_primary_accent,
            R.color.light_green_primary_accent,
            R.color.lime_primary_accent,
            R.color.yellow_primary_accent,
            R.color.amber_primary_accent,
            R.color.orange_primary_accent,
            R.color.deep_orange_primary_accent,
            R.color.brown_primary_accent,
            R.color.gray_primary_accent,
            R.color.blue_gray_primary_accent,
    };


    private static int [] primaryColors = {
            R.color.red_primary,
            R.color.pink_primary,
            R.color.purple_primary,
            R.color.deep_purple_primary,
            R.color.indigo_primary,
            R.color.blue_primary,
            R.color.light_blue_primary,
            R.color.cyan_primary,
            R.color.teal_primary,
            R.color.green_primary,
            R.color.light_green_primary,
            R.color.lime_primary,
            R.color.yellow_primary,
            R.color.amber_primary,
            R.color.orange_primary,
            R.color.deep_orange_primary,
            R.color.brown_primary,
            R.color.gray_primary,
            R.color.blue_gray_primary,
    };


    private static int [] toolbarColors = {
            R.color.teal_700,
            R.color.teal_700,
            R.color.teal_700,
            R.color.teal_700,

            R.color.red_800,
            R.color.red_800,
            R.color.red_800,
            R.color.red_800,
            R.color.red_800,
            R.color.red_800,
            R.color.red_800,
            R.color.red_800,

            R.color.teal_700,
            R.color.teal_700,
            R.color.teal_700,
            R.color.teal_700,
            R.color.teal_700,
            R.color.red_800,
            R.color.red_800,
    };

    /**
     * Sets the style for themeIndex on the activity. Android applies a theme only to views
     * inflated after the call, so this should run before the activity builds its content view. A
     * null activity is ignored and nothing changes.
     */
    public static void applyTheme(Activity activity, int themeIndex) {
        if(activity == null) {
            return;
        }

        // An index outside 0..18, such as 19 or -1, throws ArrayIndexOutOfBoundsException here.
        // The catch prints it and the activity keeps whatever theme it already had; unlike the
        // getters, there is no fallback to slot 0.
        try {
            activity.setTheme(themeStyles[themeIndex]);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the round drawable resource ID for themeIndex.
     */
    public static int getRoundDrawable(int themeIndex) {
        try {
            return roundDrawables[themeIndex];
        } catch (Exception e) {
            e.printStackTrace();
            // Fallback for an out-of-range index: -1 or 19 yields the red shape in slot 0 instead
            // of passing the failure to the caller.
            return roundDrawables[0];
        }
    }

    /**
     * Uses the same lookup and slot-0 fallback as getRoundDrawable, applied to the small shapes.
     */
    public static int getSmallRoundDrawable(int themeIndex) {
        try {
            return smallRoundDrawables[themeIndex];
        } catch (Exception e) {
            e.printStackTrace();
            return smallRoundDrawables[0];
        }
    }

    /**
     * Returns the accent color resource ID for themeIndex. An index outside 0..18 prints the
     * exception and yields slot 0, the red accent.
     */
    public static int getPrimaryAccentColor(int themeIndex) {
        try {
            return primaryAccentColors[themeIndex];
        } catch (Exception e) {
            e.printStackTrace();
            return primaryAccentColors[0];
        }
    }
}
