/*
 * Builds and posts the single ongoing weather notification. updateNotification picks a location
 * (the stored current location or the default favorite) and reads its current-sky record. When big
 * style is on, it first builds an expanded RemoteViews (week or hours), then hands it to one of
 * three builders chosen by the one-layer type preference. Each builder fills its views inside a
 * try, so a data failure still yields a notification with the default sunny icon, launch intent,
 * priority and ongoing flag. The helpers setForecastItem, setAirQuality and applyTextColor write
 * into the shared view ids that the layouts declare, and getIconResource resolves temperature
 * icons through ResourceFinder.
 */
package org.brivelor.app.weather.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.Calendar;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.WeatherResources;
import org.brivelor.app.weather.appwidget.model.CurrentWeather;
import org.brivelor.app.weather.appwidget.model.HourlyForecast;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.cache.WeatherUtils;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.air.model.AirDustInfo;
import org.brivelor.app.weather.data.weather.local.DailyForecast;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.app.weather.ui.MainActivity;
import org.brivelor.lib.compat.SdkVersion;
import org.brivelor.lib.util.DateUtil;
import org.brivelor.lib.util.ToastHelper;
import org.brivelor.lib.log.Logger;
import org.brivelor.weather.R;

@SuppressLint("DefaultLocale")
public class WeatherNotifier {
    /**
     * Serves as both the notify id and the PendingIntent request code, so each repost replaces the
     * one notification and FLAG_UPDATE_CURRENT refreshes the same intent.
     */
    private static final int NOTIFICATION_ID = 3834;
    private static final String CHANNEL_ID = "Weather";
    /**
     * Row count requested for the week view's two compact hour slots; only indexes 0 and 1 are
     * read.
     */
    private static final int LOW_CONTENT_SIZE = 2;
    private static final String CHANNEL_NAME = "알림 날씨";

    /**
     * Return values of resolveDisplayMode.
     */
    public static final int NO_FAVORITE_MODE = 0;
    public static final int NO_SKY_DATA_MODE = 1;
    public static final int CURRENT_LOCATION_MODE = 2;

    private static final String TAG = "> NotiWeatherHelper <";

    /**
     * The current-location preference wins regardless of stored favorites; otherwise the favorite
     * count decides, for example 3 favorites gives NO_SKY_DATA_MODE and 0 gives NO_FAVORITE_MODE.
     */
    public static int resolveDisplayMode(Context context) {
        boolean useCurrentLocation = AppPrefs.isCurrentLocationUsed(context);
        if (useCurrentLocation) {
            return CURRENT_LOCATION_MODE;
        } else {
            int favoritesCount = WeatherDataAccess.countFavorites(context.getContentResolver());
            if (favoritesCount > 0) {
                return NO_SKY_DATA_MODE;
            } else {
                return NO_FAVORITE_MODE;
            }
        }
    }

