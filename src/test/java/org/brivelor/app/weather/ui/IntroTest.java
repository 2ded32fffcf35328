/*
 * Runs the first launch end to end: MainActivity finishes and starts AppIntroActivity, the check
 * control on each of the four slides is tapped in turn, and the intro then starts MainActivity,
 * which this time stays open. resetDbPaths runs before launch, and location and storage are
 * granted so each slide can pass. The final asserts confirm both databases were copied, the intro
 * is no longer needed and the main screen was reached.
 */
package org.brivelor.app.weather.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.data.DbPaths;
import org.brivelor.app.weather.ui.intro.AppIntroActivity;
import org.brivelor.weather.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void firstStartPassesTheIntroSlidesThenOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.resetDbPaths();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent introIntent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(AppIntroActivity.class.getName(), introIntent.getComponent().getClassName());

        AppIntroActivity intro = Robolectric.buildActivity(AppIntroActivity.class, introIntent).setup().get();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        // Slides: data copy, location, storage, analytics (Play services answers SUCCESS).
        assertEquals(4, pager.getAdapter().getCount());
        // Each slide is found by the tag its pager adapter gives it, built from the pager id and
        // the position.
        for (int page = 0; page < 4; page++) {
            intro.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page)
                    .getView().findViewById(R.id.check).performClick();
            // The data copy runs on a background thread, then passes 500 ms after it ends.
            for (int i = 0; i < 100 && page < 3 && pager.getCurrentItem() == page; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            }
        }

        assertTrue(AppPrefs.isDbInitialized(app));
        // Both copied database files must be at least 100000 bytes, so an empty or partly copied
        // file fails.
        assertTrue(new File(DbPaths.getDbPath(app, 1)).length() >= 100000);
        assertTrue(new File(DbPaths.getDbPath(app, 2)).length() >= 100000);
        assertFalse(AppIntroActivity.isIntroNeeded(app));
        assertTrue(intro.isFinishing());
        Intent mainIntent = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get().isFinishing());
    }
}
