/*
 * Runs widget and notification refresh work on a background queue through JobIntentService. The
 * static start methods pack an action and extras into an intent and enqueue it, and onHandleWork
 * reads them back and routes by action. Widget refreshes look up stored WidgetConfig rows through
 * WeatherDataAccess. Each row becomes an APPWIDGET_UPDATE broadcast to the provider class matching
 * its type code. The notification action hands off to WeatherNotifier only when notifications are
 * enabled in AppPrefs.
 */
package org.brivelor.app.weather.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.appwidget.CurrentAllWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentOneWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentShortWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentThreehourWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentTomorrowWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentTwoWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentWeekFiveWidgetProvider;
import org.brivelor.app.weather.appwidget.CurrentWeekWidgetProvider;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.brivelor.app.weather.notification.WeatherNotifier;
import org.brivelor.lib.log.Logger;

public class WidgetUpdateService extends JobIntentService {
    private static final String TAG = "WidgetUpdateService";

    /**
     * All four starters use job id 1015, since JobIntentService requires one id for every enqueue
     * of a given service class.
     */
    public static void startUpdate(Context context, boolean isProgress) {
        Intent intent = new Intent(context, WidgetUpdateService.class);
        intent.setAction("org.brivelor.app.weather.UPDATE_WIDGET");
        intent.putExtra("show_progress", isProgress);
        enqueueWork(context, WidgetUpdateService.class, 1015, intent);
    }
    /**
     * onHandleWork uses the coordinates only when widgetId is -1 and both strings are non-empty;
     * otherwise the id alone selects the widget.
     */
    public static void startUpdateById(Context context, int widgetId, String xPos, String yPos, boolean isProgress) {
        Intent intent = new Intent(context, WidgetUpdateService.class);
        intent.setAction("org.brivelor.app.weather.UPDATE_WIDGET_BY_ID");
        intent.putExtra("widget_id", widgetId);
        intent.putExtra("show_progress", isProgress);
        intent.putExtra("xpos", xPos);
        intent.putExtra("ypos", yPos);
        enqueueWork(context, WidgetUpdateService.class, 1015, intent);
    }
    /**
     * Refreshes every stored widget registered at the given coordinates; empty or unmatched
     * coordinates find no rows and nothing happens.
     */
    public static void startUpdateByLocation(Context context, String xPos, String yPos, boolean isProgress) {
        Intent intent = new Intent(context, WidgetUpdateService.class);
        intent.setAction("org.brivelor.app.weather.UPDATE_WIDGET_AUTO_LOCATION");
        intent.putExtra("show_progress", isProgress);
        intent.putExtra("xpos", xPos);
        intent.putExtra("ypos", yPos);
        enqueueWork(context, WidgetUpdateService.class, 1015, intent);
    }
    /**
     * Carries no extras, so onHandleWork sees progress false and widget id -1, which this action
     * never reads.
     */
    public static void startNotificationUpdate(Context context) {
        Intent intent = new Intent(context, WidgetUpdateService.class);
        intent.setAction("org.brivelor.app.weather.UPDATE_NOTIFICATION");
        enqueueWork(context, WidgetUpdateService.class, 1015, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if ( intent == null ) {
            return;
        }
        final String action = intent.getAction();
        boolean isProgress = intent.getBooleanExtra("show_progress", false);
        // -1 is the default when no widget_id extra was put, and the by-id branch treats it as no
        // id given.
        int widgetId = intent.getIntExtra("widget_id", -1);
        String xPos = intent.getStringExtra("xpos");
        String yPos = intent.getStringExtra("ypos");

        // An action matching none of the four strings falls through every branch and does nothing.
        if ( "org.brivelor.app.weather.UPDATE_WIDGET".equals(action)) {
            updateAllWidgets(isProgress);
        }
        else if ( "org.brivelor.app.weather.UPDATE_WIDGET_AUTO_LOCATION".equals(action)) {
            updateWidgetsByLocation(this, xPos, yPos, isProgress);
        }
        else if ( "org.brivelor.app.weather.UPDATE_WIDGET_BY_ID".equals(action)) {
            Logger.log(TAG, "+Update widget");
            // A real id wins even if coordinates were also supplied.
            if ( widgetId != -1 ) {
                updateWidgetById(widgetId, isProgress);
            } else {
                if ( !TextUtils.isEmpty(xPos) && !TextUtils.isEmpty(yPos)) {
                    updateWidgetsByLocation(this, xPos, yPos, isProgress);
                }
            }
        }
        else if ( "org.brivelor.app.weather.UPDATE_NOTIFICATION".equals(action)) {
            // The enabled check happens here at run time, not when the work is enqueued.
            if ( AppPrefs.isNotificationEnabled( this ) ) {
                requestNotificationUpdate();
            }
        }
    }

    private void requestNotificationUpdate() {
        if ( AppConfig.debug )
            Log.e( TAG, "Request Weather notification update" );
        WeatherNotifier.updateNotification(this.getApplicationContext());
    }

    private void updateAllWidgets(final boolean isProgress) {
        try {
            // An exception from the lookup or from any broadcast is caught and printed, which ends
            // the loop for the remaining widgets without failing the job.
            ArrayList<WidgetConfig> list = WeatherDataAccess.getAllWidgets(getContentResolver());
            if ( list != null ) {
                for ( WidgetConfig config : list ) {
                    sendWidgetUpdate(config, isProgress);
                }
                list.clear();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void sendWidgetUpdate(WidgetConfig config, final boolean isProgress) {
        if ( config == null )
            return;

        Intent intent = null;
        // Map the stored widget type to its provider class
        switch ( config.widgetType ) {
            // Type codes without a case here, such as 7 or 8, leave intent null, so no broadcast
            // is sent.
            case 5: intent = new Intent(this, CurrentOneWidgetProvider.class); break;
            case 1:      intent = new Intent(this, CurrentTwoWidgetProvider .class); break;
            case 2: intent = new Intent(this, CurrentShortWidgetProvider.class); break;
            case 3: intent = new Intent(this, CurrentTomorrowWidgetProvider.class); break;
            case 6: intent = new Intent(this, CurrentThreehourWidgetProvider.class); break;
            case 10: intent = new Intent(this, CurrentAllWidgetProvider.class); break;
            case 4: intent = new Intent(this, CurrentWeekWidgetProvider.class); break;
            case 9: intent = new Intent(this, CurrentWeekFiveWidgetProvider.class); break;
        }

        if ( intent != null ) {
            // AppWidgetProvider routes this standard action with the appWidgetIds extra to
            // onUpdate for just this one widget; isprogress is an extra that the provider can
            // read.
            intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            Bundle bundle = new Bundle();
            bundle.putIntArray("appWidgetIds", new int[] {config.widgetId});
            bundle.putBoolean("isprogress", isProgress);
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
    }

    private void updateWidgetById(int widgetId, final boolean isProgress) {
        // A null lookup result reaches sendWidgetUpdate, which returns on null.
        WidgetConfig config = WeatherDataAccess.getWidgetById(getContentResolver(), widgetId);
        sendWidgetUpdate(config, isProgress);
    }

    /**
     * Each matching widget is fetched again by id before its broadcast, so the update uses the
     * stored row rather than the list entry.
     */
    private void updateWidgetsByLocation(Context context, String xPos, String yPos, boolean isProgress) {
        ArrayList<WidgetConfig> list = WeatherDataAccess.getWidgetsForPosition(context.getContentResolver(), xPos, yPos );
        // A null or empty result means no widget sits at these coordinates.
        if ( list == null || list.size() == 0 ) {
            return;
        }

        for ( WidgetConfig config : list ) {
            updateWidgetById(config.widgetId, isProgress);
        }
    }
}
