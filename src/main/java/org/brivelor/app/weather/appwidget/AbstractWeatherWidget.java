/*
 * Base class for weather home-screen widgets. It routes widget update broadcasts, which carry
 * widget ids and two flags, to per-widget rendering, and it removes the stored widget records when
 * the system deletes widgets. Subclasses supply updateWidget, text sizing and colors. The
 * protected bind helpers fill a RemoteViews with the location title, the current conditions or the
 * first hourly forecast, today's low/high temperature and air quality, all read through
 * WeatherDataAccess. Updates stop early unless the app database is initialized and valid, and both
 * bindCurrentWeather and bindForecast end by calling bindAirQuality.
 */
package org.brivelor.app.weather.appwidget;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.appwidget.model.CurrentWeather;
import org.brivelor.app.weather.appwidget.model.HourlyForecast;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.DbInitializer;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.cache.WeatherUtils;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.air.model.AirDustInfo;
import org.brivelor.app.weather.data.weather.local.DailyForecast;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.brivelor.app.weather.service.AlarmScheduler;
import org.brivelor.lib.util.DateUtil;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.log.Logger;
import org.brivelor.weather.R;

// 날씨 위젯의 공통 기반 클래스
@SuppressLint("DefaultLocale")
public abstract class AbstractWeatherWidget extends AppWidgetProvider {
	private static final String LOG_TAG = "b";
	
	/**
	 * When true, bindCurrentWeather shows the fixed values "-38°" and "200 mm" instead of stored
	 * data. Because the field is static, the setting reaches every instance of every subclass in
	 * the process.
	 */
	protected static boolean sDebugMode = false;
	
	/**
	 * updateWidgets calls this once per widget id with that widget's stored config. It is also
	 * reached through updateWidgetById, which passes whatever the lookup returns, so
	 * implementations can receive a null widget.
	 */
	public abstract void updateWidget(Context context, AppWidgetManager appManager, WidgetConfig widget, boolean updateProgress, boolean isFontChanged);

	protected abstract void applyTextSizes(Context context, RemoteViews views);
	
	protected abstract void applyColors(Context context, RemoteViews views, int textColor, int backgroundColor);
	
