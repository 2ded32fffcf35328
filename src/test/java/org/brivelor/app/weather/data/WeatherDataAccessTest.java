/*
 * Exercises WeatherDataAccess and WeatherProvider against freshly copied databases. Favorites are
 * inserted, listed, made default and deleted. The district table is searched by text and by
 * position, and the air station is looked up for a district. A bulk insert with one bad row is
 * checked to store nothing at all, and WeatherSummary.fromCursor is checked on a cursor with no
 * rows. Every test starts from TestSupport.copyDatabases, so rows written by one test are not seen
 * by the next.
 */
package org.brivelor.app.weather.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.app.weather.data.weather.local.WeatherSummary;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataAccessTest {

    private ContentResolver resolver;

    @Before
    public void copyDatabases() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.copyDatabases(context);
        resolver = context.getContentResolver();
    }

    /**
     * Builds a Seoul favorite through TestSupport for the given district and grid x/y, and fixes
     * briefCode to "109" so every inserted row carries a brief code.
     */
    private static Favorite place(String dist, String x, String y) {
        Favorite favorite = TestSupport.seoulFavorite(dist, x, y);
        favorite.briefCode = "109";
        return favorite;
    }

    @Test
    public void favoriteIsAddedListedMadeDefaultAndDeleted() {
        Uri first = WeatherDataAccess.insertLocation(resolver, place("사직동", "60", "127").toContentValues(false));
        Uri second = WeatherDataAccess.insertLocation(resolver, place("삼청동", "61", "128").toContentValues(false));

        ArrayList<Favorite> all = WeatherDataAccess.getAllFavorites(resolver);
        assertEquals(2, all.size());
        // Favorites come back in insertion order, so the first one inserted is at index 0.
        assertEquals("사직동", all.get(0).locDist);

        // -1 is passed as the first argument; the second is the row id parsed from the URI the
        // second insert returned, so 삼청동 must then be the default.
        WeatherDataAccess.setDefaultLocation(resolver, -1, ContentUris.parseId(second));
        assertEquals("삼청동", WeatherDataAccess.getDefaultFavorite(resolver).locDist);

        // Deleting by the first row's id leaves only the second favorite, whose grid x of "61" is
        // checked next.
        WeatherDataAccess.deleteFavorite(resolver, ContentUris.parseId(first));
        assertEquals(1, WeatherDataAccess.countFavorites(resolver));
        assertEquals("61", WeatherDataAccess.getAllFavorites(resolver).get(0).xPos);
    }

    @Test
    public void districtsAreSearchedByName() {
        // the selection LocationSearchFragment's loader sends for the typed text "해운대"
        String query = "해운대";
        // The district name matches anywhere, because the query is wrapped in % on both sides,
        // while province and city match only from their start.
        Cursor cursor = resolver.query(WeatherProvider.PRE_DISTRICT_URI, null,
                "loc_dist like ? or loc_prov like ? or loc_city like ?",
                new String[]{"%" + query + "%", query + "%", query + "%"}, null);

        // Three districts in the copied data match, and the first row returned is 우1동 with brief
        // code 159.
        assertEquals(3, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("우1동", cursor.getString(cursor.getColumnIndex("loc_dist")));
        assertEquals("159", cursor.getString(cursor.getColumnIndex("brief_code")));
        cursor.close();
    }

    @Test
    public void nearestDistrictAndItsCodesAreFoundForAPosition() {
        // Latitude 33.2470 and longitude 126.5660 select the nearest district, which must bring
        // its grid position 53/32 and its brief, info and temperature codes with it.
        Favorite nearest = WeatherDataAccess.getNearestFavorite(resolver, 33.2470, 126.5660);

        assertEquals("정방동", nearest.locDist);
        assertEquals("53", nearest.xPos);
        assertEquals("32", nearest.yPos);
        assertEquals("184", nearest.briefCode);
        assertEquals("11G00000", nearest.infoCode);
        assertEquals("11G00401", nearest.tempCode);
        // The lookup also sets defaultLocation, which is expected to be 2 here.
        assertEquals(2, nearest.defaultLocation);
    }

    @Test
    public void nearestAirStationIsFoundForADistrict() {
        assertEquals("좌동", WeatherDataAccess.getStationNameForDistrict(resolver, "부산광역시", "해운대구", "좌1동"));
        // an unknown district has no coordinates and so no station
        assertNull(WeatherDataAccess.getStationNameForDistrict(resolver, "부산광역시", "해운대구", "없는동"));
    }

    @Test
    public void aBulkInsertWithAFailingRowStoresNothingAndCountsNothing() {
        // A valid current-weather row for grid 70/130. The broken row copies it, takes sequence 2
        // and adds a column the insert is expected to fail on.
        ContentValues sky = new ContentValues();
        sky.put("xpos", "70");
        sky.put("ypos", "130");
        sky.put("sequence", "1");
        sky.put("cur_temp", "12.0");
        ContentValues broken = new ContentValues(sky);
        broken.put("sequence", "2");
        broken.put("no_such_column", "x");

        // bulkInsert reports 0, not 1, and the query finds no row for xpos 70. So the valid row,
        // written before the failing one, was not kept either.
        assertEquals(0, resolver.bulkInsert(WeatherProvider.DISTRICT_CURRENT_URI, new ContentValues[] {sky, broken}));
        Cursor cursor = resolver.query(WeatherProvider.DISTRICT_CURRENT_URI, null, "xpos=?", new String[] {"70"}, null);
        assertEquals(0, cursor.getCount());
        cursor.close();
    }

    @Test
    public void noRowsGiveNoTemperatureSummary() {
        // A cursor that has the summary's columns but no rows yields null, not an empty summary.
        assertNull(WeatherSummary.fromCursor(new MatrixCursor(new String[] {"xpos", "ypos", "low_temp"})));
    }
}
