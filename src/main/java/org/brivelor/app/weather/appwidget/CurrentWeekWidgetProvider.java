/*
 * Builds the widget view that shows current conditions above four day slots, then pushes it to
 * AppWidgetManager. updateWidget takes the same path as the five-slot widget: first the layout,
 * the visibility and the click intents, then the title and either the current weather or the
 * forecast, then slot one from the district date one day ahead, then an attempt at slot two for
 * two days ahead. That attempt runs only when the upcoming hourly records are non-empty.
 * bindForecastDays then fills slots from the weekly pairs: three when the attempt failed, two
 * otherwise. Colors and text sizes come last, and the view is pushed even after a failure.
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

/**
 * bindTitle, bindCurrentWeather, bindForecast and scaleTextSize are inherited from
 * AbstractWeatherWidget; this class overrides the color and text-size hooks that updateWidget
 * calls after binding.
 */
public class CurrentWeekWidgetProvider extends AbstractWeatherWidget {
	
	private static final String TAG = CurrentWeekWidgetProvider.class.getSimpleName();

	/**
	 * DefaultLocale is suppressed because the temperature strings are formatted in the device's
	 * default locale.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void updateWidget(Context context, AppWidgetManager appWidgetManager, WidgetConfig data, boolean isProgress, boolean isFontChanged) {
		// Holds slot one's sky summary and is then reused for slot two; null means no summary was
		// found.
		WeatherIcons.IconInfo icon = null;

        // Size 0 gives the four-slot layout; the check below guards this result together with
        // data.
        RemoteViews views = createRemoteViews(context, 0);
		boolean currentWeatherHidden = AppPrefs.isCurrentWeatherHidden(context);
		boolean windShown = AppPrefs.isWindShown(context);
        if(views != null && data != null) {
        	try {
        		int progressVisibility = isProgress ? View.VISIBLE : View.GONE;
            	// Set on every update, so a call with isProgress false removes a progress view
            	// shown earlier.
            	views.setViewVisibility(R.id.progress, progressVisibility);
            	
            	int windVisibility = windShown ? View.VISIBLE : View.GONE;
            	views.setViewVisibility(R.id.widget_wind_option, windVisibility);
            	
            	// The click-action preference decides which views receive which pending intents;
            	// see WidgetHelper.setWidgetClickBehavior.
            	WidgetHelper.setWidgetClickBehavior(context, data, views, R.id.widget_background, R.id.widget_title, AppPrefs.getWidgetClickAction(context));
	        	
	        	// get most recent hourly data
	        	WeatherDataAccess.getHourlyRecords(context.getContentResolver(), data.xPos, data.yPos, false);
	        	// This upcoming-records list is the guard for slot two below.
	        	ArrayList<HourlyForecast> upcomingRecords = WeatherDataAccess.getHourlyRecords(context.getContentResolver(), data.xPos, data.yPos, true);
	        		
	        	// get current weekly info
	        	ArrayList<DailyForecast> weekWeather = WeatherDataAccess.getForecastPairs(context.getContentResolver(), data.infoCode, data.tempCode);	        
	        	        	
	        	bindTitle(context, views, data, false);
	        	
	        	// Exactly one of bindCurrentWeather and bindForecast runs, chosen by the
	        	// current-weather-hidden preference.
	        	if(!currentWeatherHidden) {
	        		bindCurrentWeather(context, views, data, false);
	        	}
	        	else {
	        		bindForecast(context, views, data, false);
	        	}
	        	
	        	// Key "1" selects slot one's sky summary.
	        	icon = WeatherDataAccess.getDailySkySummary(context.getContentResolver(), data.xPos, data.yPos, "1");
	        	
	        	// The district calendar gives slot one its label and is passed to bindForecastDays
	        	// as today for the later labels.
	        	Calendar today = WeatherTimeCache.getDistrictCalendar(context, data.xPos, data.yPos);
	        	
		    	String weekdayName = "";
		    	String weekTemp = "";
		        
		        // Slot one uses flag false; slot two passes true to the same formatter.
		        weekdayName = WeatherTimeCache.formatDayLabel(today, false);
		        
		        long districtTime = WeatherTimeCache.getDistrictTime(context, data.xPos, data.yPos);
		        // The district time plus one day is the key for slot one's temperature history;
		        // theDate is reassigned for slot two.
		        String theDate = DateUtil.addDaysToTime(districtTime, 1);
		        
		    	// daily high low temp
		    	org.brivelor.app.weather.data.weather.local.DailyForecast daily = WeatherDataAccess.getTemperatureHistory(context.getContentResolver(), data.xPos, data.yPos, theDate);
		    	// Without a history row weekTemp stays empty, so an empty string is set as slot
		    	// one's temperature.
		    	if(daily != null) {
		    		int low = WeatherUtils.parseRoundedInt(daily.lowTemp);
		    		int high = WeatherUtils.parseRoundedInt(daily.highTemp);

		    		// Rounded ints are used here, so low -2 and high 5 give "-2 / 5°".
		    		weekTemp = String.format("%d / %d\u00B0", low, high);
		    	}
		    	
		    	views.setTextViewText(R.id.widget_weekday_one, weekdayName);
	    		views.setTextViewText(R.id.widget_weektemp_one, weekTemp);
		    	
		    	// A missing summary draws the icon with a null code; otherwise the icon comes from
		    	// the summary's code and rain status.
		    	if(icon == null) {
		    		WeatherIcons.setWidgetIcon(context, views, R.id.widget_weekicon_one, null);
		    	}
		    	else {
		    		WeatherIcons.setWidgetIconByCode(context, views, R.id.widget_weekicon_one, icon.code, icon.rainStat, false);
		    	}
		    	
		    	// Try the daily summary for the 2nd day; if that fails, the weekly forecast fills it.
		    	boolean hasSecondDay = true;
		    	// Any exception inside, including a null or empty upcomingRecords, reaches the
		    	// catch, and bindForecastDays then starts at slot two and overwrites anything set
		    	// there.
		    	try {
		    		// fails when no upcoming hourly records are stored
		    		upcomingRecords.get(0);
		    		
		    		icon = WeatherDataAccess.getDailySkySummary(context.getContentResolver(), data.xPos, data.yPos, "2");
		    		
		    		// The label is built from a freshly read district calendar, with flag true.
		    		weekdayName = WeatherTimeCache.formatDayLabel(WeatherTimeCache.getDistrictCalendar(context, data.xPos, data.yPos), true);
		    		
		    		// theDate moves to two days past the district time for slot two.
		    		theDate = DateUtil.addDaysToTime(districtTime, 2);
		    		
		    		// daily high low temp
		    		daily = WeatherDataAccess.getTemperatureHistory(context.getContentResolver(), data.xPos, data.yPos, theDate);
		    		
		    		if(daily != null) {
			    		int low = WeatherUtils.parseRoundedInt(daily.lowTemp);
			    		int high = WeatherUtils.parseRoundedInt(daily.highTemp);
			    		
			    		weekTemp = String.format("%d / %d\u00B0", low, high);
			    	}
		    		else {
		    			// The reset is needed because weekTemp still holds slot one's string;
		    			// without it slot two would repeat those temperatures.
		    			weekTemp = "";
		    		}
			    	
		    		views.setTextViewText(R.id.widget_weekday_two, weekdayName);
			    	views.setTextViewText(R.id.widget_weektemp_two, weekTemp);
		    		
		    		if(icon == null) {
			    		WeatherIcons.setWidgetIcon(context, views, R.id.widget_weekicon_two, null);
			    	}
			    	else {
			    		WeatherIcons.setWidgetIconByCode(context, views, R.id.widget_weekicon_two, icon.code, icon.rainStat, false);
			    	}
				} catch (Exception e) {
					e.printStackTrace();
					hasSecondDay = false;
				}
		    	
		    	// Fills three slots from weekWeather when hasSecondDay is false, otherwise two.
		    	bindForecastDays(context, views, weekWeather, data.infoCode, today, data.fgColor, hasSecondDay);
		    	
		    	// The list is emptied once its entries have been copied into the views.
		    	if(weekWeather != null) {
		    		weekWeather.clear();
		    	}
		    	
	        	// Applied after all text is set so that every bound view takes the configured
	        	// color and size.
	        	applyColors(context, views, data.fgColor, data.bgColor);
	        	applyTextSizes(context, views);
        	}
        	catch(Exception e) {
        		// Any failure is printed and swallowed, so the partly built views are still
        		// pushed, without colors and sizes if the failure came earlier.
        		e.printStackTrace();
        	}
			
        	// Pushes to the configured widget id whether or not the try block finished.
        	appWidgetManager.updateAppWidget(data.widgetId, views);
		} 
        else {
			// When the view or the config is missing, no update is sent for this call.
			Log.e(TAG, "Failed to create Remote Widget View");
		}
	}
	
	/**
	 * Fills the remaining slots from weekWeather in order, with index 0 going to the first id.
	 * weekWeather must be non-null and hold at least 2 or 3 entries. Otherwise get throws, and the
	 * caller's outer catch skips applyColors and applyTextSizes.
	 */
	private void bindForecastDays(Context context, RemoteViews views, ArrayList<DailyForecast> weekWeather, String infoCode, Calendar today, int color, boolean hasSecondDay) {
		// Parallel arrays: index i in each names one slot's views and pairs with
		// weekWeather.get(i) and days[i].
		int[] dayIconIds;
		int[] weekTempIds;
    	int[] weekdayIds;
    	
    	// without the 2nd day summary the weekly forecast starts at day two
		if(!hasSecondDay) {
	    	// Here three slots (two to four) take entries 0 to 2; otherwise two slots (three and
	    	// four) take entries 0 and 1.
	    	dayIconIds = new int[] {R.id.widget_weekicon_two, R.id.widget_weekicon_three, R.id.widget_weekicon_four};
	    	weekTempIds = new int[] {R.id.widget_weektemp_two, R.id.widget_weektemp_three, R.id.widget_weektemp_four};
	    	weekdayIds = new int[] {R.id.widget_weekday_two, R.id.widget_weekday_three, R.id.widget_weekday_four};
	    }
	    else {
	    	dayIconIds = new int[] {R.id.widget_weekicon_three, R.id.widget_weekicon_four};
	    	weekTempIds = new int[] {R.id.widget_weektemp_three, R.id.widget_weektemp_four};
	    	weekdayIds = new int[] {R.id.widget_weekday_three, R.id.widget_weekday_four};
	    }
		
		// Update weekly overview  
    	Calendar issueTime = WeatherTimeCache.getWeekIssueCalendar(context, infoCode);
    	
    	// One label per slot from the weekly issue calendar and today, so days[i] matches the loop
    	// index.
    	String[] days = WeatherTimeCache.formatDayLabels(issueTime, today, dayIconIds.length);
    	
    	String weekTemp = "";
    	String weekIcon = "";
    	String dayName = "";
    	DailyForecast daily;
    	
    	for(int i = 0; i < dayIconIds.length; i++) {
    		daily = weekWeather.get(i);
    		
    		// Stored strings are inserted without rounding, so "4" and "12" give "4 / 12°".
    		weekTemp = String.format("%s / %s\u00B0", daily.lowTemp, daily.highTemp);
    		weekIcon = daily.weatherCode;
    		dayName = days[i];
    		
    		// The weekly entry's weatherCode picks the icon for this slot.
    		WeatherIcons.setWidgetIcon(context, views, dayIconIds[i], weekIcon);
    		views.setTextViewText(weekTempIds[i], weekTemp);
    		views.setTextViewText(weekdayIds[i], dayName);
    		
    		// set text color for day and temp
    		views.setTextColor(weekTempIds[i], color);
    		views.setTextColor(weekdayIds[i], color);
    	}
    	
    	// last_one's visibility follows the isLastHidden preference on every update.
    	if(AppPrefs.isLastHidden(context)) {
    		views.setViewVisibility(R.id.last_one, View.GONE);
    	} else {
    		views.setViewVisibility(R.id.last_one, View.VISIBLE);
    	}
	}
	
