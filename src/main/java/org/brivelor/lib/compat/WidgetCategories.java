/*
 * Reports whether an app widget instance is hosted on the lock screen, by reading the host
 * category from the widget's options bundle.
 */
package org.brivelor.lib.compat;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

public class WidgetCategories {
    private static final String tag = "a";

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isKeyguardWidget(Context context, int appWidgetId) {

        // getAppWidgetOptions and the host-category option exist only from API 16, so older
        // devices report false.
        if(SdkVersion.isBelow16) return false;

        AppWidgetManager awm = AppWidgetManager.getInstance(context);
        Bundle opts = awm.getAppWidgetOptions(appWidgetId);
        // When the option is absent, the -1 default never matches the keyguard category, so the
        // result is false.
        int category = opts.getInt(AppWidgetManager.OPTION_APPWIDGET_HOST_CATEGORY, -1);
        return (category == AppWidgetProviderInfo.WIDGET_CATEGORY_KEYGUARD);
    }
}