    /**
     * Uses the standard title and text fields instead of a custom collapsed layout. The title is
     * temperature and wind, plus the district in parentheses unless the title is hidden, and the
     * text is the air-quality line. A null sky with a non-null favorite throws inside the try,
     * leaving a notification with no title and the default icon.
     */
    @SuppressLint("NewApi")
    private static Notification buildBigNotification(Context context, Favorite favorite, CurrentWeather sky, RemoteViews expandedView) {
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        int iconResId = R.drawable.ic_stat_sunny;
        Bitmap largeIcon = null;

        // With no favorite, only the icon, intent, priority, color and ongoing flag are set.
        if (favorite != null) {
            try {
                WeatherUtils.formatLocationLine(favorite.locProv, favorite.locCity, favorite.locDist);
                String temperature = String.format("%s°", sky.curTemp);
                String windSpeed = String.format("%s %s ㎧", sky.windDesc, sky.windSpeed);

                boolean isNight = WeatherTimeCache.isNightCurrent(context, favorite.xPos, favorite.yPos);

                int iconType = AppPrefs.getStatusIconType(context);
                // Status icon type 0 draws the weather-condition icon; any other value draws a
                // temperature-number icon through getIconResource.
                iconResId = iconType == 0 ? WeatherIcons.getIconRes(sky.skyStat, sky.rainStat, isNight) : getIconResource(sky.curTemp);

                // The notification-specific bitmap is preferred; the generic icon bitmap is loaded
                // only when it returns null.
                largeIcon = WeatherIcons.loadNotificationBitmap(context, sky.skyStat, sky.rainStat, isNight);
                if (largeIcon == null) {
                    largeIcon = WeatherIcons.getIconBitmap(context, sky.skyStat, sky.rainStat, isNight);
                }

                // buildAirQualityText returns null when the air data can't be read, so the title
                // and the timestamp are still set.
                String airText = buildAirQualityText(context, favorite, AppPrefs.isWhoGuidelineUsed(context));
                boolean isTitleHidden = AppPrefs.isTitleHidden(context);

                if (isTitleHidden) {
                    notiBuilder.setContentTitle(String.format("%s  %s", temperature, windSpeed));
                    notiBuilder.setContentText(airText);
                } else {
                    notiBuilder.setContentTitle(String.format("%s  %s  (%s)", temperature, windSpeed, favorite.locDist));
                    notiBuilder.setContentText(airText);
                }

                notiBuilder.setWhen(WeatherTimeCache.getCurrentExpiry(context, favorite.xPos, favorite.yPos));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (AppPrefs.isNotificationTextColorUsed(context)) {
            // Null is passed for the collapsed view because this style has no custom collapsed
            // layout, so only the expanded view is recolored.
            applyTextColor(context, null, expandedView);
        }

        // The notification_mode extra lets the launched activity tell this entry point apart;
        // FLAG_UPDATE_CURRENT replaces extras on the existing PendingIntent for NOTIFICATION_ID.
        Intent launchIntent = WeatherUtils.buildLaunchIntent(new Intent(context, MainActivity.class).getComponent());
        launchIntent.putExtra("notification_mode", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Hiding the icon drops priority to MIN; on Android O and later the channel importance
        // from createChannel, set from the same preference, governs instead.
        if (AppPrefs.isNotificationIconHidden(context)) {
            notiBuilder.setPriority(Notification.PRIORITY_MIN);
        } else {
            notiBuilder.setPriority(Notification.PRIORITY_MAX);
        }

        notiBuilder.setSmallIcon(iconResId);
        // Ongoing notifications cannot be swiped away by the user.
        notiBuilder.setOngoing(true);

        notiBuilder.setContentIntent(pendingIntent);

        // Accent color is applied only from API 21.
        if (!SdkVersion.isBelow21) {
            notiBuilder.setColor(ResourcesCompat.getColor(context.getResources(), R.color.deep_purple_primary, null));

            notiBuilder.setLargeIcon(largeIcon);
        } else {
            notiBuilder.setLargeIcon(largeIcon);
        }

        Notification notification;
        // BigTextStyle is used only when an expanded view exists; the bigContentView assignment
        // after build then replaces the expanded layout the style produced.
        if (expandedView != null) {
            notification = new NotificationCompat.BigTextStyle(notiBuilder).build();
        } else {
            notification = notiBuilder.build();
        }

        if (expandedView != null) {
            notification.bigContentView = expandedView;
        }

        return notification;
    }


    /**
     * Custom collapsed layout with rounded temperature, wind, district name and report hour, but
     * no hourly forecast slots. Its exceptions are printed only in debug builds.
     */
    @SuppressLint("NewApi")
    private static Notification buildSimpleNotification(Context context, Favorite favorite, CurrentWeather sky,
            RemoteViews expandedView) {

        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        RemoteViews weatherView = new RemoteViews(context.getPackageName(),
                R.layout.weather_notification_simple);

        int iconRes = R.drawable.ic_stat_sunny;

        if (favorite != null) {
            try {
                String temperature = String.format("%s°", WeatherUtils.parseRoundedInt(sky.curTemp));
                String reportTime = WeatherTimeCache.getCurrentHourLabel(context, favorite.xPos, favorite.yPos);
                String windSpeed = String.format("%s %s ㎧", sky.windDesc, sky.windSpeed);

                weatherView.setTextViewText(R.id.temp, temperature);
                weatherView.setTextViewText(R.id.wind, windSpeed);
                weatherView.setTextViewText(R.id.location_title, favorite.locDist);
                weatherView.setTextViewText(R.id.report_time, reportTime);

                // GONE removes the title's space so the remaining text can use it.
                if (AppPrefs.isTitleHidden(context)) {
                    weatherView.setViewVisibility(R.id.location_title, View.GONE);
                }

                boolean isNight = WeatherTimeCache.isNightCurrent(context, favorite.xPos, favorite.yPos);
                WeatherIcons.setNotificationIconByCode(context, weatherView, R.id.current_icon, sky.skyStat,
                        sky.rainStat, isNight);

                int iconType = AppPrefs.getStatusIconType(context);
                iconRes = iconType == 0 ? WeatherIcons.getIconRes(sky.skyStat, sky.rainStat, isNight) : getIconResource(sky.curTemp);

                // Air-quality failures are caught inside setAirQuality and do not abort this try.
                setAirQuality(context, weatherView, favorite, AppPrefs.isWhoGuidelineUsed(context));
            } catch (Exception e) {
                if (AppConfig.debug) {
                    e.printStackTrace();
                }
            }
        }

        if (AppPrefs.isNotificationTextColorUsed(context)) {
            // Both the collapsed and expanded views are recolored here.
            applyTextColor(context, weatherView, expandedView);
        }

        Intent launchIntent = WeatherUtils.buildLaunchIntent(new Intent(context, MainActivity.class).getComponent());
        launchIntent.putExtra("notification_mode", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (AppPrefs.isNotificationIconHidden(context)) {
            notiBuilder.setPriority(Notification.PRIORITY_MIN);
        } else {
            notiBuilder.setPriority(Notification.PRIORITY_MAX);
        }

        notiBuilder.setSmallIcon(iconRes);
        notiBuilder.setOngoing(true);
        notiBuilder.setContentIntent(pendingIntent);
        if (!SdkVersion.isBelow21) {
            notiBuilder.setColor(ResourcesCompat.getColor(context.getResources(), R.color.deep_purple_primary, null));
        }

        notiBuilder.setCustomContentView(weatherView);

        Notification notification;
        if (expandedView != null) {
            // The expanded view must be set on the builder before build so the style carries it.
            notiBuilder.setCustomBigContentView(expandedView);
            notification = new NotificationCompat.BigTextStyle(notiBuilder).build();
        } else {
            notification = notiBuilder.build();
        }

        return notification;
    }


    /**
     * Like the simple builder, but the location line combines province, city and district, and two
     * compact slots show the first two hourly forecasts.
     */
    @SuppressLint("NewApi")
    private static Notification buildNormalNotification(Context context, Favorite favorite, CurrentWeather sky,
            RemoteViews expandedView) {
        NotificationCompat.Builder notiBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        RemoteViews weatherView = new RemoteViews(context.getPackageName(), R.layout.weather_notification_normal);

        int iconRes = R.drawable.ic_stat_sunny;

        if (favorite != null) {
            try {
                String locationText = WeatherUtils.formatLocationLine(favorite.locProv, favorite.locCity, favorite.locDist);
                String temperature = String.format("%s°", sky.curTemp);
                String reportTime = WeatherTimeCache.getCurrentHourLabel(context, favorite.xPos, favorite.yPos);
                String windSpeed = String.format("%s %s ㎧", sky.windDesc, sky.windSpeed);

                weatherView.setTextViewText(R.id.temp, temperature);
                weatherView.setTextViewText(R.id.wind, windSpeed);
                weatherView.setTextViewText(R.id.location_title, locationText);
                weatherView.setTextViewText(R.id.report_time, reportTime);

                // Indexes 0 and 1 are read at this call site, outside setForecastItem's catch, so
                // fewer than two records jump to the outer catch and skip title hiding, the status
                // icon and air quality.
                ArrayList<HourlyForecast> hourlySix =
                        WeatherDataAccess.getFirstSixHourly(context.getContentResolver(), favorite.xPos, favorite.yPos);

                setForecastItem(context, weatherView, R.id.first_icon, R.id.first_time, hourlySix.get(0));
                setForecastItem(context, weatherView, R.id.second_icon, R.id.second_time, hourlySix.get(1));

                if (AppPrefs.isTitleHidden(context)) {
                    weatherView.setViewVisibility(R.id.location_title, View.GONE);
                }

                boolean isNight = WeatherTimeCache.isNightCurrent(context, favorite.xPos, favorite.yPos);
                WeatherIcons.setNotificationIconByCode(context, weatherView, R.id.current_icon, sky.skyStat,
                        sky.rainStat, isNight);

                int iconType = AppPrefs.getStatusIconType(context);
                iconRes = iconType == 0 ? WeatherIcons.getIconRes(sky.skyStat, sky.rainStat, isNight) : getIconResource(sky.curTemp);

                setAirQuality(context, weatherView, favorite, AppPrefs.isWhoGuidelineUsed(context));
            } catch (Exception e) {
                if (AppConfig.debug) {
                    e.printStackTrace();
                }
            }
        }

        if (AppPrefs.isNotificationTextColorUsed(context)) {
            applyTextColor(context, weatherView, expandedView);
        }

        Intent launchIntent = WeatherUtils.buildLaunchIntent(new Intent(context, MainActivity.class).getComponent());
        launchIntent.putExtra("notification_mode", true);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (AppPrefs.isNotificationIconHidden(context)) {
            notiBuilder.setPriority(Notification.PRIORITY_MIN);
        } else {
            notiBuilder.setPriority(Notification.PRIORITY_MAX);
        }

        notiBuilder.setSmallIcon(iconRes);
        notiBuilder.setOngoing(true);
        notiBuilder.setContentIntent(pendingIntent);
        if (!SdkVersion.isBelow21) {
            notiBuilder.setColor(ResourcesCompat.getColor(context.getResources(), R.color.deep_purple_primary, null));
        }

        notiBuilder.setCustomContentView(weatherView);

        Notification notification;
        if (expandedView != null) {
            notiBuilder.setCustomBigContentView(expandedView);
            notification = new NotificationCompat.BigTextStyle(notiBuilder).build();
        } else {
            notification = notiBuilder.build();
        }

        return notification;
    }

    /**
     * Expanded layout holding current weather, two compact slots from hourly records 0 and 1, and
     * four columns from records 2 to 5 with temperature, rain probability and an AM/PM hour label.
     * It returns the view even when filling fails part way.
     */
    private static RemoteViews buildHoursView(Context context, Favorite favorite, CurrentWeather sky) {
        Logger.log(TAG, "-------------------------------make noti -----------------------------------");
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.weather_notification_hours);

        if (favorite != null) {
            try {
                String locationText = WeatherUtils.formatLocationLine(favorite.locProv, favorite.locCity, favorite.locDist);
                String temperature = String.format("%s°", sky.curTemp);
                String reportTime = WeatherTimeCache.getCurrentHourLabel(context, favorite.xPos, favorite.yPos);
                String windSpeed = String.format("%s %s ㎧", sky.windDesc, sky.windSpeed);

                expandedView.setTextViewText(R.id.temp, temperature);
                expandedView.setTextViewText(R.id.wind, windSpeed);
                expandedView.setTextViewText(R.id.location_title, locationText);
                expandedView.setTextViewText(R.id.report_time, reportTime);

                boolean isNight = WeatherTimeCache.isNightCurrent(context, favorite.xPos, favorite.yPos);
                WeatherIcons.setNotificationIconByCode(context, expandedView, R.id.current_icon, sky.skyStat,
                        sky.rainStat, isNight);

                // The three arrays are parallel: column i uses iconIds[i], timeIds[i] and
                // tempIds[i].
                int[] iconIds = new int[]{R.id.icon_one, R.id.icon_two, R.id.icon_three, R.id.icon_four};
                int[] timeIds = new int[]{R.id.title_one, R.id.title_two, R.id.title_three, R.id.title_four};
                int[] tempIds = new int[]{R.id.temp_one, R.id.temp_two, R.id.temp_three, R.id.temp_four};

                ArrayList<HourlyForecast> hourlySix =
                        WeatherDataAccess.getFirstSixHourly(context.getContentResolver(), favorite.xPos, favorite.yPos);

                setForecastItem(context, expandedView, R.id.first_icon, R.id.first_time, hourlySix.get(0));
                setForecastItem(context, expandedView, R.id.second_icon, R.id.second_time, hourlySix.get(1));

                for (int i = 0; i < iconIds.length; i++) {
                    // The offset skips the two compact slots, so i=0 reads record 2 and i=3 reads
                    // record 5; fewer than six records throw, and the outer catch leaves the later
                    // columns unfilled.
                    HourlyForecast hourly = hourlySix.get(i + 2);
                    // For example, curTemp "24" and rainProb "30" give "24° / 30%", where %%
                    // prints a literal percent sign.
                    String tempText = String.format("%d° / %s%%", WeatherUtils.parseRoundedInt(hourly.curTemp), hourly.rainProb);
                    // Night is judged by each forecast hour, not by the current time.
                    boolean isNightHour = WeatherIcons.isNightHour(hourly.reportHour);
                    WeatherIcons.setNotificationIconByCode(context, expandedView, iconIds[i], hourly.skyStat,
                            hourly.rainStat, isNightHour);

                    expandedView.setTextViewText(tempIds[i], tempText);
                    expandedView.setTextViewText(timeIds[i], WeatherUtils.toAmPmHourKorean(hourly.reportHour));
                }

                setAirQuality(context, expandedView, favorite, AppPrefs.isWhoGuidelineUsed(context));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return expandedView;
    }

    /**
     * Expanded layout with four day columns. Column 0 is tomorrow, built from a per-date
     * temperature record and sky summary "1". Column 1 is the day after, built from "2" inside its
     * own try. The remaining columns come from the weekly forecast pairs, and the two compact
     * slots come from a two-row hourly query.
     */
    private static RemoteViews buildWeekView(Context context, Favorite favorite, CurrentWeather sky) {
        Calendar calendar;

        Logger.log(TAG, "-------------------------------make noti -----------------------------------");
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.weather_notification_week);

        if (favorite != null) {
            try {
                String locationText = WeatherUtils.formatLocationLine(favorite.locProv, favorite.locCity, favorite.locDist);
                String temperature = String.format("%s°", sky.curTemp);
                String reportTime = WeatherTimeCache.getCurrentHourLabel(context, favorite.xPos, favorite.yPos);
                String windSpeed = String.format("%s %s ㎧", sky.windDesc, sky.windSpeed);

                expandedView.setTextViewText(R.id.temp, temperature);
                expandedView.setTextViewText(R.id.wind, windSpeed);
                expandedView.setTextViewText(R.id.location_title, locationText);
                expandedView.setTextViewText(R.id.report_time, reportTime);

                boolean isNight = WeatherTimeCache.isNightCurrent(context, favorite.xPos, favorite.yPos);
                WeatherIcons.setNotificationIconByCode(context, expandedView, R.id.current_icon, sky.skyStat,
                        sky.rainStat, isNight);

                int[] iconIds = new int[]{R.id.icon_one, R.id.icon_two, R.id.icon_three, R.id.icon_four};
                int[] timeIds = new int[]{R.id.title_one, R.id.title_two, R.id.title_three, R.id.title_four};
                int[] tempIds = new int[]{R.id.temp_one, R.id.temp_two, R.id.temp_three, R.id.temp_four};

                ArrayList<org.brivelor.app.weather.appwidget.model.DailyForecast> dailies = WeatherDataAccess.getForecastPairs(context.getContentResolver(),
                        favorite.infoCode, favorite.tempCode);

                // The district's time is the base for the date keys, so the days follow its cached
                // clock, not the device's.
                long districtTime = WeatherTimeCache.getDistrictTime(context, favorite.xPos, favorite.yPos);
                String dateOne = DateUtil.addDaysToTime(districtTime, 1);
                DailyForecast dailyForecast =
                        WeatherDataAccess.getTemperatureHistory(context.getContentResolver(), favorite.xPos, favorite.yPos, dateOne);

                // A day with no temperature record shows empty text rather than aborting the view.
                String tempOne = "";
                if (dailyForecast != null) {
                    int lowRounded = WeatherUtils.parseRoundedInt(dailyForecast.lowTemp);
                    int highRounded = WeatherUtils.parseRoundedInt(dailyForecast.highTemp);
                    tempOne = String.format("%d / %d°", lowRounded, highRounded);
                }

                WeatherIcons.IconInfo skyIconOne = WeatherDataAccess.getDailySkySummary(context.getContentResolver(),
                        favorite.xPos, favorite.yPos, "1");
                calendar = WeatherTimeCache.getDistrictCalendar(context, favorite.xPos, favorite.yPos);
                String dateOneLabel = WeatherTimeCache.formatDayLabel(calendar, false);
                expandedView.setTextViewText(timeIds[0], dateOneLabel);
                expandedView.setTextViewText(tempIds[0], tempOne);

                // A missing sky summary still sets an icon, passing a null code.
                if (skyIconOne == null) {
                    WeatherIcons.setNotificationIcon(context, expandedView, iconIds[0], null);
                } else {
                    WeatherIcons.setNotificationIconByCode(context, expandedView, iconIds[0], skyIconOne.code,
                            skyIconOne.rainStat, false);
                }

                // Whether the day-after column was filled decides where the weekly data starts and
                // how many columns it fills.
                boolean secondDayFailed;

                Calendar nextCalendar = WeatherTimeCache.getDistrictCalendar(context, favorite.xPos, favorite.yPos);
                try {
                    String dateTwo = DateUtil.addDaysToTime(districtTime, 2);
                    dailyForecast = WeatherDataAccess.getTemperatureHistory(context.getContentResolver(), favorite.xPos,
                            favorite.yPos, dateTwo);

                    String tempTwo = "";
                    if (dailyForecast != null) {
                        int lowRounded = WeatherUtils.parseRoundedInt(dailyForecast.lowTemp);
                        int highRounded = WeatherUtils.parseRoundedInt(dailyForecast.highTemp);
                        tempTwo = String.format("%d / %d°", lowRounded, highRounded);
                    }

                    String dateTwoLabel = WeatherTimeCache.formatDayLabel(nextCalendar, true);
                    expandedView.setTextViewText(timeIds[1], dateTwoLabel);
                    expandedView.setTextViewText(tempIds[1], tempTwo);

                    WeatherIcons.IconInfo skyIconTwo = WeatherDataAccess.getDailySkySummary(context.getContentResolver(),
                            favorite.xPos, favorite.yPos, "2");

                    if (skyIconTwo == null) {
                        WeatherIcons.setNotificationIcon(context, expandedView, iconIds[1], null);
                    } else {
                        WeatherIcons.setNotificationIconByCode(context, expandedView, iconIds[1], skyIconTwo.code,
                                skyIconTwo.rainStat, false);
                    }
                    secondDayFailed = false;
                } catch (Exception e) {
                    // The weekly data then fills the slots from the second one on.
                    e.printStackTrace();
                    secondDayFailed = true;
                }

                // The weekly issue time for infoCode and the chosen day calendar produce four
                // labels, of which only the first loopSize are used.
                Calendar baseTime = WeatherTimeCache.getWeekIssueCalendar(context, favorite.infoCode);

                String[] dayLabels;
                if (secondDayFailed) {
                    dayLabels = WeatherTimeCache.formatDayLabels(baseTime, calendar, 4) ;
                } else {
                    dayLabels = WeatherTimeCache.formatDayLabels(baseTime, nextCalendar, 4) ;
                }

                // On success, dailies[0] and dailies[1] go to columns 2 and 3; on failure,
                // dailies[0..2] go to columns 1 to 3. Either way the last column is filled, and
                // dailies needs at least loopSize entries.
                int startIndex = secondDayFailed ? 1 : 2;
                int loopSize = secondDayFailed ? 3 : 2;
                for (int i = 0; i < loopSize; i++) {
                    org.brivelor.app.weather.appwidget.model.DailyForecast forecast = dailies.get(i);
                    // Weekly temperatures are shown as their raw strings, not rounded like the
                    // first two columns.
                    String tempText = String.format("%s / %s°", forecast.lowTemp, forecast.highTemp);
                    WeatherIcons.setNotificationIcon(context, expandedView, iconIds[i + startIndex], forecast.weatherCode);
                    expandedView.setTextViewText(tempIds[i + startIndex], tempText);
                    // Labels are indexed by i, not by column, because the label array starts at
                    // the first weekly day.
                    expandedView.setTextViewText(timeIds[i + startIndex], dayLabels[i]);
                }

                ArrayList<HourlyForecast> hourlyTwo =
                        WeatherDataAccess.getHourlyRecordsLimit(context.getContentResolver(), favorite.xPos, favorite.yPos,  LOW_CONTENT_SIZE);
                setForecastItem(context, expandedView, R.id.first_icon, R.id.first_time, hourlyTwo.get(0));
                setForecastItem(context, expandedView, R.id.second_icon, R.id.second_time, hourlyTwo.get(1));

                setAirQuality(context, expandedView, favorite, AppPrefs.isWhoGuidelineUsed(context));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return expandedView;
    }

    /**
     * Only text colors change, and a null view is skipped. The collapsed view also gets the PM
     * value and title ids, while the expanded view gets the four column titles and temperatures
     * instead.
     */
    private static void applyTextColor(Context context, RemoteViews weatherView, RemoteViews expandedView) {
        int notiColor = AppPrefs.getNotificationTextColor(context);

        if (weatherView != null) {
            weatherView.setTextColor(R.id.temp, notiColor);
            weatherView.setTextColor(R.id.wind, notiColor);
            weatherView.setTextColor(R.id.location_title, notiColor);
            weatherView.setTextColor(R.id.report_time, notiColor);

            weatherView.setTextColor(R.id.second_time, notiColor);
            weatherView.setTextColor(R.id.first_time, notiColor);

            weatherView.setTextColor(R.id.pm10, notiColor);
            weatherView.setTextColor(R.id.pm25, notiColor);
            weatherView.setTextColor(R.id.pm10_title, notiColor);
            weatherView.setTextColor(R.id.pm25_title, notiColor);
        }

        if (expandedView != null) {
            expandedView.setTextColor(R.id.temp, notiColor);
            expandedView.setTextColor(R.id.wind, notiColor);
            expandedView.setTextColor(R.id.location_title, notiColor);
            expandedView.setTextColor(R.id.report_time, notiColor);

            expandedView.setTextColor(R.id.second_time, notiColor);
            expandedView.setTextColor(R.id.first_time, notiColor);

            expandedView.setTextColor(R.id.title_one, notiColor);
            expandedView.setTextColor(R.id.title_two, notiColor);
            expandedView.setTextColor(R.id.title_three, notiColor);
            expandedView.setTextColor(R.id.title_four, notiColor);

            expandedView.setTextColor(R.id.temp_one, notiColor);
            expandedView.setTextColor(R.id.temp_two, notiColor);
            expandedView.setTextColor(R.id.temp_three, notiColor);
            expandedView.setTextColor(R.id.temp_four, notiColor);
        }
    }


    /**
     * Name pattern for temperature icons: the absolute degree number plus a "_minus" suffix when
     * below zero.
     */
    private static final String RESOURCE = "ic_stat_%d%s";

    /**
     * Clamps the rounded temperature to -31 to 46, so anything colder than -30 shares one icon and
     * anything hotter than 45 shares another. For example, "-5" gives ic_stat_5_minus, "50" gives
     * ic_stat_46 and "0" gives ic_stat_0. A parse failure keeps ic_stat_oops.
     */
    private static int getIconResource(String tempStr) {
        int resource = R.drawable.ic_stat_oops;
        try {
            int temp = WeatherUtils.parseRoundedInt(tempStr);

            if (temp < -30) {
                temp = -31;
            } else if (temp > 45) {
                temp = 46;
            }

            boolean isMinus = temp < 0;
            temp = Math.abs(temp);
            resource = ResourceFinder.getResourceId(WeatherResources.DrawableIds.class, String.format(RESOURCE, temp, isMinus ? "_minus" : ""));
        } catch (Exception e) {
            // Falls back to the default status icon.
        }

        return resource;
    }

    /**
     * Public entry that rebuilds and reposts the notification from stored data. A null context
     * returns before any work. A null favorite (and so a null sky) still posts a notification that
     * carries only defaults.
     */
    public static void updateNotification(Context context) {
        if (AppConfig.debug) {
            Log.e(TAG, "Weather notification is called.");
        }

        if (context == null) {
            return;
        }

        ContentResolver resolver = context.getContentResolver();
        Favorite favorite;
        // The current-location preference reads the stored current location instead of the default
        // favorite.
        if (AppPrefs.isCurrentLocationUsed(context)) {
            favorite = WeatherDataAccess.getCurrentLocation(context.getContentResolver());
        } else {
            favorite = WeatherDataAccess.getDefaultFavorite(context.getContentResolver());
        }

        CurrentWeather sky = null;

        if (favorite != null) {
            sky = WeatherDataAccess.getSkyRecord(resolver, favorite.xPos, favorite.yPos);
        }

        RemoteViews expandedView = null;
        // An expanded view is built only in big style; the week preference picks the daily layout
        // over the hourly one.
        if (AppPrefs.isBigStyle(context)) {
            if (AppPrefs.isWeekWeatherUsed(context)) {
                expandedView = buildWeekView(context, favorite, sky);
            } else {
                expandedView = buildHoursView(context, favorite, sky);
            }
        }

        Notification notification;
        // Type 0 selects the big builder, 2 the normal builder, and every other value, including
        // 1, the simple builder.
        switch (AppPrefs.getOneLayerNotificationType(context)) {
            case 0:
                notification = buildBigNotification(context, favorite, sky, expandedView);
                break;
            case 2:
                notification = buildNormalNotification(context, favorite, sky, expandedView);
                break;
            default:
                notification = buildSimpleNotification(context, favorite, sky, expandedView);
                break;
        }

        NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notifyManager != null) {
            // Cancelling first makes the system post a fresh notification rather than update the
            // existing one in place.
            if (AppPrefs.isGalaxyNotification(context)) {
                notifyManager.cancel(NOTIFICATION_ID);
            }

            // On Android O and later the channel must exist before notify; its importance follows
            // the same icon-hidden preference used for priority.
            createChannel(context, CHANNEL_ID, CHANNEL_NAME, !AppPrefs.isNotificationIconHidden(context));
            notifyManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Grade values index both the icon arrays and the grade label array chosen by the WHO
     * preference. The icons are made visible only after both lookups succeed; any exception, such
     * as a grade outside the arrays, leaves the views as the layout defines them. Favorite must be
     * non-null.
     */
    private static void setAirQuality(Context context, RemoteViews remoteViews, Favorite favorite, boolean isWhoUsed) {
        try {
            String[] grades = context.getResources().getStringArray(
                    (isWhoUsed) ? R.array.who_air_grade : R.array.air_grade);

            WeatherDataAccess.AirSnapshot airSnapshot = WeatherDataAccess.getAirInfo(context,
                    favorite.locProv, favorite.locCity, favorite.locDist, isWhoUsed);

            remoteViews.setImageViewResource(R.id.icon_pm10, (isWhoUsed) ?
                    AirDustInfo.whoIcons[airSnapshot.pm10Grade] : AirDustInfo.statusIcons[airSnapshot.pm10Grade]);

            remoteViews.setImageViewResource(R.id.icon_pm25, (isWhoUsed) ?
                    AirDustInfo.whoIcons[airSnapshot.pm25Grade] : AirDustInfo.statusIcons[airSnapshot.pm25Grade]);

            remoteViews.setViewVisibility(R.id.icon_pm10, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.icon_pm25, View.VISIBLE);

            // The value and its grade label are joined by a space, for example value "35" with
            // grade 1 gives "35 " followed by grades[1].
            remoteViews.setTextViewText(R.id.pm10, String.format("%s %s", airSnapshot.pm10Value, grades[airSnapshot.pm10Grade]));
            remoteViews.setTextViewText(R.id.pm25, String.format("%s %s", airSnapshot.pm25Value, grades[airSnapshot.pm25Grade]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fine dust 2.5 is listed before PM10 here, the reverse of the RemoteViews order. Null when the
     * air data is missing or a grade has no entry in the grade array.
     */
    private static String buildAirQualityText(Context context, Favorite favorite, boolean isWhoUsed) {
        // Only the formatting below is guarded; an exception from loading the grade array or from
        // getAirInfo reaches the caller.
        String[] grades = context.getResources().getStringArray(
                (isWhoUsed) ? R.array.who_air_grade : R.array.air_grade);

        WeatherDataAccess.AirSnapshot airSnapshot = WeatherDataAccess.getAirInfo(context,
                favorite.locProv, favorite.locCity, favorite.locDist, isWhoUsed);

        try {
            return String.format("초미세먼지 : %s %s   미세먼지 : %s %s", airSnapshot.pm25Value, grades[airSnapshot.pm25Grade],
                    airSnapshot.pm10Value, grades[airSnapshot.pm10Grade]);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills one compact slot with an AM/PM hour label and an icon judged by that hour, then shows
     * both views. Only IndexOutOfBoundsException raised inside these calls is handled; it hides
     * both views with INVISIBLE, which keeps their layout space. Other exceptions reach the
     * caller.
     */
    private static void setForecastItem(Context context, RemoteViews remoteViews,
            int iconResId, int timeResId, HourlyForecast hourly) {
        try {
            remoteViews.setTextViewText(timeResId, WeatherUtils.toAmPmHourLabel(hourly.reportHour));
            boolean isNight = WeatherIcons.isNightHour(hourly.reportHour);
            WeatherIcons.setNotificationIconByCode(context, remoteViews, iconResId, hourly.skyStat, hourly.rainStat, isNight);
            remoteViews.setViewVisibility(timeResId, View.VISIBLE);
            remoteViews.setViewVisibility(iconResId, View.VISIBLE);
        } catch (IndexOutOfBoundsException e) {
            if (AppConfig.debug) {
                e.printStackTrace();
            }
            remoteViews.setViewVisibility(timeResId, View.INVISIBLE);
            remoteViews.setViewVisibility(iconResId, View.INVISIBLE);
        }
    }


    /**
     * Does nothing below Android O, when the context is null or when no manager is available.
     * showIcon true gives LOW importance and false gives MIN.
     */
    public static void createChannel(Context context, String channelId, String channelName, boolean showIcon) {
        if (context == null) {
            return;
        }

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >=  Build.VERSION_CODES.O) {
            int importance = showIcon ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_MIN;

            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            manager.createNotificationChannel(channel);
        }
    }

    /**
     * Opens the system settings page for this app's channel on Android O and later. A null context
     * or an older platform does nothing, and any failure to start the activity shows a toast.
     */
    public static void openChannelSettings(Context context, String channelId) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context != null) {
                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                context.startActivity(intent);
            }
        } catch (Exception e) {
            if (AppConfig.debug) {
                e.printStackTrace();
            }
            ToastHelper.showToast(context, R.string.failed_to_load_notification_setting);
        }
    }
}
