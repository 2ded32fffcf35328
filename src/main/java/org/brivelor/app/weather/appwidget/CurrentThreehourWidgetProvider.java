/*
 * Builds the RemoteViews for a home-screen weather widget and pushes them to the AppWidgetManager.
 * The widget shows the current conditions, or the forecast when the current weather is hidden by
 * preference, above a row of four hourly forecast slots. updateWidget is the entry point: it
 * inflates a layout through createRemoteViews, sets progress and wind visibility and click
 * behavior, and binds the title and weather block through inherited helpers. It then fills the
 * hourly row via bindHourlyForecast and applies this class's colors and text sizes last, so they
 * act on the freshly bound views. The final updateAppWidget call runs even when a step before it
 * threw.
 */
package org.brivelor.app.weather.appwidget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;

import org.brivelor.app.weather.appwidget.model.HourlyForecast;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.cache.WeatherUtils;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.brivelor.weather.R;

/**
 * The String.format call in bindHourlyForecast formats with the default locale without naming one,
 * and this annotation suppresses lint's warning about that.
 */
@SuppressLint("DefaultLocale")
public class CurrentThreehourWidgetProvider extends AbstractWeatherWidget {

    private static final String TAG = CurrentThreehourWidgetProvider.class.getSimpleName();

    @Override
    public void updateWidget(Context context, AppWidgetManager manager,
                             WidgetConfig widgetInfo, boolean isProgress, boolean isFontChanged) {
        // Passing 0 as forSharing takes the first branch, where the shadow preference picks the
        // layout.
        RemoteViews remoteViews = createRemoteViews(context, 0);
        boolean isCurrentWeatherHidden =
                AppPrefs.isCurrentWeatherHidden(context);
        boolean showWind = AppPrefs.isWindShown(context);
        // The preferences are read before this check, and on a null view or null config nothing is
        // pushed to the AppWidgetManager.
        if (remoteViews == null || widgetInfo == null) {
            Log.e(TAG, "Failed to create Remote Widget View");
            return;
        }

        // The progress view is shown only while the caller reports an update in progress, and it
        // is removed from layout otherwise.
        int progressVisibility = isProgress ? View.VISIBLE : View.GONE;
        try {
            remoteViews.setViewVisibility(R.id.progress, progressVisibility);
            remoteViews.setViewVisibility(R.id.widget_wind_option,
                    showWind ? View.VISIBLE : View.GONE);
            // Taps on the background and title views are wired by WidgetHelper according to the
            // user's click-action preference.
            WidgetHelper.setWidgetClickBehavior(context, widgetInfo, remoteViews, R.id
                            .widget_background, R.id.widget_title,
                    AppPrefs.getWidgetClickAction(context));
            // 3시간 예보를 띄운다.

            ArrayList<HourlyForecast> hourlyForecasts =
                    WeatherDataAccess.getFirstSixHourly(context.getContentResolver(),
                            widgetInfo.xPos, widgetInfo.yPos);

            // Only one of the current-weather block and the forecast block is bound, and the same
            // hidden flag later shifts which hourly entries fill the row.
            bindTitle(context, remoteViews, widgetInfo, false);
            if (!isCurrentWeatherHidden) {
                bindCurrentWeather(context, remoteViews, widgetInfo, false);
            } else {
                bindForecast(context, remoteViews, widgetInfo, false);
            }

            bindHourlyForecast(context, remoteViews, hourlyForecasts, isCurrentWeatherHidden);

            // The list is emptied once its values have been copied into the RemoteViews.
            if (hourlyForecasts != null) {
                hourlyForecasts.clear();
            }
            // If anything earlier in the try throws, these two calls are skipped and the widget
            // keeps the layout's default colors and sizes.
            applyColors(context, remoteViews, widgetInfo.fgColor, widgetInfo.bgColor);
            applyTextSizes(context, remoteViews);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call sits outside the try, so the widget is updated even when binding failed
        // part-way, showing whatever was set before the exception.
        manager.updateAppWidget(widgetInfo.widgetId, remoteViews);
    }

    /**
     * Fills four slots from the list, using entries 0 to 3 normally and 1 to 4 when current
     * weather is hidden. The list must therefore hold at least four or five entries, and a shorter
     * one throws out of the loop into the caller's catch. The three id arrays are parallel, so
     * index i of each belongs to the same slot.
     */
    private static void bindHourlyForecast(Context context, RemoteViews remoteViews,
                                           ArrayList<HourlyForecast> forecast,
                                           boolean isCurrentWeatherHidden) {
        final int[] iconViewIds = {R.id.widget_houricon_one, R.id.widget_houricon_two, R.id
                .widget_houricon_three, R.id.widget_houricon_four};
        final int[] dayViewIds = {R.id.widget_hourday_one, R.id.widget_hourday_two, R.id
                .widget_hourday_three, R.id.widget_hourday_four};
        final int[] tempViewIds = {R.id.widget_hourtemp_one, R.id.widget_hourtemp_two, R.id
                .widget_hourtemp_three, R.id.widget_hourtemp_four};
        // The slot count comes from the icon array, so the day and temperature arrays must be at
        // least as long.
        int length = iconViewIds.length;
        for (int i = 0; i < length; i++) {
            // when the current weather is hidden, the first hourly entry is skipped
            HourlyForecast hourly =
                    forecast.get(i + (isCurrentWeatherHidden ? 1 : 0));
            // "%%" prints a literal percent sign. For example, 13 and "30" give "13°/ 30%". A null
            // rainProb prints as "null".
            String tempStr = String.format("%d°/ %s%%",
                    WeatherUtils.parseRoundedInt(hourly.curTemp), hourly.rainProb);
            // The entry's report hour decides whether the night variant of the icon is used.
            boolean isNight = WeatherIcons.isNightHour(hourly.reportHour);
            WeatherIcons.setWidgetIconByCode(context, remoteViews, iconViewIds[i],
                    hourly.skyStat, hourly.rainStat, isNight);
            remoteViews.setTextViewText(tempViewIds[i], tempStr);
            // The slot label is the entry's report hour as formatted by
            // WeatherUtils.toAmPmHourKorean.
            remoteViews.setTextViewText(dayViewIds[i],
                    WeatherUtils.toAmPmHourKorean(hourly.reportHour));
        }
        // The last_one view's visibility is set in both branches on every update, so it always
        // reflects the current preference.
        if (AppPrefs.isLastHidden(context)) {
            remoteViews.setViewVisibility(R.id.last_one, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.last_one, View.VISIBLE);
        }
    }

    /**
     * Both branches choose the shadow layout when the shadow preference is on and the plain layout
     * otherwise, so forSharing does not change the result.
     */
    public RemoteViews createRemoteViews(Context context, int forSharing) {
        RemoteViews remoteViews = null;
        if (forSharing == 0) {
            remoteViews = (AppPrefs.isShadowShown(context)) ? new RemoteViews(
                    context.getPackageName(),
                    R.layout.widget_current_threehour_shadow) : new RemoteViews(
                    context.getPackageName(), R.layout.widget_current_threehour);
        } else {
            int layout = (AppPrefs.isShadowShown(context)) ? R.layout
                    .widget_current_threehour_shadow : R.layout.widget_current_threehour;
            remoteViews = new RemoteViews(context.getPackageName(), layout);
        }
        return remoteViews;
    }


    /**
     * The background gets bgColor, and the current-block texts and the eight hourly labels get
     * textColor, while the hourly icons are left untinted.
     */
    @Override
    protected void applyColors(Context context, RemoteViews remoteViews, int textColor,
                             int bgColor) {
        remoteViews.setInt(R.id.widget_background, "setBackgroundColor", bgColor);
        remoteViews.setTextColor(R.id.widget_title, textColor);
        remoteViews.setTextColor(R.id.widget_temp, textColor);
        remoteViews.setTextColor(R.id.widget_report_time, textColor);
        remoteViews.setTextColor(R.id.widget_rainamnt, textColor);
        remoteViews.setTextColor(R.id.widget_wind_option, textColor);

        // 3시간 예보
        remoteViews.setTextColor(R.id.widget_hourday_one, textColor);
        remoteViews.setTextColor(R.id.widget_hourday_two, textColor);
        remoteViews.setTextColor(R.id.widget_hourday_three, textColor);
        remoteViews.setTextColor(R.id.widget_hourday_four, textColor);

        remoteViews.setTextColor(R.id.widget_hourtemp_one, textColor);
        remoteViews.setTextColor(R.id.widget_hourtemp_two, textColor);
        remoteViews.setTextColor(R.id.widget_hourtemp_three, textColor);
        remoteViews.setTextColor(R.id.widget_hourtemp_four, textColor);
    }

    @Override
    protected void applyTextSizes(Context context, RemoteViews remoteViews) {
        // These twelve views share the small text dimension and are all scaled by the user's font
        // size difference.
        int[] smallViewIds = {R.id.widget_title, R.id.widget_report_time, R.id.widget_rainamnt,
                R.id.widget_wind_option,
                R.id.widget_hourday_one, R.id.widget_hourday_two, R.id.widget_hourday_three, R
                .id.widget_hourday_four,
                R.id.widget_hourtemp_one, R.id.widget_hourtemp_two, R.id.widget_hourtemp_three, R
                .id.widget_hourtemp_four,};
        Resources res = context.getResources();
        // The screen density is passed with each size so scaleTextSize can convert between pixel
        // and density units.
        float scale = res.getDisplayMetrics().density;
        float normalSize = res.getDimension(R.dimen.widget_text_small);
        float sizeDiff = AppPrefs.getFontSizeDiff(context);
        for (int viewId : smallViewIds) {
            scaleTextSize(remoteViews, viewId, normalSize, scale,
                    sizeDiff);
        }
        // current temperature only
        normalSize = res.getDimension(R.dimen.widget_one_temp_text);
        // A zero or positive difference is replaced by 0, so the large temperature keeps its base
        // dimension and only a negative difference is passed through.
        if (sizeDiff < 0.0f) {
            // the current temperature only shrinks, never grows
            scaleTextSize(remoteViews, R.id.widget_temp, normalSize, scale, sizeDiff);
        } else {
            scaleTextSize(remoteViews, R.id.widget_temp, normalSize, scale, 0);
        }
    }
}
