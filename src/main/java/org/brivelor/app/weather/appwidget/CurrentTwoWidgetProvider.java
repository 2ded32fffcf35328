/*
 * Builds the RemoteViews for a compact widget that shows a title, the current or forecast block, a
 * low and high line, and wind and rainfall texts. updateWidget inflates a layout and attaches
 * click behavior, then binds the title, weather block and low and high temperature through
 * inherited helpers. It then sets title visibility, colors and text sizes before pushing the
 * views. The wind and title sizes are tied to the scaled rainfall size, so these three texts
 * always match.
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

public class CurrentTwoWidgetProvider extends AbstractWeatherWidget {

    private static final String TAG = CurrentTwoWidgetProvider.class.getSimpleName();

    @Override
    public void updateWidget(Context context, AppWidgetManager manager,
                             WidgetConfig widgetInfo, boolean isProgress, boolean isFontChanged) {
        Logger.logCall(TAG);

        RemoteViews remoteViews = createRemoteViews(context, 0);
        // Only widgetInfo is checked here, and the log message includes the RemoteViews for
        // context before returning without an update.
        if ( widgetInfo == null) {
            Logger.log(TAG, "Invalid parameter. widgetInfo : null remoteView : " + remoteViews);
            return;
        }
        // This call runs before the try, so an exception from WidgetHelper propagates to the
        // caller instead of being printed.
        WidgetHelper.setWidgetClickBehavior(context, widgetInfo, remoteViews,
                                                R.id.widget_background,
                                                R.id.widget_title,
                                                AppPrefs.getWidgetClickAction(context));

        int progressVisibility = isProgress ? View.VISIBLE : View.GONE;
        try {
            remoteViews.setViewVisibility(R.id.progress, progressVisibility);
            // Unlike the other providers, this one passes true as bindTitle's last argument.
            bindTitle(context, remoteViews, widgetInfo, true);

            // The forecast replaces the current weather when the preference hides it, the same
            // choice the other providers make.
            if (AppPrefs.isCurrentWeatherHidden(context)) {
                bindForecast(context, remoteViews, widgetInfo, false);
            } else {
                bindCurrentWeather(context, remoteViews, widgetInfo, false);
            }

            bindLowHighTemp(context, remoteViews, widgetInfo);
            // Visibility is set explicitly in both branches, so each update reflects the current
            // location-name preference.
            if (AppPrefs.isLocationNameHidden(context)) {
                remoteViews.setViewVisibility(R.id.widget_title, View.GONE);
            } else {
                remoteViews.setViewVisibility(R.id.widget_title, View.VISIBLE);
            }

            applyColors(context, remoteViews, widgetInfo.fgColor, widgetInfo.bgColor);
            applyTextSizes(context, remoteViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The update is pushed even when a step inside the try threw, with whatever was bound up
        // to that point.
        manager.updateAppWidget(widgetInfo.widgetId, remoteViews);
    }

    /**
     * forSharing is ignored, and only the shadow preference picks the layout.
     */
    public RemoteViews createRemoteViews(Context context, int forSharing) {
        return (AppPrefs.isShadowShown(context)) ? new RemoteViews(
                context.getPackageName(), R.layout.widget_current_two_shadow) : new RemoteViews(
                context.getPackageName(), R.layout.widget_current_two);
    }

    /**
     * Six texts and the background are colored, and this layout uses widget_wind and
     * widget_lohi_temp instead of the wind-option and column views of the other providers.
     */
    @Override
    protected void applyColors(Context context, RemoteViews remoteViews, int textColor, int bgColor) {
        remoteViews.setTextColor(R.id.widget_title, textColor);
        remoteViews.setTextColor(R.id.widget_temp, textColor);
        remoteViews.setTextColor(R.id.widget_report_time, textColor);
        remoteViews.setTextColor(R.id.widget_lohi_temp, textColor);
        remoteViews.setTextColor(R.id.widget_wind, textColor);
        remoteViews.setTextColor(R.id.widget_rainamnt, textColor);
        remoteViews.setInt(R.id.widget_background, "setBackgroundColor", bgColor);
    }

    /**
     * Each text starts from its own dimension and is scaled with the density and the user's size
     * difference.
     */
    @Override
    protected void applyTextSizes(Context context, RemoteViews remoteViews) {
        Resources res = context.getResources();
        float scale = res.getDisplayMetrics().density;
        float sizeDiff = AppPrefs.getFontSizeDiff(context);
        float normalSize = res.getDimension(R.dimen.widget_two_time_text);
        scaleTextSize(remoteViews, R.id.widget_report_time, normalSize, scale, sizeDiff);
        normalSize = res.getDimension(R.dimen.widget_two_temp_text);
        scaleTextSize(remoteViews, R.id.widget_temp, normalSize, scale, sizeDiff);
        normalSize = res.getDimension(R.dimen.widget_two_lohi_text);
        scaleTextSize(remoteViews, R.id.widget_lohi_temp, normalSize, scale,
                sizeDiff);
        float fontSize = res.getDimension(R.dimen.widget_two_rain_text);
        // scaleTextSize returns the size it applied, and that value is reused for the next two
        // views.
        float newFontSize = scaleTextSize(remoteViews, R.id.widget_rainamnt, fontSize, scale,
                sizeDiff);
        // wind and title follow the scaled rain text size
        setTextSize(remoteViews, R.id.widget_wind, newFontSize);
        setTextSize(remoteViews, R.id.widget_title, newFontSize);
    }
}
