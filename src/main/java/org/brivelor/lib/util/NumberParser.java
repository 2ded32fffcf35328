package org.brivelor.lib.util;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

public class NumberParser {

    /**
     * Never throws: a null, empty or unparsable text gives defaultValue. Surrounding blanks are
     * ignored, so " 12 " gives 12.
     */
    public static int parseOrDefault(String text, int defaultValue) {
        if(TextUtils.isEmpty(text)) return defaultValue;

        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Same rules as parseOrDefault, for decimals such as "12.5".
     */
    public static double parseDouble(String text, double defaultValue) {
        if(TextUtils.isEmpty(text)) return defaultValue;

        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Every run of digits in the text is shown bold, e.g. the dates of "12월 15일 ~ 12월 16일".
     * A null text gives an empty one.
     */
    public static CharSequence highlight(String text) {
        if(text == null) return "";

        SpannableString spannable = new SpannableString(text);
        int start = -1;
        for(int i = 0; i <= text.length(); i++) {
            boolean digit = i < text.length() && Character.isDigit(text.charAt(i));
            if(digit && start < 0) {
                start = i;
            } else if(!digit && start >= 0) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = -1;
            }
        }

        return spannable;
    }
}
