package org.brivelor.app.weather.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.app.weather.service.AllWeatherDownloadService;
import org.brivelor.app.weather.service.WidgetUpdateService;
import org.brivelor.app.weather.ui.MainActivity;
import org.brivelor.app.weather.ui.WidgetMenuActivity;
import org.brivelor.weather.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Widgets are placed on a stand-in home screen, given their settings row for 사직동 and then
 * redrawn by WidgetUpdateService from the weather stored for that place.
 */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetsTest {

    private Application app;
    private ContentResolver resolver;
    private ShadowAppWidgetManager home;
    private String[] days = new String[3];

    @Before
    public void storeWeather() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        home = shadowOf(AppWidgetManager.getInstance(app));
        TestSupport.copyDatabases(app);
        AppPrefs.setDbInitialized(app, true);

        long now = System.currentTimeMillis();
        for (int i = 0; i < 3; i++) {
            days[i] = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(now + i * 86400000L));
            insert(WeatherProvider.TEMPERATURE_HISTORY_URI, "xpos", "60", "ypos", "127", "date", days[i],
                    "low_temp", "1" + i, "high_temp", "2" + i);
        }
        WeatherTimeCache.saveCurrentTime(app, "60", "127", days[0] + "1200", "current");
        WeatherTimeCache.saveDistrictTime(app, "60", "127", days[0] + "1100");
        WeatherTimeCache.saveWeekTime(app, "11B00000", days[0] + "0600", "info_code");

        bulk(WeatherProvider.DISTRICT_CURRENT_URI, "xpos", "60", "ypos", "127", "sequence", "1", "cur_temp", "23.4",
                "sky_stat", "1", "rain_stat", "0", "rain_amnt", "0", "wind_speed", "2.5", "wind_desc_kor", "남서");
        String[] hours = {"15", "18", "21", "0", "3", "6", "9", "15"};
        for (int i = 0; i < hours.length; i++) {
            bulk(WeatherProvider.DISTRICT_FORECAST_URI, "xpos", "60", "ypos", "127", "sequence", "" + (i + 1),
                    "repo_hour", hours[i], "day", i < 3 ? "1" : "2", "cur_temp", "" + (21 + i), "sky_stat", "2",
                    "rain_stat", "0", "rain_prob", "" + (i + 1) * 10);
        }
        for (int i = 1; i <= 5; i++) {
            bulk(WeatherProvider.WEEK_INFO_URI, "code", "11B00000", "sequence", "" + i, "weather_code", "WB04");
            bulk(WeatherProvider.WEEK_TEMP_URI, "code", "11B10101", "sequence", "" + i, "low_temp", "" + i,
                    "high_temp", "" + (i + 10));
        }
    }

    private void insert(Uri uri, String... pairs) {
        resolver.insert(uri, values(pairs));
    }

    private void bulk(Uri uri, String... pairs) {
        resolver.bulkInsert(uri, new ContentValues[] {values(pairs)});
    }

    private static ContentValues values(String... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            values.put(pairs[i], pairs[i + 1]);
        }
        return values;
    }

    /** Places a widget and stores its settings row the way the widget menu saves it. */
    private int place(Class<? extends AbstractWeatherWidget> provider, int layout, int type) {
        int id = home.createWidget(provider, layout);
        insert(WeatherProvider.APPWIDGET_URI, "widget_id", "" + id, "widget_type", "" + type, "fg_color", "-1",
                "bg_color", "0", "loc_prov", "서울특별시", "loc_city", "종로구", "loc_dist", "사직동", "xpos", "60",
                "ypos", "127", "info_code", "11B00000", "temp_code", "11B10101");
        return id;
    }

    private void runUpdateService() throws Exception {
        Intent work = new Intent(app, WidgetUpdateService.class).setAction("org.brivelor.app.weather.UPDATE_WIDGET");
        WidgetUpdateService service = Robolectric.buildService(WidgetUpdateService.class, work).create().get();
        Method onHandleWork = WidgetUpdateService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        onHandleWork.invoke(service, work);
        // the system hands each update to the one provider it names
        for (Intent update : shadowOf(app).getBroadcastIntents()) {
            AppWidgetProvider provider = home.getAppWidgetProviderFor(update.getIntArrayExtra("appWidgetIds")[0]);
            assertEquals(provider.getClass().getName(), update.getComponent().getClassName());
            provider.onReceive(app, update);
        }
    }

    private String text(int widgetId, int viewId) {
        return ((TextView) home.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    private int icon(int widgetId, int viewId) {
        ImageView view = home.getViewFor(widgetId).findViewById(viewId);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void everyWidgetKindShowsThePlacesStoredWeather() throws Exception {
        int one = place(CurrentOneWidgetProvider.class, R.layout.widget_current_one, 5);
        int two = place(CurrentTwoWidgetProvider.class, R.layout.widget_current_two, 1);
        int small = place(CurrentShortWidgetProvider.class, R.layout.widget_current_short, 2);
        int hours = place(CurrentThreehourWidgetProvider.class, R.layout.widget_current_threehour, 6);
        int tomorrow = place(CurrentTomorrowWidgetProvider.class, R.layout.widget_current_tomorrow, 3);
        int week = place(CurrentWeekWidgetProvider.class, R.layout.widget_current_week, 4);
        int five = place(CurrentWeekFiveWidgetProvider.class, R.layout.widget_current_week_five, 9);
        int all = place(CurrentAllWidgetProvider.class, R.layout.widget_current_all, 10);

        runUpdateService();

        for (int id : new int[] {one, two, small, hours, tomorrow, week, five, all}) {
            assertEquals(id == two ? "서울특별시 종로구 사직동" : "사직동", text(id, R.id.widget_title));
            assertEquals("23°", text(id, R.id.widget_temp));
            assertEquals(R.drawable.default_sunny, icon(id, R.id.widget_icon));
        }
        assertEquals("10°  /  20°", text(two, R.id.widget_lohi_temp));
        assertEquals("남서 2.5 m/s", text(small, R.id.widget_wind));
        // hourly slots in forecast order
        assertEquals("오후 3시", text(hours, R.id.widget_hourday_one));
        assertEquals("24°/ 40%", text(hours, R.id.widget_hourtemp_four));
        assertEquals(R.drawable.default_cloud1_n, icon(hours, R.id.widget_houricon_two));
        assertEquals("24° / 40%", text(all, R.id.widget_hourtemp_four));
        // tomorrow's morning and afternoon, with today's and tomorrow's low and high
        assertEquals("30%", text(tomorrow, R.id.widget_weektemp_two));
        assertEquals("11°", text(tomorrow, R.id.widget_temp_low_two));
        // days: tomorrow and the day after from the history, then the weekly outlook
        for (int id : new int[] {week, five, all}) {
            assertEquals("11 / 21°", text(id, R.id.widget_weektemp_one));
            assertEquals("12 / 22°", text(id, R.id.widget_weektemp_two));
            assertEquals("1 / 11°", text(id, R.id.widget_weektemp_three));
            assertEquals(R.drawable.default_cloudy, icon(id, R.id.widget_weekicon_three));
        }
        assertEquals("3 / 13°", text(five, R.id.widget_weektemp_five));
        assertEquals("4 / 14°", text(all, R.id.widget_weektemp_six));
    }

    @Test
    public void withoutAnHourlyForecastTheWeekWidgetsFallBackToTheWeeklyOutlook() throws Exception {
        resolver.delete(WeatherProvider.DISTRICT_FORECAST_URI, null, null);
        int week = place(CurrentWeekWidgetProvider.class, R.layout.widget_current_week, 4);
        int five = place(CurrentWeekFiveWidgetProvider.class, R.layout.widget_current_week_five, 9);

        runUpdateService();

        for (int id : new int[] {week, five}) {
            assertEquals("11 / 21°", text(id, R.id.widget_weektemp_one));
            assertEquals("1 / 11°", text(id, R.id.widget_weektemp_two));
        }
    }

    @Test
    public void aTapOpensWhatTheClickSettingSays() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_widget_click), "1").commit();
        int id = place(CurrentOneWidgetProvider.class, R.layout.widget_current_one, 5);
        runUpdateService();

        home.getViewFor(id).findViewById(R.id.widget_background).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("widget_mode", false));

        home.getViewFor(id).findViewById(R.id.widget_title).performClick();
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetMenuActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void withTheRefreshSettingABackgroundTapQueuesThePlacesDownload() throws Exception {
        TestSupport.clearJobEnqueuers();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_widget_click), "2").commit();
        int id = place(CurrentOneWidgetProvider.class, R.layout.widget_current_one, 5);
        runUpdateService();

        home.getViewFor(id).findViewById(R.id.widget_background).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AllWeatherDownloadService.class, started).create().startCommand(0, 1);
        assertEquals(AllWeatherDownloadService.class.getName(), app.getSystemService(JobScheduler.class)
                .getPendingJob(1010).getService().getClassName());
    }
}