	/**
	 * Application widget 이 시스템으로부터 삭제될 때,
	 * widget id 에 해당하는 DB record 도 같이 삭제시킴
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		Logger.log(LOG_TAG, "Widget onDeleted....");
		// With an invalid DB, neither the records are deleted nor alarms touched.
		if(!DbInitializer.isWeatherDbValid(context)) {
			return;
		}
		
		// DB 삭제.
		WeatherDataAccess.deleteWidgets(context.getContentResolver(), appWidgetIds);

		AlarmScheduler.cancelAlarmUnlessAutoNotifyOrRainAlarm(context);
	}
	
	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		Logger.log(LOG_TAG, "Widget onDisabled....");
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		Logger.log(LOG_TAG, "Widget onEnabled....");
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the update action is handled here, and it skips super.onReceive, so
		// AppWidgetProvider.onUpdate never runs for it. Every other action goes to super, which
		// dispatches to onDeleted, onEnabled and onDisabled.
		if(AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction())) {
			Logger.log(LOG_TAG, "Receive Widget Update message ");
			
			Bundle extras = intent.getExtras();
			if( extras != null ) {
				final int[] appWidgetIds = extras.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);
				// Bundle.getBoolean returns false for a missing key, so senders that omit either
				// flag get a plain update.
				boolean isProgress = extras.getBoolean("isprogress");
				boolean isFontChanged = extras.getBoolean("isfontchanged");
				
				if (LogSettings.verbose) {
					if (appWidgetIds == null) {
						Logger.log(LOG_TAG, "Empty widget ids...");
					} else {
						Logger.log(LOG_TAG, "Widget ids : " + appWidgetIds.length);
					}
				}
				
				// A null or empty id array results in no update at all.
				if( appWidgetIds != null && appWidgetIds.length > 0) {
					final AppWidgetManager appManager = AppWidgetManager.getInstance(context);
					// 위젯을 업데이트 함!
					updateWidgets(context, appManager, appWidgetIds, isProgress, isFontChanged);
				}
			} else {
				Logger.log(LOG_TAG, "Empty extras...ooops.");
			}
		} else {
			// Super's work!
			super.onReceive(context, intent);
		}
	}
	
	public void updateWidgets(Context context, AppWidgetManager appManager, int[] appWidgetIds, boolean updateProgress, boolean isFontChanged) {
		Logger.log(LOG_TAG, "onUpdate :::: " + appWidgetIds.length);
		
		// Both checks must pass before any widget is queried; otherwise the whole batch is skipped
		// silently.
		if(!AppPrefs.isDbInitialized(context))  return;
		if(!DbInitializer.isWeatherDbValid(context)) return;
		
		// 여러 위젯 모두 업데이트!
		for(int widgetId : appWidgetIds) {
			// Each widget has its own try block, so one failing widget does not stop the remaining
			// ids.
			try {
				WidgetConfig widget = WeatherDataAccess.getWidgetById(context.getContentResolver(), widgetId);
				if (widget != null) {
					updateWidget(context, appManager, widget, updateProgress, isFontChanged);
				} else {
					// 아래 ID 별로 업데이트!
					Log.e(LOG_TAG, "Oooooops... why null ? : " + widgetId);
					// The fallback queries the same id again; if the record is still missing,
					// updateWidget receives null.
					updateWidgetById(context, appManager, widgetId, updateProgress, isFontChanged);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void updateWidgetById(Context context, AppWidgetManager appManager, int appWidgetId, boolean updateProgress, boolean isFontChanged) {
		WidgetConfig widget = WeatherDataAccess.getWidgetById(context.getContentResolver(), appWidgetId);
		updateWidget(context, appManager, widget, updateProgress, isFontChanged);
	}	
	
	/**
	 * Converts a pixel size to a density-independent value, adds an offset, and applies the result
	 * through TextView.setTextSize, which reads it as sp.
	 */
	protected float scaleTextSize(RemoteViews views, int viewId, float pixelSize, float density, float sizeDiff) {
		// Float division, e.g. pixelSize 40, density 4, sizeDiff 10 gives 20. A density of 0 gives
		// Infinity or NaN rather than an exception.
		float size = pixelSize / density + sizeDiff;
		views.setFloat(viewId, "setTextSize", size);
		return size;
	}
	
	/**
	 * Applies the size as given, with no density conversion.
	 */
	protected float setTextSize(RemoteViews views, int viewId, float size) {
		views.setFloat(viewId, "setTextSize", size);
		return size;
	}
	
	protected void bindTitle(Context context, RemoteViews views, WidgetConfig widget, boolean showFullAddress) {
		// The full address joins province, city and district with spaces. String.format prints a
		// null field as "null".
		if (showFullAddress) {
			views.setTextViewText(R.id.widget_title, String.format("%s %s %s", widget.locProv, widget.locCity, widget.locDist));
		} else {
			views.setTextViewText(R.id.widget_title, widget.locDist);
		}

		// Both branches set visibility explicitly, so a changed preference takes effect on the
		// next update.
		if (AppPrefs.isLocationNameHidden(context)) {
			views.setViewVisibility(R.id.widget_title, View.GONE);
		} else {
			views.setViewVisibility(R.id.widget_title, View.VISIBLE);	
		}
	}
	

