/*
 * Builds the large current-weather widget. updateWidget inflates a layout chosen by the shadow
 * preference and reads daily pairs and hourly rows from WeatherDataAccess. It then fills the
 * title, the current or forecast block, a today row, a tomorrow row, four hourly slots and the
 * remaining week rows, applies text sizes and colours, and pushes the views to AppWidgetManager.
 * setTomorrowForecast's result decides whether setWeekForecast starts at slot two or slot three,
 * and setTodayForecast returns the district calendar that the week labels are counted from.
 * Binding errors are caught, so the update is still sent with whatever had been set.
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
import java.util.Calendar;

import org.brivelor.app.weather.appwidget.model.DailyForecast;
import org.brivelor.app.weather.appwidget.model.HourlyForecast;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.cache.WeatherUtils;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.brivelor.lib.util.DateUtil;
import org.brivelor.weather.R;

@SuppressLint("DefaultLocale")
public class CurrentAllWidgetProvider extends AbstractWeatherWidget {
    private final static String TAG = "CurrentAllWidgetProvider";

    /**
     * Called for each widget refresh. The fields are bound in a fixed order, and two nested try
     * blocks let a failing week section leave the rest of the layout styled.
     */
    @Override
    public void updateWidget(Context mContext, AppWidgetManager mAppWidgetManager, WidgetConfig wc, boolean isShowProgress, boolean isFontChanged) {
        // Provider code 0 is passed, although createRemoteViews picks the same layout for any
        // code.
        RemoteViews remoteView = createRemoteViews(mContext, 0);
        boolean isCurrentWeatherHidden = AppPrefs.isCurrentWeatherHidden(mContext);
        boolean showWind = AppPrefs.isWindShown(mContext);

        // Both preferences are read before this check. On null input the widget is left as it was
        // and updateAppWidget is not called.
        if (remoteView == null || wc == null) {
            Log.e(TAG, "Failed to create Remote Widget View");
            return;
        }

        // The spinner is set on every update, so a spinner shown by an earlier update is hidden
        // again when isShowProgress is false.
        int visibility = isShowProgress ? View.VISIBLE : View.GONE;

        try {
            remoteView.setViewVisibility(R.id.progress, visibility);
            remoteView.setViewVisibility(R.id.widget_wind_option, showWind ? View.VISIBLE : View.GONE);

            // Both lists are loaded up front. Daily pairs are keyed by the config's info and temp
            // codes, and hourly rows by its grid xPos and yPos.
            ArrayList<DailyForecast> forecasts = WeatherDataAccess.getForecastPairs(mContext.getContentResolver(), wc.infoCode, wc.tempCode);
            ArrayList<HourlyForecast> hourlyForecasts = WeatherDataAccess.getFirstSixHourly(mContext.getContentResolver(), wc.xPos, wc.yPos);

            bindTitle(mContext, remoteView, wc, false);
            // When current weather is hidden, the forecast block takes its place, and
            // setHourlyForecast below starts one entry later.
            if (!isCurrentWeatherHidden) {
                bindCurrentWeather(mContext, remoteView, wc, false);
            } else {
                bindForecast(mContext, remoteView, wc, false);
            }

            WidgetHelper.setWidgetClickBehavior(mContext, wc, remoteView, R.id.widget_background, R.id.widget_title, AppPrefs.getWidgetClickAction(mContext));

            // The order matters: tomorrow's result must be known before the week rows are chosen,
            // and today's calendar anchors the week labels.
            Calendar localToday = setTodayForecast(mContext, remoteView, wc);
            boolean shouldSkipFirstDaily = setTomorrowForecast(mContext, remoteView, wc);
            setHourlyForecast(mContext, remoteView, hourlyForecasts, isCurrentWeatherHidden);
            // This has its own try, so a short or null forecast list stops only the week rows; the
            // last-row visibility, sizes and colours still run.
            try {
                setWeekForecast(mContext, remoteView, forecasts, wc.infoCode, localToday, shouldSkipFirstDaily);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list is not read after this point.
            if (forecasts != null) {
                forecasts.clear();
            }

            // 날씨 예보 옵션에 따른 UI 처리
            if (AppPrefs.isLastHidden(mContext)) {
                remoteView.setViewVisibility(R.id.last_week, View.GONE);
                remoteView.setViewVisibility(R.id.last_hour, View.GONE);
            } else {
                remoteView.setViewVisibility(R.id.last_week, View.VISIBLE);
                remoteView.setViewVisibility(R.id.last_hour, View.VISIBLE);
            }

            // Sizes and colours run after all text is set. An exception thrown earlier in the
            // outer try skips both, but the update is still sent.
            applyTextSizes(mContext, remoteView);
            applyColors(mContext, remoteView, wc.fgColor, wc.bgColor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Instruct the widget manager to update the widget
        mAppWidgetManager.updateAppWidget(wc.widgetId, remoteView);
    }

    /**
     * Fills the week rows from forecastPairs in order. If shouldSkipFirstDaily is true, meaning
     * tomorrow failed to bind, the five slots two to six are used; otherwise the four slots three
     * to six are used. A null or shorter list throws; updateWidget catches it and styles the rest.
     */
    private void setWeekForecast(Context mContext, RemoteViews remoteView, ArrayList<DailyForecast> forecastPairs, String infoCode, Calendar localToday, boolean shouldSkipFirstDaily) {
        // Three parallel arrays of equal length, where index i of each addresses the same row.
        // Their length also sets how many day labels and forecast entries are used.
        int[] ivWeekIcons, tvWeekDays, tvWeekTemps;
        if (shouldSkipFirstDaily) {
            ivWeekIcons = new int[]{R.id.widget_weekicon_two, R.id.widget_weekicon_three, R.id.widget_weekicon_four,
                    R.id.widget_weekicon_five, R.id.widget_weekicon_six};
            tvWeekDays = new int[]{R.id.widget_weekday_two, R.id.widget_weekday_three,
                    R.id.widget_weekday_four, R.id.widget_weekday_five, R.id.widget_weekday_six};
            tvWeekTemps = new int[]{R.id.widget_weektemp_two, R.id.widget_weektemp_three,
                    R.id.widget_weektemp_four, R.id.widget_weektemp_five, R.id.widget_weektemp_six};
        } else {
            ivWeekIcons = new int[]{R.id.widget_weekicon_three, R.id.widget_weekicon_four,
                    R.id.widget_weekicon_five, R.id.widget_weekicon_six};
            tvWeekDays = new int[]{R.id.widget_weekday_three, R.id.widget_weekday_four,
                    R.id.widget_weekday_five, R.id.widget_weekday_six};
            tvWeekTemps = new int[]{R.id.widget_weektemp_three, R.id.widget_weektemp_four,
                    R.id.widget_weektemp_five, R.id.widget_weektemp_six};
        }

        // One label is requested per slot, counted from the week issue time relative to
        // localToday, so weekDays[i] lines up with forecastPairs.get(i).
        String[] weekDays = WeatherTimeCache.formatDayLabels(WeatherTimeCache.getWeekIssueCalendar(mContext, infoCode), localToday, ivWeekIcons.length);

        for (int i = 0; i < ivWeekIcons.length; i++) {
            DailyForecast pair = forecastPairs.get(i);
            // The raw strings are shown without rounding: a low of "3" and a high of "12" give "3
            // / 12°".
            String temp = String.format("%s / %s°", pair.lowTemp, pair.highTemp);

            WeatherIcons.setWidgetIcon(mContext, remoteView, ivWeekIcons[i], pair.weatherCode);
            remoteView.setTextViewText(tvWeekTemps[i], temp);
            remoteView.setTextViewText(tvWeekDays[i], weekDays[i]);
        }
    }

    /**
     * The four slots read consecutive entries starting at 0, or at 1 when isCurrentWeatherHidden is
     * true, so the list needs four or five entries.
     */
    private void setHourlyForecast(Context mContext, RemoteViews remoteView, ArrayList<HourlyForecast> hourlyForecasts, boolean isCurrentWeatherHidden) {
        int[] tvHourDays = {R.id.widget_hourday_one, R.id.widget_hourday_two,
                R.id.widget_hourday_three, R.id.widget_hourday_four};
        int[] tvHourTemps = {R.id.widget_hourtemp_one, R.id.widget_hourtemp_two,
                R.id.widget_hourtemp_three, R.id.widget_hourtemp_four};
        int[] ivHourIcons = {R.id.widget_houricon_one, R.id.widget_houricon_two,
                R.id.widget_houricon_three, R.id.widget_houricon_four};

        // Example: with current weather hidden, slots one to four show entries 1 to 4, and entry 0
        // is skipped.
        int index = isCurrentWeatherHidden ? 1 : 0;
        for (int i = 0; i < tvHourDays.length; i++) {
            HourlyForecast hourly = hourlyForecasts.get(index);
            // curTemp is rounded and rainProb is shown as is: "21.6" and "30" give "22° / 30%".
            String temp = String.format("%d° / %s%%", WeatherUtils.parseRoundedInt(hourly.curTemp), hourly.rainProb);
            // The report hour decides the night variant of the sky and rain icon.
            boolean isNight = WeatherIcons.isNightHour(hourly.reportHour);
            WeatherIcons.setWidgetIconByCode(mContext, remoteView, ivHourIcons[i], hourly.skyStat, hourly.rainStat, isNight);

            remoteView.setTextViewText(tvHourTemps[i], temp);
            remoteView.setTextViewText(tvHourDays[i], WeatherUtils.toAmPmHourKorean(hourly.reportHour));
            index++;
        }
    }

    /**
     * Fills slot one with today's label, temperature range and sky icon, and returns the district
     * calendar so the week labels can count from it.
     */
    private Calendar setTodayForecast(Context mContext, RemoteViews remoteView, WidgetConfig wc) {
        WeatherIcons.IconInfo skySummary = WeatherDataAccess.getDailySkySummary(mContext.getContentResolver(), wc.xPos, wc.yPos, "1");

        // The temperature record is looked up for the district time shifted by one day through
        // DateUtil, while the sky summary uses key "1". The tomorrow row uses two days and key
        // "2".
        String time = DateUtil.addDaysToTime(WeatherTimeCache.getDistrictTime(mContext, wc.xPos, wc.yPos), 1);
        org.brivelor.app.weather.data.weather.local.DailyForecast todayForecast = WeatherDataAccess.getTemperatureHistory(mContext.getContentResolver(), wc.xPos, wc.yPos, time);
        // This stays empty when no record exists, so the row shows no range instead of text from
        // an older update.
        String temps = "";
        if (todayForecast != null) {
            String min = todayForecast.lowTemp;
            int intMin = WeatherUtils.parseRoundedInt(min);
            String max = todayForecast.highTemp;
            int intMax = WeatherUtils.parseRoundedInt(max);

            // Both ends are rounded half away from zero: "-2.5" and "7.4" give "-3 / 7°".
            temps = String.format("%d / %d°", intMin, intMax);
        }

        Calendar localToday = WeatherTimeCache.getDistrictCalendar(mContext, wc.xPos, wc.yPos);
        remoteView.setTextViewText(R.id.widget_weekday_one, WeatherTimeCache.formatDayLabel(localToday, false));
        remoteView.setTextViewText(R.id.widget_weektemp_one, temps);

        // With no summary, the icon is set from a null code.
        if (skySummary == null) {
            WeatherIcons.setWidgetIcon(mContext, remoteView, R.id.widget_weekicon_one, null);
        } else {
            WeatherIcons.setWidgetIconByCode(mContext, remoteView, R.id.widget_weekicon_one, skySummary.code, skySummary.rainStat, false);
        }
        return localToday;
    }

    /**
     * Fills slot two with tomorrow's data. Any exception in the body makes it return true, and
     * setWeekForecast then writes slot two itself, replacing anything bound here before the
     * failure.
     */
    private boolean setTomorrowForecast(Context mContext, RemoteViews remoteView, WidgetConfig wc) {
        boolean shouldSkipFirstWeekForecast = false;
        try {
            WeatherIcons.IconInfo skySummary = WeatherDataAccess.getDailySkySummary(mContext.getContentResolver(), wc.xPos, wc.yPos, "2");

            String time = DateUtil.addDaysToTime(WeatherTimeCache.getDistrictTime(mContext, wc.xPos, wc.yPos), 2);
            org.brivelor.app.weather.data.weather.local.DailyForecast tomorrowForecast = WeatherDataAccess.getTemperatureHistory(mContext.getContentResolver(), wc.xPos, wc.yPos, time);
            String temps = "";
            if (tomorrowForecast != null) {
                String min = tomorrowForecast.lowTemp;
                int intMin = WeatherUtils.parseRoundedInt(min);
                String max = tomorrowForecast.highTemp;
                int intMax = WeatherUtils.parseRoundedInt(max);

                temps = String.format("%d / %d°", intMin, intMax);
            }

            // This uses the same district calendar as the today row; the true flag passed to
            // formatDayLabel is what sets this label apart from today's.
            Calendar localTomorrow = WeatherTimeCache.getDistrictCalendar(mContext, wc.xPos, wc.yPos);
            remoteView.setTextViewText(R.id.widget_weekday_two, WeatherTimeCache.formatDayLabel(localTomorrow, true));
            remoteView.setTextViewText(R.id.widget_weektemp_two, temps);

            if (skySummary == null) {
                WeatherIcons.setWidgetIcon(mContext, remoteView, R.id.widget_weekicon_two, null);
            } else {
                WeatherIcons.setWidgetIconByCode(mContext, remoteView, R.id.widget_weekicon_two, skySummary.code, skySummary.rainStat, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
            shouldSkipFirstWeekForecast = true;
        }

        return shouldSkipFirstWeekForecast;
    }

    /**
     * In both branches the shadow preference alone picks the layout, and a new RemoteViews is
     * built on each call, so the result is never null.
     */
    public RemoteViews createRemoteViews(Context mContext, int widgetProviderCode) {
        RemoteViews remoteViews = null;
        if (widgetProviderCode == 0) {
            if (AppPrefs.isShadowShown(mContext)) {
                remoteViews = new RemoteViews(mContext.getPackageName(),
                        R.layout.widget_current_all_shadow);
            } else {
                remoteViews = new RemoteViews(mContext.getPackageName(),
                        R.layout.widget_current_all);
            }

        } else {
            int layoutId = AppPrefs.isShadowShown(mContext) ?
                    R.layout.widget_current_all_shadow : R.layout.widget_current_all;
            remoteViews = new RemoteViews(mContext.getPackageName(),
                    layoutId);
        }

        return remoteViews;
    }

    /**
     * Sets the background by method name through setInt, and sets the colour of every text view
     * that shows data, including all six week rows and the four hourly slots.
     */
    @Override
    protected void applyColors(Context mContext, RemoteViews remoteView, int textColor, int backgroundColor) {
        remoteView.setInt(R.id.widget_background, "setBackgroundColor", backgroundColor);
        remoteView.setTextColor(R.id.widget_title, textColor);
        remoteView.setTextColor(R.id.widget_temp, textColor);
        remoteView.setTextColor(R.id.widget_report_time, textColor);
        remoteView.setTextColor(R.id.widget_rainamnt, textColor);
        remoteView.setTextColor(R.id.widget_wind_option, textColor);

        remoteView.setTextColor(R.id.widget_weekday_one, textColor);
        remoteView.setTextColor(R.id.widget_weekday_two, textColor);
        remoteView.setTextColor(R.id.widget_weekday_three, textColor);
        remoteView.setTextColor(R.id.widget_weekday_four, textColor);
        remoteView.setTextColor(R.id.widget_weekday_five, textColor);
        remoteView.setTextColor(R.id.widget_weekday_six, textColor);
        remoteView.setTextColor(R.id.widget_weektemp_one, textColor);
        remoteView.setTextColor(R.id.widget_weektemp_two, textColor);
        remoteView.setTextColor(R.id.widget_weektemp_three, textColor);
        remoteView.setTextColor(R.id.widget_weektemp_four, textColor);
        remoteView.setTextColor(R.id.widget_weektemp_five, textColor);
        remoteView.setTextColor(R.id.widget_weektemp_six, textColor);

        remoteView.setTextColor(R.id.widget_hourday_one, textColor);
        remoteView.setTextColor(R.id.widget_hourday_two, textColor);
        remoteView.setTextColor(R.id.widget_hourday_three, textColor);
        remoteView.setTextColor(R.id.widget_hourday_four, textColor);
        remoteView.setTextColor(R.id.widget_hourtemp_one, textColor);
        remoteView.setTextColor(R.id.widget_hourtemp_two, textColor);
        remoteView.setTextColor(R.id.widget_hourtemp_three, textColor);
        remoteView.setTextColor(R.id.widget_hourtemp_four, textColor);

    }

    @Override
    protected void applyTextSizes(Context mContext, RemoteViews remoteView) {
        // Every small label shares one base dimension, so a text view added to the layout must be
        // listed here to follow the font-size preference.
        int[] viewIds = {
                R.id.widget_title, R.id.widget_report_time, R.id.widget_rainamnt, R.id.widget_wind_option,
                R.id.widget_weekday_one, R.id.widget_weekday_two, R.id.widget_weekday_three,
                R.id.widget_weekday_four, R.id.widget_weekday_five, R.id.widget_weekday_six,
                R.id.widget_weektemp_one, R.id.widget_weektemp_two, R.id.widget_weektemp_three,
                R.id.widget_weektemp_four, R.id.widget_weektemp_five, R.id.widget_weektemp_six,
                R.id.widget_hourday_one, R.id.widget_hourday_two, R.id.widget_hourday_three, R.id.widget_hourday_four,
                R.id.widget_hourtemp_one, R.id.widget_hourtemp_two, R.id.widget_hourtemp_three, R.id.widget_hourtemp_four,
        };

        Resources resources = mContext.getResources();
        float density = resources.getDisplayMetrics().density;
        float textSize = resources.getDimension(R.dimen.widget_text_small);
        float currentDefaultTextSizeDiff = AppPrefs.getFontSizeDiff(mContext);

        for (int id : viewIds) {
            scaleTextSize(remoteView, id, textSize, density, currentDefaultTextSizeDiff);
        }

        // The large temperature only shrinks with the preference: a diff of +2 is applied as 0,
        // and a diff of -2 is applied as -2.
        float tempDiff = (currentDefaultTextSizeDiff < 0) ? currentDefaultTextSizeDiff : 0;
        scaleTextSize(remoteView, R.id.widget_temp, resources.getDimension(R.dimen.widget_one_temp_text), density, tempDiff);
    }
}