    /**
     * Both branches choose between the same two week layouts by the shadow preference, so the size
     * value does not change the result.
     */
    public RemoteViews createRemoteViews(Context context, int size) {
    	RemoteViews views = null;
    	if(size == 0) {
    		if(AppPrefs.isShadowShown(context)) {
    			views = new RemoteViews(context.getPackageName(), R.layout.widget_current_week_shadow);
    		}
    		else {
        		views = new RemoteViews(context.getPackageName(), R.layout.widget_current_week);
    		}
    	}
    	else {
    		int layoutId = AppPrefs.isShadowShown(context) ?
    				R.layout.widget_current_week_shadow : R.layout.widget_current_week;
    				
    		views = new RemoteViews(context.getPackageName(), layoutId);
    	}
    	
    	return views;
	}

	@Override
	protected void applyColors(Context context, RemoteViews views, int color, int bgColor) {
		// The background is colored by invoking setBackgroundColor on that view with bgColor,
		// while every text takes color.
		views.setInt(R.id.widget_background, "setBackgroundColor", bgColor);
		views.setTextColor(R.id.widget_title, color);
		views.setTextColor(R.id.widget_temp, color);
    	views.setTextColor(R.id.widget_report_time, color);
    	views.setTextColor(R.id.widget_rainamnt, color);
    	views.setTextColor(R.id.widget_wind_option, color);
    	
    	// All four slots are colored here as well as in the per-slot loop of bindForecastDays.
    	views.setTextColor(R.id.widget_weekday_one, color);
    	views.setTextColor(R.id.widget_weekday_two, color);
    	views.setTextColor(R.id.widget_weekday_three, color);
    	views.setTextColor(R.id.widget_weekday_four, color);
    	
    	views.setTextColor(R.id.widget_weektemp_one, color);
    	views.setTextColor(R.id.widget_weektemp_two, color);
    	views.setTextColor(R.id.widget_weektemp_three, color);
    	views.setTextColor(R.id.widget_weektemp_four, color);
	}
	