	protected void bindCurrentWeather(Context context, RemoteViews views, WidgetConfig widget, boolean isHourText) {
		// Looked up by the widget's grid position. On null the method returns before air quality
		// is bound, so those views keep their old content.
		CurrentWeather currentWeather = WeatherDataAccess.getSkyRecord(context.getContentResolver(), widget.xPos, widget.yPos);
		if(currentWeather == null) {
			return;
		}
		
		// The temperature string is rounded to an integer and a degree sign is appended, e.g. a
		// rounded 23 gives "23°".
		String temp = String.format("%d°", WeatherUtils.parseRoundedInt(currentWeather.curTemp));
		Logger.log(LOG_TAG, "Temp ... : " + temp);

		// The night flag from the time cache selects the night variant of the sky icon.
		boolean isNight = WeatherTimeCache.isNightCurrent(context, widget.xPos, widget.yPos);
		// Sky icon
		WeatherIcons.setWidgetIconByCode(context, views, R.id.widget_icon, currentWeather.skyStat, currentWeather.rainStat, isNight);

		if (sDebugMode) {
			views.setTextViewText(R.id.widget_temp, "-38°");
		} else {
			views.setTextViewText(R.id.widget_temp, temp);
		}

		// This unspaced text is replaced inside the try block below by the spaced form, e.g. "3.5
		// mm", so the later value is what shows.
		views.setTextViewText(R.id.widget_rainamnt, String.format("%s%s", currentWeather.rainAmnt, "mm")); 
		// 14:00, Calculated Report time..
		if(isHourText) {
			views.setTextViewText(R.id.widget_report_time, WeatherTimeCache.getCurrentHourText(context, widget.xPos, widget.yPos));
		} else {
			views.setTextViewText(R.id.widget_report_time, WeatherTimeCache.getCurrentHourLabel(context, widget.xPos, widget.yPos));
		}
		
		// Formatting failures are caught here so that air quality is still bound afterwards.
		try {
			if (sDebugMode) {
				views.setTextViewText(R.id.widget_rainamnt, String.format("%s %s", "200", "mm"));
			} else {
				views.setTextViewText(R.id.widget_rainamnt, String.format("%s %s", currentWeather.rainAmnt, "mm")); 
			}
			// For example, windDesc "NW" and windSpeed "18.3" give "NW 18.3 m/s" here and "NW
			// 18.3" in the option view.
			views.setTextViewText(R.id.widget_wind, String.format("%s %s %s", currentWeather.windDesc, currentWeather.windSpeed, "m/s"));  // unit -> mps
			views.setTextViewText(R.id.widget_wind_option, String.format("%s %s", currentWeather.windDesc, currentWeather.windSpeed));  //  NW 18.3
		} catch (Exception e) {
			e.printStackTrace();
		}
		

		
		if (LogSettings.verbose) {
			Log.d(LOG_TAG, "Temp : " + currentWeather.curTemp);
			Log.d(LOG_TAG, "Desc : " + currentWeather.skyDesc);
			Log.d(LOG_TAG, "Amnt : " + currentWeather.rainAmnt);
		}
		
		// Update Air info too!
		bindAirQuality(context, views, widget);
	}
	
	protected void bindForecast(Context context, RemoteViews views, WidgetConfig widget, boolean isHourText) {
		HourlyForecast hourly = WeatherDataAccess.getFirstHourlyRecord(context.getContentResolver(), widget.xPos, widget.yPos);
		if(hourly == null) {
			return;
		}

		String temp = String.format("%d°", WeatherUtils.parseRoundedInt(hourly.curTemp));
		// Unlike bindCurrentWeather, night is decided from the forecast's report hour, not from
		// the time cache.
		boolean isNight = WeatherIcons.isNightHour(hourly.reportHour);
		WeatherIcons.setWidgetIconByCode(context, views, R.id.widget_icon, hourly.skyStat, hourly.rainStat, isNight);
		
		String hourLine;
		if(isHourText) {
			// For example, reportHour "02" gives "02:00".
			hourLine = String.format("%s:00", hourly.reportHour);
		} else {
			hourLine = WeatherUtils.toAmPmHourKorean(hourly.reportHour);
		}
		views.setTextViewText(R.id.widget_temp, temp);
		views.setTextViewText(R.id.widget_report_time, hourLine); // 02  -> Hour	

		// This sets the rain probability first, e.g. "60%". The check inside the try block may
		// then replace it with the rain amount.
		views.setTextViewText(R.id.widget_rainamnt, String.format("%s%s", hourly.rainProb, "%"));

		try {
			views.setTextViewText(R.id.widget_wind, String.format("%s %s %s", hourly.windDesc, hourly.windSpeed, "m/s"));  // unit -> mps
			views.setTextViewText(R.id.widget_wind_option, String.format("%s %s", hourly.windDesc, hourly.windSpeed));  //  NW 18.3
			// A valid sky/rain code pair shows the rain amount in mm; any other pair keeps the
			// probability.
			if(WeatherIcons.isValidCodePair(hourly.skyStat, hourly.rainStat)) {
				views.setTextViewText(R.id.widget_rainamnt, String.format("%s%s", hourly.rainAmnt,"mm"));
			} else {
				views.setTextViewText(R.id.widget_rainamnt, String.format("%s%s", hourly.rainProb, "%"));
			}
		} catch (Exception e) {
			// Failures here are silent unless AppConfig.debug is set.
			if(AppConfig.debug) {
				e.printStackTrace();
			}
		}		
		// Air quality is bound even when the try block above failed.
		bindAirQuality(context, views, widget);
	}

