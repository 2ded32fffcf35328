/*
 * Builds the RemoteViews for a widget that pairs the current conditions, or the forecast when
 * current weather is hidden, with two daily columns. updateWidget inflates the layout, sets
 * progress, wind and click behavior, and binds the title and weather block through inherited
 * helpers. It then fills each column with a low and high temperature, a sky icon and a rain
 * probability. These values are read through WeatherDataAccess using the widget's xPos/yPos grid
 * position. Colors and text sizes are applied last, and the update is pushed even if a step inside
 * the try threw.
 */
package org.brivelor.app.weather.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.local.DailyForecast;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.brivelor.lib.util.DateUtil;
import org.brivelor.weather.R;

public class CurrentTomorrowWidgetProvider extends AbstractWeatherWidget {

    private static final String TAG = CurrentTomorrowWidgetProvider.class.getSimpleName();

    @Override
    public void updateWidget(Context context, AppWidgetManager manager,
                             WidgetConfig widgetInfo, boolean isProgress, boolean isFontChanged) {
        // As in the other providers, forSharing 0 means the shadow preference alone picks the
        // layout.
        RemoteViews updateViews = createRemoteViews(context, 0);
        boolean isCurrentWeatherHidden = AppPrefs.isCurrentWeatherHidden(context);
        boolean showWind = AppPrefs.isWindShown(context);
        // Nothing is pushed to the AppWidgetManager when either the view or the config is null,
        // and only an error is logged.
        if (updateViews == null || widgetInfo == null) {
            Log.e(TAG, "Failed to create Remote Widget View");
            return;
        }

        // The progress view is visible only while an update is reported in progress.
        int progressVisibility = isProgress ? View.VISIBLE : View.GONE;
        try {
            updateViews.setViewVisibility(R.id.progress, progressVisibility);
            updateViews.setViewVisibility(R.id.widget_wind_option,
                    showWind ? View.VISIBLE : View.GONE);
            // Taps on the background and title are wired by WidgetHelper according to the
            // click-action preference.
            WidgetHelper.setWidgetClickBehavior(context, widgetInfo, updateViews, R.id
                            .widget_background, R.id.widget_title,
                    AppPrefs.getWidgetClickAction(context));

            // Only one of the current-weather block and the forecast block is bound, depending on
            // the hidden-weather preference.
            bindTitle(context, updateViews, widgetInfo, false);
            if (!isCurrentWeatherHidden) {
                bindCurrentWeather(context, updateViews, widgetInfo, false);
            } else {
                bindForecast(context, updateViews, widgetInfo, false);
            }

            // tomorrow
            long now = System.currentTimeMillis();
            // Both date strings are built by DateUtil from the same instant, with offsets of 0 and
            // 1 days, and serve as lookup keys for the temperature history.
            String today = DateUtil.addDaysToTime(now, 0);
            String tomorrow = DateUtil.addDaysToTime(now, 1);

            // Each lookup is keyed by the widget's grid position and a date, and column one gets
            // today's record while column two gets tomorrow's.
            DailyForecast todayHistory = WeatherDataAccess.getTemperatureHistory(
                    context.getContentResolver(), widgetInfo.xPos, widgetInfo.yPos, today);
            DailyForecast tomorrowHistory = WeatherDataAccess.getTemperatureHistory(
                    context.getContentResolver(), widgetInfo.xPos, widgetInfo.yPos, tomorrow);

            // formatTemperature(true) fills the low cell and false fills the high cell, and a
            // missing record shows a middle dot in both cells instead.
            if (todayHistory != null) {
                updateViews.setTextViewText(R.id.widget_temp_low_one,
                        todayHistory.formatTemperature(true));
                updateViews.setTextViewText(R.id.widget_temp_high_one,
                        todayHistory.formatTemperature(false));
            } else {
                updateViews.setTextViewText(R.id.widget_temp_low_one,
                        "\u00b7");
                updateViews.setTextViewText(R.id.widget_temp_high_one,
                        "\u00b7");
            }
            if (tomorrowHistory != null) {
                updateViews.setTextViewText(R.id.widget_temp_low_two,
                        tomorrowHistory.formatTemperature(true));
                updateViews.setTextViewText(R.id.widget_temp_high_two,
                        tomorrowHistory.formatTemperature(false));
            } else {
                updateViews.setTextViewText(R.id.widget_temp_low_two,
                        "\u00b7");
                updateViews.setTextViewText(R.id.widget_temp_high_two,
                        "\u00b7");
            }
            // The column captions are fixed string resources, set again on every update.
            updateViews.setTextViewText(R.id.widget_weekday_one,
                    context.getString(R.string.tomorrow_morning));
            updateViews.setTextViewText(R.id.widget_weekday_two,
                    context.getString(R.string.tomorrow_afternoon));

            // The boolean argument selects the summary, with true feeding column one and false
            // column two, and the rain probability lookups below follow the same split.
            WeatherIcons.IconInfo iconOne = WeatherDataAccess
                    .getDaySkySummary(context.getContentResolver(), widgetInfo.xPos,
                            widgetInfo.yPos, true);
            WeatherIcons.IconInfo iconTwo = WeatherDataAccess
                    .getDaySkySummary(context.getContentResolver(), widgetInfo.xPos,
                            widgetInfo.yPos, false);
            String rainProbOne = WeatherDataAccess
                    .getRainProbability(context.getContentResolver(), widgetInfo.xPos,
                            widgetInfo.yPos, true);
            String rainProbTwo = WeatherDataAccess
                    .getRainProbability(context.getContentResolver(), widgetInfo.xPos,
                            widgetInfo.yPos, false);

            // Without a summary the icon view is handed to setWidgetIcon with null. Otherwise the
            // icon is picked from the summary's code and rain state, always with the daytime
            // variant.
            if (iconOne == null) {
                WeatherIcons.setWidgetIcon(context, updateViews, R.id. widget_weekicon_one, null);
            }
            else {
                WeatherIcons.setWidgetIconByCode(context, updateViews, R.id.widget_weekicon_one,
                        iconOne.code, iconOne.rainStat, false);
            }

            // The weektemp views show the rain probability string exactly as the lookup returned
            // it, with no formatting added.
            updateViews.setTextViewText(R.id.widget_weektemp_one, rainProbOne);
            updateViews.setTextViewText(R.id.widget_weektemp_two, rainProbTwo);
            if (iconTwo == null) {
                WeatherIcons.setWidgetIcon(context, updateViews, R.id.widget_weekicon_two, null);
            }
            else {
                WeatherIcons.setWidgetIconByCode(context, updateViews, R.id.widget_weekicon_two,
                        iconTwo.code, iconTwo.rainStat, false);
            }
            // Colors and sizes come after all texts are set, and an exception earlier in the try
            // skips both calls.
            applyColors(context, updateViews, widgetInfo.fgColor, widgetInfo.bgColor);
            applyTextSizes(context, updateViews);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This call sits outside the try, so the widget is updated even after a failure, showing
        // whatever was bound before it.
        manager.updateAppWidget(widgetInfo.widgetId, updateViews);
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
                    R.layout.widget_current_tomorrow_shadow) : new RemoteViews(
                    context.getPackageName(), R.layout.widget_current_tomorrow);
        } else {
            int layout = (AppPrefs.isShadowShown(context)) ? R.layout
                    .widget_current_tomorrow_shadow : R.layout.widget_current_tomorrow;
            remoteViews = new RemoteViews(context.getPackageName(), layout);
        }
        return remoteViews;
    }

    /**
     * bgColor goes to the background, and textColor goes to every text of the current block and
     * both columns, including the four low and high cells, while icons are left untinted.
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
        remoteViews.setTextColor(R.id.widget_weekday_one, textColor);

        remoteViews.setTextColor(R.id.widget_weektemp_one, textColor);
        remoteViews.setTextColor(R.id.widget_weekday_two, textColor);

        remoteViews.setTextColor(R.id.widget_weektemp_two, textColor);

        remoteViews.setTextColor(R.id.widget_temp_low_one, textColor);
        remoteViews.setTextColor(R.id.widget_temp_high_one, textColor);

        remoteViews.setTextColor(R.id.widget_temp_low_two, textColor);
        remoteViews.setTextColor(R.id.widget_temp_high_two, textColor);
    }

    /**
     * Sizes fall into three groups. Captions and rain texts use the small dimension and the low
     * and high cells use their own dimension, both scaled by the full difference. The large
     * current temperature follows only negative differences.
     */
    @Override
    protected void applyTextSizes(Context context, RemoteViews remoteViews) {
        int[] smallViewIds = {R.id.widget_title, R.id.widget_report_time, R.id.widget_rainamnt,
                R.id.widget_wind_option,
                R.id.widget_weekday_one, R.id.widget_weektemp_one, R.id.widget_weekday_two, R.id
                .widget_weektemp_two,
        };

        // Each cell is scaled on its own, so the order of the ids in this array has no effect.
        int[] loHiViewIds = {R.id.widget_temp_low_one, R.id.widget_temp_low_two,
                R.id.widget_temp_high_one, R.id.widget_temp_high_two};

        Resources res = context.getResources();
        float scale = res.getDisplayMetrics().density;
        float normalSize = res.getDimension(R.dimen.widget_text_small);
        float sizeDiff = AppPrefs.getFontSizeDiff(context);
        for (int viewId : smallViewIds) {
            scaleTextSize(remoteViews, viewId, normalSize, scale, sizeDiff);
        }
        normalSize = res.getDimension(R.dimen.widget_lohitemp_text);
        for (int viewId : loHiViewIds) {
            scaleTextSize(remoteViews, viewId, normalSize, scale,
                    sizeDiff);
        }

        // current temperature only
        normalSize = res.getDimension(R.dimen.widget_one_temp_text);
        // A zero or positive difference is passed as 0, so the large temperature never grows
        // beyond its base dimension.
        if (sizeDiff < 0.0f) {
            scaleTextSize(remoteViews, R.id.widget_temp, normalSize, scale, sizeDiff);
        } else {
            scaleTextSize(remoteViews, R.id.widget_temp, normalSize, scale, 0);
        }
    }
}