	@Override
	protected void applyTextSizes(Context context, RemoteViews views) {
		// Each listed text view is scaled from the small widget text dimension plus the user's
		// font-size difference.
		int[] scaledTextIds = { R.id.widget_title, R.id.widget_report_time, R.id.widget_rainamnt, R.id.widget_wind_option
				, R.id.widget_weekday_one
				, R.id.widget_weekday_two
				, R.id.widget_weekday_three
				, R.id.widget_weekday_four				
				, R.id.widget_weektemp_one
				, R.id.widget_weektemp_two
				, R.id.widget_weektemp_three
				, R.id.widget_weektemp_four};
		
		Resources resources = context.getResources();
		float density = resources.getDisplayMetrics().density;
		
		float minTextSize = resources.getDimension(R.dimen.widget_text_small);
		float relativeSize = AppPrefs.getFontSizeDiff(context);

		for(int id : scaledTextIds) {
			scaleTextSize(views, id, minTextSize, density, relativeSize);
		}
		
		float tempTextSize = resources.getDimension(R.dimen.widget_one_temp_text);
		// The large temperature only shrinks: a diff of 2 becomes 0 while -2 stays -2, and the
		// base is its own larger dimension.
		float tempSizeDiff = relativeSize < 0f ? relativeSize : 0f; 
		
		scaleTextSize(views, R.id.widget_temp, tempTextSize, density, tempSizeDiff);
	}
}
