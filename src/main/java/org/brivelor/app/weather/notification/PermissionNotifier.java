package org.brivelor.app.weather.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.brivelor.app.weather.cache.PermissionUtils;
import org.brivelor.weather.R;

/**
 * Tells the user that a background location request failed for want of the location permission.
 * A tap opens the app's details screen in the system settings.
 */
public class PermissionNotifier {
    private static final String CHANNEL_ID = "Permission";
    private static final int NOTIFICATION_ID = 3835;

    public static void showPermissionNotice(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        Intent intent = PermissionUtils.buildAppSettingsIntent(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String message = context.getString(R.string.message_intro_location);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setSmallIcon(R.drawable.ic_stat_oops);
        builder.setContentTitle(context.getString(R.string.title_permission_alarm));
        builder.setContentText(message);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);

        WeatherNotifier.createChannel(context, CHANNEL_ID, context.getString(R.string.permission_notice_channel), true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
