package org.brivelor.app.weather.notification;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.List;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.cache.WeatherUtils;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.app.weather.data.weather.model.ForecastDetail;
import org.brivelor.app.weather.data.weather.model.GridPoint;
import org.brivelor.app.weather.ui.MainActivity;
import org.brivelor.weather.R;

/**
 * Posts at most one rain notice a day for each favorite whose stored forecast has rain.
 */
public class RainAlarmNotifier {
    private static final String TAG = "RainAlarmNotifier";
    private static final String CHANNEL_ID = "RainAlarm";
    private static final String GROUP_KEY = "org.brivelor.weather.RAIN_ALARM";
    private static final int SUMMARY_ID = 3840;
    /**
     * The favorite's id is added, so each favorite has its own notice.
     */
    private static final int NOTIFICATION_ID = 3841;

    /**
     * API 24 and up: the notices are grouped under one summary.
     */
    public static void showRainSummary(Context context) {
        int count = notifyRain(context, true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (count > 0 && manager != null) {
            NotificationCompat.Builder builder = createBuilder(context, SUMMARY_ID);
            builder.setContentTitle(context.getString(R.string.rain_alarm_summary));
            builder.setGroup(GROUP_KEY);
            builder.setGroupSummary(true);
            manager.notify(SUMMARY_ID, builder.build());
        }
    }

    public static void postRainAlerts(Context context) {
        notifyRain(context, false);
    }

    /**
     * Debug hook of GridParser.saveToFile.
     */
    public static void onWeatherDataChanged(Context context, GridPoint grid) {
        if (AppConfig.debug) {
            Log.d(TAG, "Weather data changed : " + grid.xPos + ", " + grid.yPos + " rain " + grid.detail.rainStatus);
        }
    }

    private static int notifyRain(Context context, boolean grouped) {
        ContentResolver resolver = context.getContentResolver();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return 0;
        }
        WeatherNotifier.createChannel(context, CHANNEL_ID, context.getString(R.string.rain_alarm_channel), true);
        String[] days = context.getResources().getStringArray(R.array.rain_alarm_days);
        long now = System.currentTimeMillis();
        int count = 0;
        List<Favorite> favorites = WeatherDataAccess.getAllFavorites(resolver);
        for (Favorite favorite : favorites) {
            String favoriteId = String.valueOf(favorite.id);
            if (!WeatherDataAccess.hasRainData(resolver, favorite.xPos, favorite.yPos)
                    || !WeatherTimeCache.isDayChanged(WeatherTimeCache.getRainTime(context, favorite.xPos, favorite.yPos, favoriteId), now)) {
                continue;
            }
            // One line for each day with rain; the short forecast's first rain when the daily
            // forecast has none.
            StringBuilder text = new StringBuilder();
            ForecastDetail[] stats = WeatherDataAccess.getDailyRainStats(resolver, favorite.xPos, favorite.yPos);
            if (stats != null) {
                for (int day = 0; day < stats.length; day++) {
                    if (stats[day] != null) {
                        if (text.length() > 0) {
                            text.append('\n');
                        }
                        text.append(context.getString(R.string.rain_alarm_text, days[day], stats[day].hour, stats[day].rainProb));
                    }
                }
            } else {
                ForecastDetail first = WeatherDataAccess.getFirstRainStat(resolver, favorite.xPos, favorite.yPos);
                if (first != null) {
                    text.append(context.getString(R.string.rain_alarm_text, days[0], first.hour, first.rainProb));
                }
            }

            int id = NOTIFICATION_ID + (int) favorite.id;
            NotificationCompat.Builder builder = createBuilder(context, id);
            builder.setContentTitle(context.getString(R.string.rain_alarm_title, favorite.locDist));
            builder.setContentText(text);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
            if (grouped) {
                builder.setGroup(GROUP_KEY);
            }
            manager.notify(id, builder.build());
            WeatherTimeCache.saveRainTime(context, favorite.xPos, favorite.yPos, favoriteId);
            count++;
        }
        return count;
    }

    @SuppressLint("NewApi")
    private static NotificationCompat.Builder createBuilder(Context context, int requestCode) {
        Intent launchIntent = WeatherUtils.buildLaunchIntent(new Intent(context, MainActivity.class).getComponent());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_stat_rain_alert);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        builder.setWhen(System.currentTimeMillis());
        return builder;
    }
}