	// 0 : 오늘 
	protected void bindLowHighTemp(Context context, RemoteViews views,WidgetConfig widget) {
		// An offset of 0 gives today's date string, which serves as the lookup key for the stored
		// low/high record.
		String day = DateUtil.addDaysToTime(System.currentTimeMillis(), 0); // 당일 최고/저기온 DB 업데이트일자 기준..
		DailyForecast todayHistory = WeatherDataAccess.getTemperatureHistory(context.getContentResolver(), widget.xPos, widget.yPos, day);
		// INVISIBLE, not GONE, keeps the view's layout space when there is no record or the range
		// text is empty.
		if(todayHistory == null) {
			views.setViewVisibility(R.id.widget_lohi_temp, View.INVISIBLE);
		} else {
			String lohiText = todayHistory.formatTemperatureRange(); 
			if(TextUtils.isEmpty(lohiText)) {
				views.setViewVisibility(R.id.widget_lohi_temp, View.INVISIBLE);
			} else {
				views.setTextViewText(R.id.widget_lohi_temp, lohiText);
				views.setViewVisibility(R.id.widget_lohi_temp, View.VISIBLE);
			}
		}
	}
	
	// 미세먼지(PM10) / 초미세먼지(PM2.5) 수치와 등급 표시
	protected void bindAirQuality(Context context, RemoteViews views, WidgetConfig widget) {

		try {
			// One preference selects the grade labels, the icon set and the grading that
			// getAirInfo applies.
			final boolean useWhoGuideline = AppPrefs.isWhoGuidelineUsed(context);
			final int gradeArrayId = useWhoGuideline ? R.array.who_air_grade : R.array.air_grade;
			
			String[] airGradeArray = context.getResources().getStringArray(gradeArrayId);
			WeatherDataAccess.AirSnapshot air = WeatherDataAccess.getAirInfo(context, widget.locProv, widget.locCity, widget.locDist, useWhoGuideline);
			
			// Each grade is used directly as an index into the icon and label arrays. An
			// out-of-range grade or a null snapshot throws, and the catch leaves any views already
			// set in place.
			int pm10IconId = useWhoGuideline ? AirDustInfo.whoIcons[air.pm10Grade] :  AirDustInfo.statusIcons[air.pm10Grade];
			views.setImageViewResource(R.id.widget_dust, pm10IconId);
			int pm25IconId = useWhoGuideline ? AirDustInfo.whoIcons[air.pm25Grade] :  AirDustInfo.statusIcons[air.pm25Grade];
			views.setImageViewResource(R.id.widget_dust_pm25, pm25IconId);
			views.setViewVisibility(R.id.icon_pm10, View.VISIBLE);
			views.setViewVisibility(R.id.icon_pm25, View.VISIBLE);
			
			// Each line is the value followed by its grade label from the chosen array.
			views.setTextViewText(R.id.pm10, String.format("%s %s", air.pm10Value, airGradeArray[ air.pm10Grade ]));
			views.setTextViewText(R.id.pm25, String.format("%s %s", air.pm25Value, airGradeArray[ air.pm25Grade ]));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
