/*
 * Exercises LocationActivity's favourite list and place search: finding and adding a place, a
 * rotation during search, a search with no match, making one place default and deleting another,
 * and widget mode, which returns a chosen id. The activity swaps fragments in content_frame, so
 * helpers always look up the fragment on top, and waitUntil polls because lists fill from cursors
 * loaded off the main thread. Two ids differ only by case: R.id.listView is the search result list
 * and R.id.listview the favourite list. Favourites are inserted and read back through
 * WeatherDataAccess.
 */
package org.brivelor.app.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.weather.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    private ContentResolver resolver;

    @Before
    public void copyDatabases() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.copyDatabases(context);
        // The resolver kept here is used by addFavorite and by the WeatherDataAccess asserts.
        resolver = context.getContentResolver();
    }

    /** Starts LocationActivity the way MainActivity / WidgetSettingsFragment do. */
    private static LocationActivity open(boolean widgetMode) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LocationActivity.startForResult(host, widgetMode);
        // startForResult must use request code 2001, and the recorded intent is what builds the
        // activity.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(2001, started.requestCode);
        return Robolectric.buildActivity(LocationActivity.class, started.intent).setup().get();
    }

    private static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(5);
        }
        assertTrue(condition.call());
    }

    /**
     * Throws if no fragment is on top; if the id is not in the top fragment's view the result is
     * null, which loaded() accepts as not ready.
     */
    private static ListView list(LocationActivity activity, int id) {
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (ListView) top.getView().findViewById(id);
    }

    private static boolean loaded(ListView list, int rows) {
        // null while the other fragment is still on top
        CursorAdapter adapter = list == null ? null : (CursorAdapter) list.getAdapter();
        // Ready only with a cursor and exactly the expected count; an empty list counts once its
        // cursor has loaded with zero rows.
        return adapter != null && adapter.getCursor() != null && adapter.getCount() == rows;
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        // Passes a freshly built row view and the adapter's id for that position, as a real item
        // click does.
        list.performItemClick(row(list, position), position, list.getItemIdAtPosition(position));
    }

    private static void search(LocationActivity activity, String text) throws Exception {
        // Clicking title_main opens the search screen, and the idle commits that fragment change
        // so edit_location exists before the text is set.
        activity.findViewById(R.id.title_main).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.edit_location)).setText(text);
    }

    private long addFavorite(String dist, String x) {
        // A Seoul favourite from TestSupport at y 127 with the given district and x; the row id is
        // parsed from the URI insertLocation returns.
        Favorite favorite = TestSupport.seoulFavorite(dist, x, "127");
        return ContentUris.parseId(WeatherDataAccess.insertLocation(resolver, favorite.toContentValues(false)));
    }

    @Test
    public void placeFoundBySearchIsAddedToTheList() throws Exception {
        final LocationActivity activity = open(false);
        // 해운대 must give three results; tapping the first returns to the favourite list holding
        // 우1동, which is also the stored default.
        search(activity, "해운대");
        waitUntil(() -> loaded(list(activity, R.id.listView), 3));

        tap(list(activity, R.id.listView), 0);
        waitUntil(() -> loaded(list(activity, R.id.listview), 1));

        View added = row(list(activity, R.id.listview), 0);
        assertEquals("우1동", ((TextView) added.findViewById(R.id.loc_dist)).getText().toString());
        assertEquals("우1동", WeatherDataAccess.getDefaultFavorite(resolver).locDist);
    }

    @Test
    public void searchScreenStaysOnTopAfterARotation() throws Exception {
        ActivityController<LocationActivity> controller = Robolectric.buildActivity(LocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)).setup();
        search(controller.get(), "해운대");

        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment top = controller.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(top instanceof LocationSearchFragment);
    }

    @Test
    public void searchWithNoMatchShowsNoRowsAndAddsNothing() throws Exception {
        final LocationActivity activity = open(false);
        // A name with no match gives zero result rows; going back shows the empty favourite list
        // with its empty view visible and no favourite stored.
        search(activity, "없는동네");
        waitUntil(() -> loaded(list(activity, R.id.listView), 0));

        activity.onBackPressed();
        waitUntil(() -> loaded(list(activity, R.id.listview), 0));
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
        assertEquals(0, WeatherDataAccess.countFavorites(resolver));
    }

    @Test
    public void placeIsMadeDefaultAndAnotherDeleted() throws Exception {
        addFavorite("가동", "60");
        long second = addFavorite("나동", "61");
        addFavorite("다동", "62");
        final LocationActivity activity = open(false);
        // Waits for both the three rows and a stored default, so the delete and tap below start
        // from a list that already has a default.
        waitUntil(() -> loaded(list(activity, R.id.listview), 3)
                && WeatherDataAccess.hasDefaultLocation(resolver));

        // Deletes the third row, 다동, through its own delete button, leaving two rows.
        row(list(activity, R.id.listview), 2).findViewById(R.id.button_delete).performClick();
        waitUntil(() -> loaded(list(activity, R.id.listview), 2));

        // In normal mode tapping position 1, 나동, makes it the default, keeps two favourites and
        // finishes with RESULT_OK.
        tap(list(activity, R.id.listview), 1);
        assertEquals(second, WeatherDataAccess.getDefaultFavorite(resolver).id);
        assertEquals(2, WeatherDataAccess.countFavorites(resolver));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void widgetModeReturnsTheChosenIdWithoutChangingTheDefault() throws Exception {
        addFavorite("가동", "60");
        long second = addFavorite("나동", "61");
        final LocationActivity activity = open(true);
        waitUntil(() -> loaded(list(activity, R.id.listview), 2)
                && WeatherDataAccess.hasDefaultLocation(resolver));
        // In widget mode the default radio is hidden, and a tap returns the row id in the "id"
        // extra while the default stays 가동.
        assertEquals(View.GONE, row(list(activity, R.id.listview), 0).findViewById(R.id.radio).getVisibility());

        tap(list(activity, R.id.listview), 1);
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(second, result.getLongExtra("id", -1));
        assertEquals("가동", WeatherDataAccess.getDefaultFavorite(resolver).locDist);
    }
}
