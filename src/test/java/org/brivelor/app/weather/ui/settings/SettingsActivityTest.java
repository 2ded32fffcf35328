/*
 * Robolectric tests of SettingsActivity's screens, opened by number (0, 1 and 2) through
 * SettingsActivity.start. Each test clicks one preference and checks its effect: the notification
 * and its alarm, the colour picker round trip into AppPrefs, the enabled state of a widget
 * provider component, or the theme a later screen is built with.
 */
package org.brivelor.app.weather.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.appwidget.CurrentOneWidgetProvider;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.weather.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private Application app;

    @Before
    public void copyDatabases() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestSupport.copyDatabases(app);
    }

    /** Opens a screen the way MainActivity's menu does. */
    private static SettingsActivity open(int screen) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SettingsActivity.start(host, screen);
        // start only starts an intent from the host. Building from the captured intent keeps its
        // screen extra.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void notificationSwitchPostsOrCancelsItAndSetsTheAlarm() {
        Favorite place = TestSupport.seoulFavorite("사직동", "60", "127");
        // A favourite is stored first; the next test shows that without one nothing is posted.
        WeatherDataAccess.insertLocation(app.getContentResolver(), place.toContentValues(false));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        SettingsActivity activity = open(0);

        // The first click turns the notification on, posting notification id 3834 and scheduling
        // an alarm. The second click turns it off, and both are gone again.
        TestSupport.clickPreference(activity, "enable_notification");
        assertNotNull(shadowOf(notifications).getNotification(3834));
        assertNotNull(alarms.getNextScheduledAlarm());

        TestSupport.clickPreference(activity, "enable_notification");
        assertNull(shadowOf(notifications).getNotification(3834));
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void notificationIsNotPostedWithoutAFavourite() {
        TestSupport.clickPreference(open(0), "enable_notification");

        // The preference is still switched on even though nothing was posted.
        assertEquals(true, AppPrefs.isNotificationEnabled(app));
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(3834));
    }

    @Test
    public void pickedColourIsReturnedToTheCaller() {
        SettingsActivity settings = open(0);
        TestSupport.clickPreference(settings, "notification_text_color");
        Intent pick = shadowOf(settings).getNextStartedActivity();
        // The picker is started with the current colour under "color". Color.BLACK is expected,
        // and the 0 default would show a missing extra.
        assertEquals(Color.BLACK, pick.getIntExtra("color", 0));

        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
        ((SeekBar) picker.findViewById(R.id.red)).setProgress(0x12);
        shadowOf(picker).clickMenuItem(R.id.action_save);
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the settings screen as the answer to
        // the intent it started.
        shadowOf(settings).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(0xff120000, AppPrefs.getNotificationTextColor(app));
    }

    @Test
    public void switchingAWidgetKindOffDisablesItsReceiver() {
        // The key comes from a string resource, and one click is expected to turn that widget kind
        // off.
        TestSupport.clickPreference(open(1), app.getString(R.string.key_show_widget_current_one));

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, CurrentOneWidgetProvider.class)));
    }

    @Test
    public void chosenThemeTakesEffectOnTheNextScreen() {
        TestSupport.clickPreference(open(2), "theme_type");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 5 is chosen; the asserts expect theme type 5 with blue_primary as the primary
        // colour.
        dialog.getListView().performItemClick(null, 5, 5);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(5, AppPrefs.getThemeType(app));
        TypedValue primary = new TypedValue();
        // The theme is read from a newly opened screen, since the change is expected to apply to
        // the next screen built.
        open(0).getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(app.getResources().getColor(R.color.blue_primary), primary.data);

        // the chooser marks the Blue row in the Blue accent
        TestSupport.clickPreference(open(2), "theme_type");
        ListView themes = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Row 5 of the reopened chooser is built fresh, and its check view's background is
        // expected in the blue accent.
        View mark = themes.getAdapter().getView(5, null, themes).findViewById(R.id.check);
        assertEquals(app.getResources().getColor(R.color.blue_primary_accent), ((ColorDrawable) mark.getBackground()).getColor());
    }
}
