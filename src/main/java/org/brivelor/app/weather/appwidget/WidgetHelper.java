/*
 * Shared widget plumbing: an instance wraps a Context and its PackageManager to switch widget
 * provider components on or off, while two static methods serve the providers.
 * setWidgetClickBehavior wires pending intents onto a RemoteViews according to the click-action
 * preference. getWidgetType maps a widget id's provider class to an integer type code. The intents
 * carry the widget id, the widget type and the auto-location flag to the activity or service they
 * start.
 */
package org.brivelor.app.weather.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.RemoteViews;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.WeatherUtils;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.brivelor.app.weather.service.AllWeatherDownloadService;
import org.brivelor.app.weather.service.LocationRequestService;
import org.brivelor.app.weather.service.WeatherLocationService;
import org.brivelor.app.weather.ui.MainActivity;
import org.brivelor.app.weather.ui.WidgetMenuActivity;
import org.brivelor.lib.log.Logger;

public class WidgetHelper {
	private static final String TAG = "a";
	
	private Context context;
	private PackageManager packageManager;
	
	public WidgetHelper(Context context) {
		this.context = context;
		packageManager = context.getPackageManager();
	}
	
	/**
	 * Returns false only for a null class; otherwise it writes the enabled or disabled state for
	 * that component, with DONT_KILL_APP so the running process is not stopped, and returns true.
	 */
	public boolean setWidgetEnabled(Class<?> cls, boolean isEnabled) {
		if(cls == null) {
			return false;
		}
		
		ComponentName componentName = new ComponentName(context, cls);
		int enableFlag = isEnabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		packageManager.setComponentEnabledSetting(componentName, enableFlag, PackageManager.DONT_KILL_APP);
		return true;
	}
	
	/**
	 * Each case sets intents only on the views it names; an action other than 0, 1 or 2 leaves
	 * both views without click intents.
	 */
	static void setWidgetClickBehavior(Context context, WidgetConfig data, RemoteViews views, int backgroundViewId, int titleViewId, int widgetClickAction) {
		Logger.log(TAG, "setWidgetClickBehavior");
		
		// Action 0: the whole background opens WidgetMenuActivity, and the title gets no intent of
		// its own.
		if(widgetClickAction == 0) {
			Intent menuIntent = WeatherUtils.buildLaunchIntent(new Intent(context, WidgetMenuActivity.class).getComponent());
			menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, data.widgetId);
			menuIntent.putExtra("widget_type", data.widgetType);
			menuIntent.putExtra("auto_location", data.autoLocation == 1);
			// Using the widget id as request code keeps one PendingIntent per widget, and
			// FLAG_CANCEL_CURRENT replaces an earlier one so the new extras are delivered.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, data.widgetId, menuIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(backgroundViewId, pendingIntent);
		}
		else if(widgetClickAction == 2) {
			Intent menuIntent = WeatherUtils.buildLaunchIntent(new Intent(context, WidgetMenuActivity.class).getComponent());
			menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, data.widgetId);
			menuIntent.putExtra("widget_type", data.widgetType);
			menuIntent.putExtra("auto_location", data.autoLocation == 1);
			PendingIntent pendingMenuIntent = PendingIntent.getActivity(context, data.widgetId, menuIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(titleViewId, pendingMenuIntent);
			
			boolean isAutoLocation = data.autoLocation == 1;
			PendingIntent pendingUpdateIntent;
			// With a fixed location the background starts AllWeatherDownloadService for the
			// configured district.
			if(!isAutoLocation) {
				Intent svcIntent = AllWeatherDownloadService.createDistrictIntent(context, data, false);
				pendingUpdateIntent = PendingIntent.getService(context, data.widgetId, svcIntent, PendingIntent.FLAG_CANCEL_CURRENT);				
			} else {
				// With auto location the AppConfig flag chooses which location service receives
				// the request.
				Intent svcIntent = AppConfig.useWeatherLocationService ? 
						WeatherLocationService.buildRequestIntent(context, 2, false) :
						LocationRequestService.buildRequestIntent(context, 2, false);
				
				// From Android 8.0 a background app may start the location service only as a
				// foreground service.
				pendingUpdateIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
						PendingIntent.getForegroundService(context, data.widgetId, svcIntent, PendingIntent.FLAG_CANCEL_CURRENT) :
						PendingIntent.getService(context, data.widgetId, svcIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			}
			
			// The hourly alarm is scheduled as a side effect each time this action is wired, but
			// only when widget data exists or automatic notifications are enabled.
			if(AppPrefs.hasWidgetData(context) || AppPrefs.isAutoNotificationEnabled(context)) {
				WeatherUtils.scheduleHourlyAlarm(context);
			}
			
			views.setOnClickPendingIntent(backgroundViewId, pendingUpdateIntent);
		}
		else if(widgetClickAction == 1) {
			Intent menuIntent = WeatherUtils.buildLaunchIntent(new Intent(context, WidgetMenuActivity.class).getComponent());
			menuIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, data.widgetId);
			menuIntent.putExtra("widget_type", data.widgetType);
			menuIntent.putExtra("auto_location", data.autoLocation == 1);
			PendingIntent pendingMenuIntent = PendingIntent.getActivity(context, data.widgetId, menuIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(titleViewId, pendingMenuIntent);
			
			Intent appIntent = new Intent(context, MainActivity.class);
			appIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, data.widgetId);
			appIntent.putExtra("widget_type", data.widgetType);
			appIntent.putExtra("auto_location", data.autoLocation == 1);
			appIntent.putExtra("widget_mode", true);
			// This shares request code widgetId with the menu intent, and the two stay separate
			// PendingIntents because their target components differ.
			PendingIntent appPendingIntent = PendingIntent.getActivity(context, data.widgetId, appIntent, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(backgroundViewId, appPendingIntent);
		}
	}

	/**
	 * Returns 0 when the provider lookup throws (for example on a null info) or when the class
	 * matches none of the listed providers.
	 */
	public static int getWidgetType(Context context, int widgetId) {
		int widgetType = 0;
		
		try {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			AppWidgetProviderInfo widgetInfo = appWidgetManager.getAppWidgetInfo(widgetId);
			
			String widgetClassName = widgetInfo.provider.getClassName();
			
			// Each test asks whether the listed provider's full name contains the reported class
			// name, so an exact name matches; the first matching branch wins.
			if(CurrentOneWidgetProvider.class.getName().contains(widgetClassName)) {
				widgetType = 5;
			} 
			else if(CurrentTwoWidgetProvider.class.getName().contains(widgetClassName)) {
				widgetType = 1;
			}
			else if(CurrentThreehourWidgetProvider.class.getName().contains(widgetClassName)) {
				widgetType = 6;
			}
			else if(CurrentWeekWidgetProvider.class.getName().contains(widgetClassName)) {
				widgetType = 4;
			}
			else if(CurrentAllWidgetProvider.class.getName().contains(widgetClassName)) {
				widgetType = 10;
			}
			else if(CurrentShortWidgetProvider.class.getName().contains(widgetClassName)) {
				widgetType = 2;
			}
			else if(CurrentWeekFiveWidgetProvider.class.getName().contains(widgetClassName)) {
				widgetType = 9;
			}
			else if(CurrentTomorrowWidgetProvider.class.getName().contains(widgetClassName)) {
				widgetType = 3;
			}
		} catch (Exception e) {
			// unknown widget: type stays 0
		}
		
		return widgetType;
	}
}
