/*
 * Builds the short current-weather widget, with the same flow as the single-value widget. It
 * chooses the plain or shadow layout, sets the click target, toggles the progress view, binds the
 * title and then the current weather or the forecast, and applies sizes and colours before sending
 * the views. Compared with the single-value widget it also styles the wind and rain-amount views
 * and passes false to both bind calls. Exceptions raised while binding are printed, and the widget
 * is still updated.
 */
package org.brivelor.app.weather.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.brivelor.lib.log.Logger;
import org.brivelor.weather.R;

public class CurrentShortWidgetProvider extends AbstractWeatherWidget {
    private static final String TAG = "CurrentShortWidgetProvider";

    /**
     * The views are pushed to the widget manager even if binding or styling throws partway
     * through.
     */
    @Override
    public void updateWidget(Context mContext, AppWidgetManager mAppWidgetManager, final WidgetConfig wc,
                             boolean isShowProgress, boolean isFontChanged) {
        Logger.logCall(TAG);
        RemoteViews remoteView = createRemoteViews(mContext, 0);

        // Only wc is checked, because createRemoteViews always returns a RemoteViews.
        if (wc == null) {
            Logger.log(TAG, "Invalid parameter. widgetInfo : " + wc +
                    "  remoteView : " + remoteView);
            return;
        }

        // The click behaviour is set outside the try, before any binding, so it is already on the
        // views when a bind fails.
        WidgetHelper.setWidgetClickBehavior(mContext, wc, remoteView, R.id.widget_background, R.id.widget_title, AppPrefs.getWidgetClickAction(mContext));

        int visibility = isShowProgress ? View.VISIBLE : View.GONE;

        try {
            remoteView.setViewVisibility(R.id.progress, visibility);

            bindTitle(mContext, remoteView, wc, false);
            // Which block is bound depends only on the current-weather-hidden preference, checked
            // on each update.
            if (AppPrefs.isCurrentWeatherHidden(mContext)) {
                bindForecast(mContext, remoteView, wc, false);
            } else {
                bindCurrentWeather(mContext, remoteView, wc, false);
            }

            applyTextSizes(mContext, remoteView);
            applyColors(mContext, remoteView, wc.fgColor, wc.bgColor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Instruct the widget manager to update the widget
        mAppWidgetManager.updateAppWidget(wc.widgetId, remoteView);
    }

    /**
     * widgetProviderCode is ignored; each call inflates a fresh RemoteViews for the plain or
     * shadow layout.
     */
    public RemoteViews createRemoteViews(Context mContext, int widgetProviderCode) {
        RemoteViews remoteView = null;

        if (AppPrefs.isShadowShown(mContext)) {
            remoteView = new RemoteViews(mContext
                    .getPackageName(), R.layout.widget_current_short_shadow);
        } else {
            remoteView = new RemoteViews(mContext
                    .getPackageName(), R.layout.widget_current_short);
        }

        return remoteView;
    }

    @Override
    protected void applyColors(Context mContext, RemoteViews remoteView, int textColor, int backgroundColor) {
        // Any new text view in the layout needs its colour set here and its size set in
        // applyTextSizes.
        remoteView.setTextColor(R.id.widget_title, textColor);
        remoteView.setTextColor(R.id.widget_temp, textColor);
        remoteView.setTextColor(R.id.widget_report_time, textColor);
        remoteView.setTextColor(R.id.widget_wind, textColor);
        remoteView.setTextColor(R.id.widget_rainamnt, textColor);
        // The background is set through setInt by method name, since RemoteViews exposes no direct
        // background-colour setter.
        remoteView.setInt(R.id.widget_background, "setBackgroundColor", backgroundColor);
    }

    @Override
    protected void applyTextSizes(Context mContext, RemoteViews remoteView) {
        Resources resources = mContext.getResources();
        float density = resources.getDisplayMetrics().density;
        float sizeDiff = AppPrefs.getFontSizeDiff(mContext);

        // The four small labels share the widget_short_time_text base size, and each one gets the
        // same sizeDiff.
        scaleTextSize(remoteView, R.id.widget_report_time, resources.getDimension(R.dimen.widget_short_time_text), density, sizeDiff);
        scaleTextSize(remoteView, R.id.widget_title, resources.getDimension(R.dimen.widget_short_time_text), density, sizeDiff);
        scaleTextSize(remoteView, R.id.widget_wind, resources.getDimension(R.dimen.widget_short_time_text), density, sizeDiff);
        scaleTextSize(remoteView, R.id.widget_rainamnt, resources.getDimension(R.dimen.widget_short_time_text), density, sizeDiff);
        // The temperature base uses getDimensionPixelSize, which rounds to whole pixels, unlike
        // the fractional getDimension used above.
        scaleTextSize(remoteView, R.id.widget_temp, resources.getDimensionPixelSize(R.dimen.widget_short_temp_text), density, sizeDiff);
    }
}
