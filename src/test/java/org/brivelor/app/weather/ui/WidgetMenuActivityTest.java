/*
 * Robolectric tests of WidgetMenuActivity as a widget's configure screen. Setup binds widget id 7
 * to CurrentOneWidgetProvider and starts the activity with the configure intent for that id. Each
 * test taps preferences, hands results back through the activity shadow, presses the save menu
 * item and reads the stored row with WeatherDataAccess.getWidgetById. A place has to come back
 * from the location chooser before saving, because saving without one writes no row and leaves the
 * result cancelled.
 */
package org.brivelor.app.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.appwidget.CurrentOneWidgetProvider;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.brivelor.weather.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WidgetMenuActivityTest {

    private Application app;
    private WidgetMenuActivity activity;

    @Before
    public void configureNewWidget() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.copyDatabases(app);

        // the launcher binds widget 7 to a provider and starts its configure activity
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, CurrentOneWidgetProvider.class);
        // Registers id 7 as bound in the shadow AppWidgetManager. The same id goes into the intent
        // extra, keys the saved row and must come back in the result intent.
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(7, info);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetMenuActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        // setup() runs create, start and resume, so the preference rows exist before any tap.
        activity = Robolectric.buildActivity(WidgetMenuActivity.class, configure).setup().get();
    }

    /** Taps the preference's row; returns what it started for a result. */
    private Intent tap(String key) {
        TestSupport.clickPreference(activity, key);
        // The shadow hands out each started intent only once, so every tap returns its own intent.
        // If the click started nothing, the null record makes this line throw and the test fails.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void newWidgetIsWrittenWithChosenPlaceAndColoursAndReturnsItsId() {
        Favorite place = TestSupport.seoulFavorite("사직동", "60", "127");
        // insertLocation returns the new row's URI, and parseId reads its trailing id, which the
        // chooser result then returns under the "id" extra.
        long placeId = ContentUris.parseId(
                WeatherDataAccess.insertLocation(app.getContentResolver(), place.toContentValues(false)));
        ShadowActivity shadow = shadowOf(activity);

        Intent chooser = tap("choose_location");
        assertEquals(LocationActivity.class.getName(), chooser.getComponent().getClassName());
        // receiveResult matches the intent the activity started, so onActivityResult gets the
        // request code the activity used for it.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("id", placeId));
        shadow.receiveResult(tap("text_color"), Activity.RESULT_OK, new Intent().putExtra("color", 0xff112233));
        // Both colours are ARGB ints: 0xff112233 is opaque, and 0x44000000 is black with alpha
        // 0x44. The asserts below expect both stored unchanged.
        shadow.receiveResult(tap("background_color"), Activity.RESULT_OK, new Intent().putExtra("color", 0x44000000));
        shadow.clickMenuItem(R.id.action_save);

        WidgetConfig row = WeatherDataAccess.getWidgetById(app.getContentResolver(), 7);
        assertEquals(5, row.widgetType);
        assertEquals("사직동", row.locDist);
        assertEquals("60", row.xPos);
        assertEquals(0xff112233, row.fgColor);
        assertEquals(0x44000000, row.bgColor);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The -1 default makes a missing id extra fail this check.
        assertEquals(7, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
    }

    @Test
    public void widgetWithoutAPlaceIsNotSaved() {
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertNull(WeatherDataAccess.getWidgetById(app.getContentResolver(), 7));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void autoLocationCheckedThroughThePermissionDialogIsSaved() {
        // Checking auto_location goes through a permission request. The test grants the permission
        // in the shadow application first, then calls onRequestPermissionsResult itself with the
        // recorded request code, as the system would after the dialog.
        TestSupport.clickPreference(activity, "auto_location");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals(1, WeatherDataAccess.getWidgetById(app.getContentResolver(), 7).autoLocation);
    }

    @Test
    public void autoLocationUncheckedAfterThePermissionWasRevokedIsSavedOff() {
        // Widget 8 is stored as already using auto location, yet this test grants no location
        // permission, which is the revoked state it checks.
        ContentValues widget = new ContentValues();
        widget.put("widget_id", 8);
        widget.put("widget_type", 5);
        widget.put("loc_prov", "서울특별시");
        widget.put("loc_city", "종로구");
        widget.put("loc_dist", "사직동");
        widget.put("xpos", 60);
        widget.put("ypos", 127);
        widget.put("auto_location", 1);
        app.getContentResolver().insert(WeatherProvider.APPWIDGET_URI, widget);
        // getNearestFavorite picks a place from the copied databases near these coordinates.
        // Inserting it yields the id that the chooser hands back below.
        long placeId = ContentUris.parseId(WeatherDataAccess.insertLocation(app.getContentResolver(),
                WeatherDataAccess.getNearestFavorite(app.getContentResolver(), 37.5841, 126.9706).toContentValues(false)));
        // There is no configure action this time: the activity is opened for the existing widget
        // 8.
        activity = Robolectric.buildActivity(WidgetMenuActivity.class, new Intent(app, WidgetMenuActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 8)).setup().get();

        // This click turns the stored auto location off, and a place is then chosen as well before
        // saving.
        TestSupport.clickPreference(activity, "auto_location");
        Intent chooser = tap("choose_location");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("id", placeId));
        shadowOf(activity).clickMenuItem(R.id.action_save);

        assertEquals(0, WeatherDataAccess.getWidgetById(app.getContentResolver(), 8).autoLocation);
    }
}
