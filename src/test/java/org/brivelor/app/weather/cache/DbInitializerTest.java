/*
 * Checks the start-up database setup under Robolectric. An InitTask built with the application
 * context validates the two databases, copying them in where needed, and finishInit records the
 * outcome in AppPrefs. Each test first clears the paths DbPaths remembers, through TestSupport, so
 * a path resolved in an earlier test cannot leak in. The second test seeds a favorite after an
 * explicit copyDatabases call and expects a later validation to leave it in place.
 */
package org.brivelor.app.weather.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import java.io.File;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.data.DbPaths;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbInitializerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetPathsOfEarlierTests() throws Exception {
        TestSupport.resetDbPaths();
    }

    @Test
    public void firstStartCopiesBothDatabasesAndJudgesThemValid() {
        DbInitializer.InitTask task = new DbInitializer.InitTask(context, null);

        // validateDatabases is called directly with null instead of through the task's normal run.
        // Its result is then handed to finishInit by hand, and the assertions read that outcome
        // back through AppPrefs.
        boolean initialized = task.validateDatabases(null);
        task.finishInit(initialized);

        assertTrue(initialized);
        assertTrue(AppPrefs.isDbInitialized(context));
        // a copied asset is at least 100000 bytes, or the next start would copy it again
        assertTrue(new File(DbPaths.getDbPath(context, 1)).length() >= 100000);
        assertTrue(new File(DbPaths.getDbPath(context, 2)).length() >= 100000);
    }

    @Test
    public void laterStartKeepsTheUsersFavorites() {
        DbInitializer.copyDatabases(context);
        ContentValues values = new ContentValues();
        values.put("loc_prov", "서울특별시");
        values.put("loc_dist", "사직동");
        WeatherDataAccess.insertLocation(context.getContentResolver(), values);

        // Validation runs after the favorite is inserted, so a count of 1 shows the copied
        // database was not replaced over the user's row.
        boolean initialized = new DbInitializer.InitTask(context, null).validateDatabases(null);

        assertTrue(initialized);
        assertEquals(1, WeatherDataAccess.countFavorites(context.getContentResolver()));
    }
}
