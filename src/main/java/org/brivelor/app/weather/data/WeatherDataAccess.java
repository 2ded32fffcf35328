/*
 * Reads and writes the weather app's locally stored data through the content URIs of
 * WeatherProvider and AirProvider: favorite locations, current, short and hourly forecasts, weekly
 * records, widget settings, the icon list, temperature history and air-quality readings. Each
 * static method builds a selection from column names, binding values as ? arguments or formatting
 * them in as literals, runs one or more resolver calls, and maps cursor rows to model objects
 * through their fromCursor factories. Bulk writes usually delete the rows they replace and then
 * bulk-insert the new ones. Air lookups chain together: district names resolve to coordinates, the
 * coordinates to the nearest station by squared distance, and the station name to its stored
 * readings. Favorite rows mark a default location with def_loc 1 and a pinned current location
 * with def_loc 2.
 */
package org.brivelor.app.weather.data;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.appwidget.model.CurrentWeather;
import org.brivelor.app.weather.appwidget.model.DailyForecast;
import org.brivelor.app.weather.appwidget.model.HourlyForecast;
import org.brivelor.app.weather.cache.AirPrefs;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.data.air.db.AirProvider;
import org.brivelor.app.weather.data.air.model.AirDustInfo;
import org.brivelor.app.weather.data.air.parser.AirXmlParser;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.app.weather.data.weather.local.CodeLookup;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.app.weather.data.weather.local.GeoData;
import org.brivelor.app.weather.data.weather.local.WeatherSummary;
import org.brivelor.app.weather.data.weather.local.WidgetConfig;
import org.brivelor.app.weather.data.weather.model.ForecastDetail;
import org.brivelor.app.weather.data.weather.model.GridReport;
import org.brivelor.app.weather.data.weather.provider.AppItem;
import org.brivelor.app.weather.data.weather.provider.WeatherColumns;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.log.Logger;
import org.brivelor.lib.util.DateUtil;
import org.brivelor.lib.util.NumberParser;
import org.brivelor.weather.R;

/**
 * Holds no instance state, and every member except TAG is a static method or the nested
 * AirSnapshot holder. The only shared state touched outside this class is the
 * WeatherColumns.COLUMNS array, which queryNearestLocation rewrites.
 */
@SuppressWarnings("nls")
public class WeatherDataAccess
{
    /**
     * Single log tag used by every Log and Logger call in this class.
     */
    protected static final String TAG = "b";

    /**
     * Refreshes the hourly forecast rows of one grid position. It first deletes the position's
     * rows whose sequence is 15 or more, then bulk-inserts the given values. It returns the number
     * of inserted rows, which is 0 when values is null.
     */
    public static int replaceHourlyForLocation(ContentResolver resolver, ContentValues[] values,
            String xpos, String ypos)
    {
        // The cast makes the comparison numeric even when sequence is stored as text. For example,
        // "9" and "14" are kept, while "15" and "20" are removed.
        String selectForDelete = String.format("%s=? AND %s=? AND (cast (%s as integer) >=%d)",
                "xpos", "ypos",
                "sequence",
                15);
        // The delete runs before the null check, so passing null values still clears the
        // upper-sequence rows of the position.
        resolver.delete(WeatherProvider.DISTRICT_FORECAST_URI, selectForDelete,
                new String[] { xpos, ypos });
        int result = 0;
        if (values != null)
        {
            result = resolver.bulkInsert(WeatherProvider.DISTRICT_FORECAST_URI, values);
        }
        return result;
    }

    /**
     * This method and the three insert helpers after it share one pattern: bulk-insert into their
     * own table without deleting anything first. Each returns the resolver's insert count, or 0
     * when the array is null.
     */
    public static int insertSkyForecasts(ContentResolver resolver, ContentValues[] values)
    {
        int result = 0;
        if (values != null)
        {
            result = resolver.bulkInsert(WeatherProvider.DISTRICT_SHORT_URI, values);
        }
        return result;
    }

    public static int insertCurrentSky(ContentResolver resolver, ContentValues[] values)
    {
        int result = 0;
        if (values != null)
        {
            result = resolver.bulkInsert(WeatherProvider.DISTRICT_CURRENT_URI, values);
        }
        return result;
    }

    public static int insertWeekBriefRecords(ContentResolver resolver, ContentValues[] values)
    {
        int result = 0;
        if (values != null)
        {
            result = resolver.bulkInsert(WeatherProvider.WEEK_BRIEF_URI, values);
        }
        return result;
    }

    public static int replaceWeekInfoRecords(ContentResolver resolver, ContentValues[] records)
    {
        // Clear records whose sequence starts with 2013
        String deleteQuery = String.format("%s like '2013%%'", "sequence");
        // The doubled %% in the format becomes a single % wildcard for LIKE. No arguments are
        // bound because the pattern is written into the selection. The delete is not limited to
        // any code, so it clears the matching rows of every location. It runs even when records is
        // null.
        resolver.delete(WeatherProvider.WEEK_INFO_URI, deleteQuery, null);

        int result = 0;
        if (records != null)
        {
            result = resolver.bulkInsert(WeatherProvider.WEEK_INFO_URI, records);
        }
        return result;
    }

    /**
     * Appends weekly temperature rows. These rows are later paired with week-info rows by
     * getForecastPairs.
     */
    public static int insertWeekTempRecords(ContentResolver resolver, ContentValues[] values)
    {
        int result = 0;
        if (values != null)
        {
            result = resolver.bulkInsert(WeatherProvider.WEEK_TEMP_URI, values);
        }
        return result;
    }

    /**
     * Appends rows to the table that deleteCityRecords clears by city name.
     */
    public static int insertCityRecords(ContentResolver resolver, ContentValues[] values)
    {
        int result = 0;
        if (values != null)
        {
            result = resolver.bulkInsert(WeatherProvider.CURRENT_URI, values);
        }
        return result;
    }

    /**
     * Delete all records for specified city.
     * @param resolver ContentResolver
     * @param cityName name of city to delete records
     */
    public static void deleteCityRecords(ContentResolver resolver, String cityName)
    {
        // Null or empty names are ignored, so a blank city never reaches the delete as a bound
        // argument.
        if (!TextUtils.isEmpty(cityName))
        {
            String selection = String.format("%s=?", "city");
            resolver.delete(WeatherProvider.CURRENT_URI, selection, new String[] { cityName });
        }
    }

    /**
     * Inserting a favorite location
     */
    public static Uri insertLocation(ContentResolver resolver, ContentValues values)
    {
        // Returns the URI the provider hands back for the new favorite row.
        return resolver.insert(WeatherProvider.FAVORITE_URI, values);
    }

    /**
     * Makes newDefaultId the only default (def_loc 1) while leaving the pinned row (def_loc 2)
     * alone. The clear step must run first; in the reverse order it would reset the row that was
     * just marked. The defaultId argument is not read.
     */
    public static void setDefaultLocation(ContentResolver resolver, long defaultId, long newDefaultId)
    {
        ContentValues clearValues = new ContentValues();
        clearValues.put("def_loc", 0);

        // Builds "def_loc<>2", so every row except the pinned one is set to 0, including the old
        // default.
        String clearSelection = String.format("%s<>%d", "def_loc",
                2);
        resolver.update(WeatherProvider.FAVORITE_URI, clearValues, clearSelection, null);

        ContentValues defaultValues = new ContentValues();
        defaultValues.put("def_loc", 1);
        // Example: rows with def_loc values {1, 0, 2} and newDefaultId naming the second row end
        // as {0, 1, 2}. If newDefaultId names the pinned row itself, its 2 is overwritten with 1.
        String defaultSelection = String.format("_id=%d", newDefaultId);
        resolver.update(WeatherProvider.FAVORITE_URI, defaultValues, defaultSelection, null);

    }

    /**
     * Returns every favorite row in provider order. It always returns a list, never null, and the
     * list is empty when nothing could be read.
     */
    public static ArrayList<Favorite> getAllFavorites(ContentResolver resolver)
    {
        Cursor cursor = resolver.query(WeatherProvider.FAVORITE_URI, null, null, null, null);
        ArrayList<Favorite> favorites = new ArrayList<Favorite>();
        Favorite favorite = null;

        try
        {
            // Rows that Favorite.fromCursor returns as null are skipped. An exception ends the
            // walk, but the favorites already collected are kept.
            while (cursor.moveToNext())
            {
                favorite = Favorite.fromCursor(cursor);
                if (favorite != null)
                {
                    favorites.add(favorite);
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // The close sits after the try/catch, so it also runs when the loop threw.
        if (cursor != null)
        {
            cursor.close();
        }
        return favorites;
    }

    /**
     * Returns the first favorite with def_loc 1, or null when there is none. setDefaultLocation is
     * what keeps that row unique.
     */
    public static Favorite getDefaultFavorite(ContentResolver resolver)
    {
        String selection = String.format("%s=%d", "def_loc", 1);
        Cursor cursor = resolver.query(WeatherProvider.FAVORITE_URI, null, selection,
                null, null);

        Favorite favorite = null;
        if ((cursor != null) && (cursor.getCount() != 0))
        {
            if (cursor.moveToFirst())
            {
                favorite = Favorite.fromCursor(cursor);
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return favorite;
    }

    public static void deleteFavorite(ContentResolver resolver, long entryId)
    {
        // Deletes by appending the row id to the favorites URI instead of passing a selection.
        Uri deleteUri = ContentUris.withAppendedId(WeatherProvider.FAVORITE_URI, entryId);
        resolver.delete(deleteUri, null, null);
    }

    /**
     * Counts favorite rows by querying only the _id column. The result is 0 when the resolver
     * returns no cursor.
     */
    public static int countFavorites(ContentResolver resolver)
    {
        Cursor cursor = resolver.query(WeatherProvider.FAVORITE_URI,
                new String[] { "_id" }, null, null, null);

        int result = 0;
        if (cursor != null)
        {
            result = cursor.getCount();
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return result;
    }

    /**
     * True when at least one favorite has def_loc 1. The 1 is bound as the text argument "1".
     */
    public static boolean hasDefaultLocation(ContentResolver resolver)
    {
        String selection = String.format("%s=?",
                "def_loc");
        Cursor cursor = null;
        boolean hasDefaultLocation = false;

        cursor = resolver.query(WeatherProvider.FAVORITE_URI,
                new String[] { "_id" }, selection, new String[] { String.valueOf(1) },
                null);
        if ((cursor != null) && (cursor.getCount() > 0))
        {
            hasDefaultLocation = true;
        }

        if (cursor != null)
        {
            cursor.close();
        }
        return hasDefaultLocation;
    }

    /**
     * Looks up one favorite by its _id and returns the first match, or null when there is none.
     */
    public static Favorite getFavoriteById(ContentResolver resolver, long id)
    {
        String selection = String.format("%s=?",
                "_id");
        Cursor cursor = null;
        Favorite favorite = null;
        cursor = resolver.query(WeatherProvider.FAVORITE_URI,
                null, selection, new String[] { String.valueOf(id) },
                null);
        if ((cursor != null) && (cursor.getCount() > 0))
        {
            if (cursor.moveToFirst())
            {
                favorite = Favorite.fromCursor(cursor);
            }
        }

        if (cursor != null)
        {
            cursor.close();
        }
        return favorite;
    }

    /**
     * Returns the current-conditions row of a grid position, mapped by CurrentWeather.fromCursor.
     * It returns null when no row matches or the query throws.
     */
    public static CurrentWeather getSkyRecord(ContentResolver resolver, String xpos, String ypos)
    {
        String selection = String.format("%s=? and %s=?",
                "xpos", "ypos");

        Cursor cursor = null;
        CurrentWeather status = null;
        try
        {
            cursor = resolver.query(WeatherProvider.DISTRICT_CURRENT_URI, null, selection,
                    new String[] { xpos, ypos }, null);
            if ((cursor != null) && cursor.moveToFirst())
            {
                status = CurrentWeather.fromCursor(cursor);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return status;
    }

    /**
     * Collects one day's hourly rows for a position, keeping only the rows whose repo_hour is
     * exactly "3" or "15". Day "1" is used unless forSecondDay is set, which selects day "2". The
     * rows keep _id order.
     */
    public static ArrayList<HourlyForecast> getHourlyRecords(ContentResolver resolver,
            String xpos, String ypos, boolean forSecondDay)
    {
        String day = forSecondDay ? "2" : "1";
        ArrayList<HourlyForecast> results = new ArrayList<HourlyForecast>();

        String selection = String.format("%s=? and %s=? and %s=? and (%s=? or %s=?)",
                "xpos", "ypos", "day",
                "repo_hour", "repo_hour");

        String sortOrder;
        sortOrder = String.format("%s ASC", "_id");
        Cursor cursor = null;
        try
        {
            // The bound arguments fill the five placeholders in order: xpos, ypos, day, then the
            // two repo_hour values.
            cursor = resolver.query(WeatherProvider.DISTRICT_FORECAST_URI, null, selection,
                    new String[] { xpos, ypos, day, "3", "15" },
                    sortOrder);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    HourlyForecast hourlyForecast = HourlyForecast.fromCursor(cursor);
                    if (hourlyForecast != null)
                    {
                        results.add(hourlyForecast);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Returns the hourly row with the lowest _id for the position, or null. It orders by insertion
     * id, not by sequence.
     */
    public static HourlyForecast getFirstHourlyRecord(ContentResolver resolver,
            String xpos, String ypos)
    {
        String selection = String.format("%s=? and %s=?",
                "xpos", "ypos");
        HourlyForecast item = null;
        String sortOrder;
        // LIMIT is appended to the sort order because the resolver query has no separate limit
        // parameter. This relies on the provider passing the sort order straight into the SQL.
        sortOrder = String.format("_id ASC LIMIT 1");
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(WeatherProvider.DISTRICT_FORECAST_URI, null, selection,
                    new String[] { xpos, ypos }, sortOrder);

            if ((cursor != null) && cursor.moveToNext())
            {
                item = HourlyForecast.fromCursor(cursor);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return item;
    }

    /**
     * Returns up to six hourly rows for the position, ordered by numeric sequence. It is the same
     * query as getHourlyRecordsLimit with the limit fixed at 6.
     */
    public static ArrayList<HourlyForecast> getFirstSixHourly(ContentResolver resolver,
            String xpos, String ypos)
    {
        String selection = String.format("%s=? and %s=?",
                "xpos", "ypos");
        ArrayList<HourlyForecast> results = new ArrayList<HourlyForecast>();
        String sortOrder;
        // Sorting by the cast value keeps a text sequence in numeric order. For example, "9" comes
        // before "10", whereas a plain text sort would put "10" first.
        sortOrder = String.format("cast(%s as integer) ASC LIMIT 6", "sequence");
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(WeatherProvider.DISTRICT_FORECAST_URI, null, selection,
                    new String[] { xpos, ypos }, sortOrder);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    HourlyForecast hourlyForecast = HourlyForecast.fromCursor(cursor);
                    if (hourlyForecast != null)
                    {
                        results.add(hourlyForecast);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * The suppression covers the String.format calls that use the default locale. The %d for limit
     * is written straight into the sort clause.
     */
    @SuppressLint("DefaultLocale")
    public static ArrayList<HourlyForecast> getHourlyRecordsLimit(ContentResolver resolver,
            String xpos, String ypos, int limit)
    {
        String selection = String.format("%s=? and %s=?",
                "xpos", "ypos");
        ArrayList<HourlyForecast> results = new ArrayList<HourlyForecast>();
        String sortOrder;
        sortOrder = String.format("cast(%s as integer) ASC LIMIT %d", "sequence",
                limit);
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(WeatherProvider.DISTRICT_FORECAST_URI, null, selection,
                    new String[] { xpos, ypos }, sortOrder);

            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    HourlyForecast hourlyForecast = HourlyForecast.fromCursor(cursor);
                    if (hourlyForecast != null)
                    {
                        results.add(hourlyForecast);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return results;
    }

    /**
     * Picks one sky icon for a whole day of hourly rows. It takes the row that sorts first by
     * rain_stat descending, and the lowest _id breaks ties, so a rainy hour wins over dry ones.
     */
    public static WeatherIcons.IconInfo getDailySkySummary(ContentResolver resolver, String xpos, String ypos, String day)
    {
        String selection = String.format("%s=? and %s=? and %s=?",
                "xpos", "ypos", "day");
        // Example: rows with rain_stat 0, 1, 0 in _id order yield the second row. If all rows are
        // 0, the earliest row is used.
        String sortOrder = String.format("%s DESC, %s ASC limit 1", "rain_stat", "_id");

        Cursor cursor = null;
        String[] args = new String[] { xpos, ypos, day };

        WeatherIcons.IconInfo result = null;
        try
        {
            cursor = resolver.query(WeatherProvider.DISTRICT_FORECAST_URI, null, selection,
                    args, sortOrder);
            if ((cursor != null) && cursor.moveToNext())
            {
                // rainStat carries rain_stat and code carries sky_stat. Result is null when no
                // row matches or the query throws.
                result = new WeatherIcons.IconInfo();
                result.rainStat = cursor.getString(cursor.getColumnIndex("rain_stat"));
                result.code = cursor.getString(cursor.getColumnIndex("sky_stat"));
                // Reading sequence here only feeds the verbose log line and does not affect the
                // result.
                if (LogSettings.verbose)
                {
                    String seq = cursor.getString(cursor.getColumnIndex("sequence"));
                    Log.d(TAG, String.format("seq : %s sky : %s  rain: %s", seq, result.code, result.rainStat));
                }
            }
        }
        catch (Exception ex)
        {
            if (LogSettings.verbose)
            {
                ex.printStackTrace();
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same pick as getDailySkySummary, but always for day 1, and split into two halves by the
     * report hour: morning rows have a repo_hour below 15, the rest are 15 or later.
     */
    public static WeatherIcons.IconInfo getDaySkySummary(ContentResolver resolver, String xpos, String ypos,
            boolean morning)
    {
        // Example: repo_hour "12" falls in the morning half and "15" in the afternoon half. The
        // cast makes "9" compare as 9 rather than as text.
        String selection = String.format("%s=? and %s=? and %s=? and cast(repo_hour as int) %s 15",
                "xpos", "ypos", "day",
                morning ? "<" : ">=");
        String sortOrder = String.format("%s DESC, %s ASC limit 1", "rain_stat",
                "_id");

        Cursor cursor = null;
        // The day is fixed at 1. Unlike getDailySkySummary, the caller cannot choose it.
        int day = 1;
        String[] args = new String[] { xpos, ypos, String.valueOf(day) };

        WeatherIcons.IconInfo result = null;
        try
        {
            cursor = resolver.query(WeatherProvider.DISTRICT_FORECAST_URI, null, selection,
                    args, sortOrder);
            if ((cursor != null) && cursor.moveToNext())
            {
                result = new WeatherIcons.IconInfo();
                result.rainStat = cursor.getString(cursor
                        .getColumnIndex("rain_stat"));
                result.code = cursor.getString(cursor.getColumnIndex("sky_stat"));
                if (LogSettings.verbose)
                {
                    String seq = cursor.getString(cursor.getColumnIndex("sequence"));
                    Log.d(TAG, String.format("seq : %s sky : %s  rain: %s", seq, result.code,
                            result.rainStat));
                }
            }
        }
        catch (Exception ex)
        {
            if (LogSettings.verbose)
            {
                ex.printStackTrace();
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the highest rain_prob of day 1's morning or afternoon rows as a percent string. The
     * split is the same as in getDaySkySummary.
     */
    public static String getRainProbability(ContentResolver resolver, String xpos, String ypos,
            boolean morning)
    {
        String selection = String.format("%s=? and %s=? and %s=? and cast(repo_hour as int) %s 15",
                "xpos", "ypos", "day",
                morning ? "<" : ">=");
        String sortOrder = String.format("%s DESC, %s ASC limit 1", "rain_prob",
                "_id");

        Cursor cursor = null;
        int day = 1;
        String[] args = new String[] { xpos, ypos, String.valueOf(day) };

        // The default stays "0%" when no row matches or the query throws.
        String result = "0%";
        try
        {
            cursor = resolver.query(WeatherProvider.DISTRICT_FORECAST_URI, null, selection, args, sortOrder);
            if ((cursor != null) && cursor.moveToNext())
            {
                // Example: a stored rain_prob of "60" becomes "60%". The doubled %% emits one
                // literal percent sign.
                result = String.format("%s%%", cursor.getString(cursor.getColumnIndex("rain_prob")));
            }
        }
        catch (Exception ex)
        {
            if (LogSettings.verbose)
            {
                ex.printStackTrace();
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Builds daily forecasts by pairing weekly info rows with weekly temperature rows. Both tables
     * are filtered by their own code and sorted by sequence, so the n-th info row is paired with
     * the n-th temperature row.
     */
    public static ArrayList<DailyForecast> getForecastPairs(ContentResolver resolver,
            String infoCode, String tempCode)
    {
        String infoSelection = String.format("%s=?", "code");
        String[] infoSelectionArgs = { infoCode };

        String tempSelection = String.format("%s=?", "code");
        String[] tempSelectionArgs = { tempCode };

        String sortOrder = "sequence";
        Cursor weatherCursor = null;
        Cursor tempCursor = null;

        ArrayList<DailyForecast> forecasts = new ArrayList<DailyForecast>();
        try
        {
            weatherCursor = resolver.query(WeatherProvider.WEEK_INFO_URI, null, infoSelection, infoSelectionArgs,
                    sortOrder);
            tempCursor = resolver.query(WeatherProvider.WEEK_TEMP_URI, null, tempSelection, tempSelectionArgs,
                    sortOrder);
            if ((weatherCursor != null) && (tempCursor != null))
            {
                // Both cursors advance together, and the walk stops when either one runs out. For
                // example, 7 info rows and 5 temperature rows give at most 5 pairs. Pairs that
                // DailyForecast.fromCursors rejects are skipped without stopping the walk.
                while (weatherCursor.moveToNext() && tempCursor.moveToNext())
                {
                    DailyForecast forecastPair = DailyForecast.fromCursors(weatherCursor,
                            tempCursor);
                    if (forecastPair != null)
                    {
                        forecasts.add(forecastPair);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            if (LogSettings.verbose)
            {
                ex.printStackTrace();
            }
        }
        finally
        {
            if (weatherCursor != null)
            {
                weatherCursor.close();
            }
            if (tempCursor != null)
            {
                tempCursor.close();
            }
        }

        return forecasts;
    }

    /**
     * Returns all widget settings, ordered by widget_type, and skips rows that
     * WidgetConfig.fromCursor returns as null.
     */
    public static ArrayList<WidgetConfig> getAllWidgets(ContentResolver resolver)
    {
        ArrayList<WidgetConfig> widgets = new ArrayList<WidgetConfig>();
        String sortOrder = String.format("%s ASC", "widget_type");
        Cursor cursor = resolver.query(WeatherProvider.APPWIDGET_URI, null, null, null, sortOrder);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                WidgetConfig widgetInfo = WidgetConfig.fromCursor(cursor);
                if (widgetInfo != null)
                {
                    widgets.add(widgetInfo);
                }
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return widgets;
    }

    /**
     * Same as getAllWidgets, limited to the widgets bound to one grid position.
     */
    public static ArrayList<WidgetConfig> getWidgetsForPosition(ContentResolver resolver,
            String xpos, String ypos)
    {
        ArrayList<WidgetConfig> widgets = new ArrayList<WidgetConfig>();
        String sortOrder = String.format("%s ASC", "widget_type");
        String selection = String.format("%s=? AND %s=?", "xpos",
                "ypos");
        Cursor cursor = resolver.query(WeatherProvider.APPWIDGET_URI, null, selection,
                new String[] { xpos, ypos }, sortOrder);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                WidgetConfig widgetInfo = WidgetConfig.fromCursor(cursor);
                if (widgetInfo != null)
                {
                    widgets.add(widgetInfo);
                }
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return widgets;
    }

    public static WidgetConfig getWidgetById(ContentResolver resolver, int widgetId)
    {
        String selection = String.format("%s=?", "widget_id");
        // The id is formatted as a decimal string because selection arguments are strings.
        String[] selectionArgs = { String.format("%d", widgetId) };
        WidgetConfig widgetInfo = null;

        Cursor cursor = resolver.query(WeatherProvider.APPWIDGET_URI, null, selection, selectionArgs, null);
        if ((cursor != null) && cursor.moveToNext())
        {
            widgetInfo = WidgetConfig.fromCursor(cursor);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return widgetInfo;
    }

    /**
     * Issues one delete per id. An empty array deletes nothing.
     */
    public static void deleteWidgets(ContentResolver resolver, int[] widgetIds)
    {
        String selection = String.format("%s=?", "widget_id");

        for (int id : widgetIds)
        {
            String[] selectionArgs = { String.format("%d", id) };
            resolver.delete(WeatherProvider.APPWIDGET_URI, selection, selectionArgs);
        }
    }

    /**
     * Count the number of widgets in the local database for a widget type group.
     * @param resolver ContentResolver
     * @param widgetType 2 counts types 6, 3, 4 and 9; 3 counts types 4 and 9; any other value counts all widgets
     * @return number
     */
    public static int countWidgetsByType(ContentResolver resolver, int widgetType)
    {
        // Both stay null for any widgetType other than 2 or 3, so the query then has no filter and
        // counts every widget row.
        String selection = null;
        String[] selectionParam = null;

        // The count(*) projection makes the provider return a single row whose column 0 holds the
        // count.
        String[] countColumn = { "count(*)" };
        if (widgetType == 2)
        {
            selection = String.format("%s=? OR %s=? OR %s=? OR %s=?",
                    "widget_type", "widget_type",
                    "widget_type",
                    "widget_type");

            selectionParam = new String[] {
                    String.valueOf(6),
                    String.valueOf(3),
                    String.valueOf(4),
                    String.valueOf(9)
            };
        }
        else if (widgetType == 3)
        {
            selection = String.format("%s=? OR %s=?",
                    "widget_type", "widget_type");

            selectionParam = new String[] {
                    String.valueOf(4),
                    String.valueOf(9)
            };
        }

        Cursor cursor = resolver.query(WeatherProvider.APPWIDGET_URI, countColumn, selection, selectionParam,
                null);
        int result = 0;
        if ((cursor != null) && cursor.moveToFirst())
        {
            result = cursor.getInt(0);
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return result;
    }

    /**
     * Saves the favorite as the pinned location, inserting it or replacing the existing one.
     */
    public static void saveFavorite(ContentResolver resolver, Favorite favorite)
    {
        // A null resolver or favorite returns without writing anything.
        if ((resolver == null) || (favorite == null))
        {
            return;
        }

        // Looks for the row with def_loc 2. The result, -1 or a row id, decides between insert and
        // update, so at most one pinned row is written here.
        long currentId = getCurrentLocationId(resolver);
        if (currentId == -1)
        {
            // No location pinned, do insert
            ContentValues values = favorite.toContentValues(false);
            resolver.insert(WeatherProvider.FAVORITE_URI, values);
        }
        else
        {
            // A location is already pinned, update it in place
            ContentValues values = favorite.toContentValues(false);
            resolver.update(WeatherProvider.FAVORITE_URI, values, "_id=?", new String[] { String.valueOf(currentId) }); //$NON-NLS-1$
        }
    }

    /**
     * Fetching location id of the pinned location (def_loc = 2).
     * @return the id, or -1 if there is none
     */
    public static long getCurrentLocationId(ContentResolver cr)
    {
        // Selects the pinned location, def_loc 2, which is the same marker that getNearestFavorite
        // puts on the Favorite it builds.
        String selection = String.format("%s=?", "def_loc");
        String[] selectionArgs = { String.valueOf(2) };
        String[] columns = { "_id" };
        long id = -1;

        Cursor cursor = cr.query(WeatherProvider.FAVORITE_URI,
                columns, selection, selectionArgs, null);
        if ((cursor != null) && (cursor.moveToFirst()))
        {
            // Column 0 is _id, the only column in the projection.
            id = cursor.getLong(0);
        }

        if (cursor != null)
        {
            cursor.close();
        }
        return id;
    }

    /**
     * Returns the full pinned favorite (def_loc 2), or null. getCurrentLocationId runs the same
     * query but returns only the id.
     */
    public static Favorite getCurrentLocation(ContentResolver resolver)
    {
        String selection = String.format("%s=?", "def_loc");
        String[] selectionArgs = { String.valueOf(2) };

        Cursor cursor = resolver.query(WeatherProvider.FAVORITE_URI, null, selection,
                selectionArgs, null);
        Favorite favorite = null;
        if ((cursor != null) && (cursor.moveToFirst()))
        {
            favorite = Favorite.fromCursor(cursor);
        }

        if (cursor != null)
        {
            cursor.close();
        }

        return favorite;
    }

    public static int updateWidget(ContentResolver resolver, ContentValues values, int widgetId)
    {
        String selection = String.format("%s=?", "widget_id");
        String[] selectionargs = { String.valueOf(widgetId) };
        // Returns the number of widget rows updated, which is 0 when no widget has that id.
        return resolver.update(WeatherProvider.APPWIDGET_URI, values, selection, selectionargs);
    }

    /**
     * True when at least one widget has auto_location set to 1. It reads the value of count(*) in
     * column 0.
     */
    public static boolean hasAutoLocationWidget(ContentResolver resolver)
    {
        String selection = String.format("%s=?", "auto_location");
        String[] selectionArgs = { String.valueOf(1) };
        String[] countColumn = { "count(*)" };
        Cursor cursor = resolver.query(WeatherProvider.APPWIDGET_URI, countColumn, selection, selectionArgs,
                null);
        boolean result = false;
        if ((cursor != null) && cursor.moveToNext())
        {
            int count = cursor.getInt(0);
            result = count > 0;
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return result;
    }

    /**
     * Applies the same values to every widget with auto_location 1, for example to move all of
     * them to a new position at once.
     */
    public static void updateAutoLocationWidgets(ContentResolver resolver, ContentValues values)
    {
        String selection = String.format("%s=?", "auto_location");
        String[] selectionArgs = { String.valueOf(1) };
        resolver.update(WeatherProvider.APPWIDGET_URI, values, selection, selectionArgs);
    }

    /**
     * Marks an icon as downloaded by writing a new row with the same name, author, homepage and
     * donation and with downloaded set to 3. It does nothing when the name is empty or no row with
     * that name exists.
     */
    public static void markIconDownloaded(ContentResolver resolver, String iconName)
    {
        if (TextUtils.isEmpty(iconName))
        {
            return;
        }

        String selection = String.format("%s=?", "name");
        String[] selectionArgs = { iconName };
        Cursor cursor = resolver.query(
                WeatherProvider.ICON_URI, null, selection,
                selectionArgs, null);
        if ((cursor != null) && (cursor.moveToFirst()))
        {
            ContentValues values = new ContentValues();
            values.put("name", iconName);
            values.put("author", cursor.getString(cursor.getColumnIndex("author")));
            values.put("homepage", cursor.getString(cursor.getColumnIndex("homepage")));
            // 3 is the value that isIconDownloaded matches on. Rows that replaceIconList clears
            // have downloaded 4.
            values.put("downloaded", 3);
            values.put("donation", cursor.getString(cursor.getColumnIndex("donation")));
            resolver.insert(WeatherProvider.ICON_URI, values);
        }
        if (cursor != null)
        {
            cursor.close();
        }
    }

    /**
     * Replaces the provider's icon list. Only rows with downloaded 4 are deleted, so rows marked 3
     * by markIconDownloaded survive the refresh.
     */
    public static void replaceIconList(ContentResolver resolver, ArrayList<AppItem> icons)
    {
        String selection = String.format("%s=%s", "downloaded",
                4);
        // An empty list returns before the delete, so the stored list is left as it was rather
        // than wiped.
        if (icons.isEmpty())
        {
            return;
        }
        resolver.delete(WeatherProvider.ICON_URI, selection, null);
        ContentValues[] values = new ContentValues[icons.size()];
        int index = 0;
        for (AppItem item : icons)
        {
            // Each AppItem supplies its own ContentValues. The array is filled in list order for a
            // single bulk insert.
            values[index] = item.toContentValues();
            index++;
        }
        resolver.bulkInsert(WeatherProvider.ICON_URI, values);
    }

    public static boolean isIconDownloaded(ContentResolver resolver, String iconName)
    {
        if (TextUtils.isEmpty(iconName))
        {
            return false;
        }
        // Only rows with downloaded 3, the value markIconDownloaded writes, count as downloaded.
        String selection = String.format("%s=? AND %s=%d", "name",
                "downloaded",
                3);
        // The name is bound as an argument, while the 3 is formatted into the selection.
        Cursor cursor = resolver.query(WeatherProvider.ICON_URI, null, selection,
                new String[] { iconName }, null);
        boolean result = false;
        if ((cursor != null) && (cursor.getCount() > 0))
        {
            result = true;
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns an open cursor over the district with the smallest squared distance to (lat, lng),
     * restricted to rows whose province and city start with the given prefixes. The caller owns
     * the cursor and must close it. The result is null when the query throws.
     */
    public static Cursor queryNearestLocation(
            ContentResolver resolver, String prov, String city, double lat, double lng)
    {
        if (LogSettings.verbose)
        {
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>FIND Nearest location with gps points............");
        }
        Cursor cursor = null;

        try
        {
            // Locale.US keeps a dot as the decimal separator that SQL expects. %f writes six
            // decimals. Example: for lat 37.5 and lng 127.0, a row at 37.6 and 127.1 gets a
            // distance of 0.01 + 0.01 = 0.02. The square root is skipped because it would not
            // change the order.
            String distanceFormula = String.format(Locale.US,
                    "((lat - %f) * (lat - %f) + (lng - %f) * (lng - %f)) as distance",
                    lat, lat, lng, lng);
            // This writes into the shared static projection array, so anyone who later reads
            // WeatherColumns.COLUMNS sees the expression for the latest coordinates.
            WeatherColumns.COLUMNS[10] = distanceFormula;
            String selection = String.format("%s like ? AND %s like ?",
                    "loc_prov", "loc_city");
            // Each prefix gets a trailing % wildcard. Empty prefixes become "%", which matches
            // every non-null name.
            cursor = resolver.query(WeatherProvider.NEAREST_URI, WeatherColumns.COLUMNS,
                    selection, new String[] { prov + "%", city + "%" }, " distance ASC limit 1");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return cursor;
    }

    /**
     * Builds a Favorite from the nearest district across all provinces and cities. The empty
     * prefixes turn the name filter into a match-all. It returns null when no district is found.
     */
    public static Favorite getNearestFavorite(ContentResolver resolver, double lat, double lng)
    {
        Cursor cursor = queryNearestLocation(resolver, "", "", lat, lng);

        Favorite nearest = null;
        // Move item at first position
        if ((cursor != null) && (cursor.moveToFirst()))
        {
            nearest = new Favorite();
            nearest.locProv = cursor.getString(cursor.getColumnIndex("loc_prov"));
            nearest.locCity = cursor.getString(cursor.getColumnIndex("loc_city"));
            nearest.locDist = cursor.getString(cursor.getColumnIndex("loc_dist"));
            // The coordinates are read from the x and y columns first. If that read throws, the
            // xpos and ypos columns are used instead.
            try
            {
                nearest.xPos = cursor.getString(cursor
                        .getColumnIndex("x"));
                nearest.yPos = cursor.getString(cursor
                        .getColumnIndex("y"));
            }
            catch (Exception ex)
            {
                // Fall back to the xpos/ypos columns
                nearest.xPos = cursor.getString(cursor
                        .getColumnIndex("xpos"));
                nearest.yPos = cursor.getString(cursor
                        .getColumnIndex("ypos"));

                if (LogSettings.verbose)
                {
                    Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>> <<<<<<<<<<<<<<<<<<<<<<<<<<<<< Wrong district x, yposition");
                }
            }
            nearest.briefCode = cursor.getString(cursor
                    .getColumnIndex("brief_code"));
            nearest.infoCode = cursor.getString(cursor
                    .getColumnIndex("info_code"));
            nearest.tempCode = cursor.getString(cursor
                    .getColumnIndex("temp_code"));
            // Marks the result as a pinned location, the def_loc value that getCurrentLocationId
            // and saveFavorite look for.
            nearest.defaultLocation = 2;
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return nearest;
    }

    /**
     * Get the name of the air station closest to the given coordinates.
     *
     * @param resolver ContentResolver
     * @param lat latitude
     * @param lng longitude
     * @return Station name
     */
    public static String getNearestStationName(ContentResolver resolver, double lat, double lng)
    {
        // Uses the same squared-distance ordering as queryNearestLocation, but over air stations
        // and with a local projection, so no shared array is changed. It returns null when there
        // is no station or the query throws.
        if (LogSettings.verbose)
        {
            Log.d(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>FIND Nearest location with gps points............");
        }
        Cursor cursor = null;
        String name = null;

        try
        {
            String distanceFormula = String.format(Locale.US,
                    "((lat - %f) * (lat - %f) + (lng - %f) * (lng - %f)) as distance",
                    lat, lat, lng, lng);
            String[] columns = { "_id", "name",
                    "lat", "lng",
                    distanceFormula };

            // No selection is given, so every station is a candidate and only the closest one is
            // returned.
            cursor = resolver.query(AirProvider.NEAREST_URI, columns,
                    null, null, " distance ASC limit 1");

            if ((cursor != null) && (cursor.getCount() != 0))
            {
                cursor.moveToFirst();
                name = cursor.getString(cursor.getColumnIndex("name"));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        if (cursor != null)
        {
            cursor.close();
        }

        if (LogSettings.verbose)
        {
            Log.d(TAG, "Nearest station name : " + name);
        }

        return name;
    }

    /**
     * Looks up the coordinates of a district.
     * @return the coordinates, or null if the district is not found
     */
    public static GeoData getDistrictCoords(ContentResolver resolver, String province, String city,
            String district)
    {
        Cursor cursor = null;
        GeoData coords = null;

        try
        {
            // The province, city and district names must all match exactly. The first matching row
            // supplies lat and lng.
            String selection = String.format("%s=? AND %s=? AND %s=?",
                    "loc_prov",
                    "loc_city",
                    "loc_dist");

            cursor = resolver.query(WeatherProvider.PRE_DISTRICT_GEO_URI, null, selection,
                    new String[] { province, city, district }, null);

            if ((cursor != null) && (cursor.getCount() != 0))
            {
                if (cursor.moveToFirst())
                {
                    coords = new GeoData();
                    coords.lat = cursor.getDouble(cursor.getColumnIndex("lat"));
                    coords.lng = cursor.getDouble(cursor.getColumnIndex("lng"));
                }
            }
            else
            {
                if (LogSettings.verbose)
                {
                    Log.d(TAG, "Ooops. no data for specific district id");
                }
            }
        }
        catch (Exception ex)
        {
            if (LogSettings.verbose)
            {
                ex.printStackTrace();
            }
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return coords;
    }

    /**
     * Replaces the stored air data of a station with the first item that has a data time.
     * @return time of the saved item, or -1 if nothing was saved
     */
    public static long saveAirData(ContentResolver resolver, String station,
            ArrayList<AirDustInfo> data)
    {
        // Stays -1 unless a row is actually inserted.
        long savedTime = -1;
        try
        {
            // An empty list returns before the delete, so the station's earlier readings are kept.
            if (data.isEmpty())
            {
                return -1;
            }
            // Delete the old values :
            String selection = "station=?";
            // From here on, the station's old rows are gone even if no item qualifies below. In
            // that case the station is left with no rows and the method returns -1.
            resolver.delete(AirProvider.AIRINFO_URI, selection, new String[] { station });

            // The one-element array lets the single chosen item go through bulkInsert.
            ContentValues[] values = new ContentValues[1];

            for (int i = 0; i < data.size(); i++)
            {
                AirDustInfo info = data.get(i);
                if ((info != null) && (info.hasDataTime()))
                {
                    values[0] = info.toContentValues(station);

                    savedTime = info.getTimeMillis();
                    resolver.bulkInsert(AirProvider.AIRINFO_URI, values);
                    // Only the first item with a data time is saved.
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            if (LogSettings.verbose)
            {
                ex.printStackTrace();
            }
        }
        return savedTime;
    }

    /**
     * Chains getDistrictCoords and getNearestStationName. When the district is unknown, coords is
     * null, the field access throws, and the catch leaves the result null.
     */
    public static String getStationNameForDistrict(ContentResolver resolver, String province, String city,
            String district)
    {
        String nearestStationName = null;
        try
        {
            GeoData coords = getDistrictCoords(resolver, province, city, district);
            nearestStationName = getNearestStationName(resolver, coords.lat, coords.lng);
        }
        catch (Exception ex)
        {
            if (LogSettings.verbose)
            {
                ex.printStackTrace();
            }
        }
        return nearestStationName;
    }

    /**
     * Computes the max, min and average of one air field over today's readings for a station. It
     * returns null only when the resolver gives no cursor.
     */
    public static AirDustInfo.Stats getAirStats(ContentResolver resolver, String station, String fieldName)
    {
        // Calendar.getInstance(Locale) still uses the device's default time zone. The Korean
        // locale only affects calendar and formatting conventions. Today's date is rendered as
        // yyyy-MM-dd.
        Calendar calendar = Calendar.getInstance(Locale.KOREA);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
        String todayString = format.format(calendar.getTime());
        String[] columns = {
                String.format("max(cast(%s as double)) as maxVal", fieldName),
                String.format("min(cast(%s as double)) as minVal", fieldName),
                String.format("avg(cast(%s as double)) as avgVal", fieldName) };
        // Empty strings are excluded so they are not cast to numbers and averaged in. Example:
        // readings "30", "50" and "" give a max of 50, a min of 30 and an average of 40. The date
        // is matched as a substring of dataTime, so any time of day counts.
        String selection = String.format("%s=? AND %s like ? AND %s <> ''",
                "station",
                "dataTime", fieldName);
        String[] selectionArgs = { station, "%" + todayString + "%" };

        Cursor cursor = resolver.query(AirProvider.AIRINFO_URI, columns, selection, selectionArgs, null);
        if (cursor == null)
        {
            return null;
        }
        AirDustInfo.Stats result = new AirDustInfo.Stats();

        try
        {
            // An aggregate query with no GROUP BY returns exactly one row, so moving to the first
            // row needs no emptiness check.
            cursor.moveToFirst();
            result.max = cursor.getDouble(cursor.getColumnIndex("maxVal"));
            result.min = cursor.getDouble(cursor.getColumnIndex("minVal"));
            result.avg = cursor.getDouble(cursor.getColumnIndex("avgVal"));
        }
        catch (Exception ex)
        {
            if (LogSettings.verbose)
            {
                ex.printStackTrace();
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Looks up the description text for one grade of one air field. It returns null when no row
     * matches, because the read from the unpositioned cursor throws, or when the query fails.
     */
    public static String getAirGradeDesc(ContentResolver resolver, String fieldName, int grade)
    {
        Cursor cursor = null;
        String result = null;
        try
        {
            // The grade is formatted into the selection as an integer, while the field name is
            // bound as an argument.
            String selection = String.format("grade=%d AND name=?",
                    grade);

            cursor = resolver.query(AirProvider.WARNING_URI, null, selection,
                    new String[] { fieldName }, null);

            cursor.moveToNext();

            result = cursor.getString(cursor.getColumnIndex("desc"));
        }
        catch (Exception ex)
        {
            if (LogSettings.verbose)
            {
                ex.printStackTrace();
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Refreshes the temperature history of a position from the hourly rows that are already
     * stored. It returns false only for a null report, otherwise true.
     */
    public static boolean saveForecast(ContentResolver resolver, GridReport gridData, String xpos,
            String ypos)
    {
        if (gridData == null)
        {
            return false;
        }

        // Only used as presence checks: each non-null item lets the matching day's temperatures be
        // summarised below.
        ForecastDetail day0Item = gridData.findDay0Item();
        ForecastDetail day1Item = gridData.findDay1Item();
        ForecastDetail day2Item = gridData.findDay2Item();

        // All dates are offsets from the report date, not from the device clock. The date two days
        // back is only logged.
        String dateToday = DateUtil.addDaysToDate(gridData.reportDate, 0);
        String dateYesterday = DateUtil.addDaysToDate(gridData.reportDate, -1);
        String dateBeforeYesterday = DateUtil.addDaysToDate(gridData.reportDate, -2);
        String dateTomorrow = DateUtil.addDaysToDate(gridData.reportDate, 1);
        String dateAfterTomorrow = DateUtil.addDaysToDate(gridData.reportDate, 2);

        Logger.log(TAG, "====================================================");
        Logger.log(TAG, "Before yesterday : " + dateBeforeYesterday);
        Logger.log(TAG, "Yesterday : " + dateYesterday);
        Logger.log(TAG, "Today : " + dateToday);
        Logger.log(TAG, "Tomorrow : " + dateTomorrow);
        Logger.log(TAG, "====================================================");

        // Removes history rows dated strictly before yesterday, so yesterday's and later entries
        // stay. The comparison is done by the provider on the stored date values.
        deleteOldTemperatures(resolver, xpos, ypos, dateYesterday);

        // Day numbers 0, 1 and 2 in the hourly table map to today, tomorrow and the day after. A
        // day is saved only when the report has an item for that day.
        if (day0Item != null)
        {
            saveTemperatureDay(resolver, xpos, ypos, dateToday, 0);
        }

        if (day1Item != null)
        {
            saveTemperatureDay(resolver, xpos, ypos, dateTomorrow, 1);
        }

        if (day2Item != null)
        {
            saveTemperatureDay(resolver, xpos, ypos, dateAfterTomorrow, 2);
        }

        return true;
    }

    /**
     * Summarises one day of hourly rows for a position into a history row, either updating the row
     * for forDate or inserting a new one.
     */
    public static void saveTemperatureDay(ContentResolver resolver, String xpos,
            String ypos, String forDate, int dayNumber)
    {
        // Store the day's low/high temperatures from the hourly forecasts in the temperature history.
        String selection = String.format("(%s=? AND %s=? AND %s=?)",
                "xpos",
                "ypos", "day");
        String[] selectionArgs = { xpos, ypos, String.valueOf(dayNumber) };
        // Without GROUP BY, these aggregates collapse every matching row into one. Both low_temp
        // and high_temp use max. The current temperature is reduced twice, to low_curtemp (min)
        // and high_curtemp (max), so WeatherSummary can choose among the four values.
        String[] columns = { "xpos",
                "ypos",
                String.format("max(cast(%s as double)) as %s", "low_temp",
                        "low_temp"),
                String.format("max(cast(%s as double)) as %s", "high_temp",
                        "high_temp"),
                String.format("min(cast(%s as double)) as %s",
                        "cur_temp", "low_curtemp"),
                String.format("max(cast(%s as double)) as %s",
                        "cur_temp", "high_curtemp") };
        Cursor cursor = resolver.query(WeatherProvider.DISTRICT_FORECAST_URI, columns, selection, selectionArgs, null);
        // The mapping to low and high values is left to WeatherSummary, which also reports through
        // hasLowTemp and hasHighTemp which of them are usable.
        WeatherSummary summary = WeatherSummary.fromCursor(cursor);
        if (summary != null)
        {
            Logger.log(TAG, summary.toString());
            boolean lowFound = summary.hasLowTemp();
            boolean highFound = summary.hasHighTemp();

            // When neither value is usable, nothing is written, so an existing history row for the
            // date is kept unchanged.
            if (!lowFound && !highFound)
            {
                return;
            }
            ContentValues values = new ContentValues();
            values.put("xpos", xpos);
            values.put("ypos", ypos);
            values.put("date", forDate);
            // Missing values are left out of the ContentValues, so an update keeps that column's
            // earlier value instead of clearing it.
            if (lowFound == true)
            {
                values.put("low_temp", summary.getMinTemp());
            }
            if (highFound == true)
            {
                values.put("high_temp", summary.getMaxTemp());
            }

            // An existing row means update and a missing row means insert, which keeps at most one
            // row per position and date through this path.
            org.brivelor.app.weather.data.weather.local.DailyForecast temperature = getTemperatureHistory(resolver, xpos, ypos, forDate);

            if (temperature != null)
            {
                String whereClause = String.format("%s=? AND %s=? AND %s=?",
                        "xpos", "ypos",
                        "date");
                String[] whereArgs = { xpos, ypos, forDate };
                resolver.update(WeatherProvider.TEMPERATURE_HISTORY_URI, values, whereClause, whereArgs);
            }
            else
            {
                resolver.insert(WeatherProvider.TEMPERATURE_HISTORY_URI, values);
            }
        }
    }

    /**
     * Returns the history row of a position for one date, or null when there is none.
     */
    public static org.brivelor.app.weather.data.weather.local.DailyForecast getTemperatureHistory(ContentResolver resolver, String xpos,
            String ypos, String forDate)
    {
        String selection = String.format("(%s=? AND %s=? AND %s=?)",
                "xpos",
                "ypos", "date");
        String[] selectionArg = { xpos, ypos, forDate };
        Cursor cursor = resolver.query(WeatherProvider.TEMPERATURE_HISTORY_URI, null, selection,
                selectionArg, null);
        org.brivelor.app.weather.data.weather.local.DailyForecast result = null;
        // The no-row path closes the cursor itself before returning, because the code below
        // assumes a row is present.
        if ((cursor == null) || (cursor.getCount() == 0))
        {
            if (AppConfig.debug)
            {
                Log.e(TAG, String.format("NO temperature history data, %s, %s, %s", xpos, ypos,
                        forDate));
            }
            if (cursor != null)
            {
                cursor.close();
            }
            return null;
        }
        cursor.moveToNext();
        result = org.brivelor.app.weather.data.weather.local.DailyForecast.fromCursor(cursor);
        if (cursor != null)
        {
            cursor.close();
        }
        return result;
    }

    /**
     * Deleting temperatures which older than checkDate 
     * @param resolver ContentResolver
     * @param xpos xpos
     * @param ypos ypos
     * @param checkDate dateParam older than some date will be deleted
     */
    public static void deleteOldTemperatures(ContentResolver resolver, String xpos, String ypos,
            String checkDate)
    {
        // Deletes the position's rows whose date is below checkDate. A row dated exactly checkDate
        // is kept.
        String selection = String.format("(%s=? AND %s=? AND %s<?)",
                "xpos", "ypos",
                "date");
        String[] selectionParams = { xpos, ypos, checkDate };
        resolver.delete(WeatherProvider.TEMPERATURE_HISTORY_URI, selection, selectionParams);
    }

    /**
     * Returns the rain stats indexed by day (0 to 2), or null if there are none.
     */
    public static ForecastDetail[] getDailyRainStats(ContentResolver resolver, String xpos,
            String ypos)
    {
        // Query only items whose rain stat is not zero.
        String selection = String.format("(%s=? AND %s=? AND %s != ?) ",
                "xpos", "ypos", "rain_stat");
        // Rows arrive in day order, so when several rows share a day, the last one read for that
        // day stays in its slot.
        String sortOrder = String.format("%s ASC", "day");
        String[] selectionParams = { xpos, ypos, "0" };
        Cursor cursor = resolver.query(WeatherProvider.RAIN_ALARM_URI, null, selection,
                selectionParams, sortOrder);
        ForecastDetail[] results = null;
        try
        {
            if ((cursor != null) && (cursor.getCount() > 0))
            {
                // Always three slots, indexed by day. Days with no rainy row stay null. Example:
                // rainy rows on days "0" and "2" give [day0, null, day2].
                results = new ForecastDetail[3];
                while (cursor.moveToNext())
                {
                    ForecastDetail dailyInfo = ForecastDetail.fromCursor(cursor);
                    if (dailyInfo != null)
                    {
                        // A day that does not parse becomes -1, and it is dropped together with
                        // any day outside 0 to 2.
                        int rainDay = NumberParser.parseOrDefault(dailyInfo.day, -1);
                        if ((rainDay >= 0) && (rainDay <= 2))
                        {
                            results[rainDay] = dailyInfo;
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {

        }
        if (cursor != null)
        {
            cursor.close();
        }
        return results;
    }

    /**
     * Get first available rain stat.
     */
    public static ForecastDetail getFirstRainStat(ContentResolver resolver, String xpos, String ypos)
    {
        String selection = String.format("(%s=? AND %s=? AND %s != ?) ",
                "xpos", "ypos", "rain_stat");
        String[] selectionParams = { xpos, ypos, "0" };
        // Reads the short-term table, taking the earliest row by _id whose rain_stat is not "0".
        Cursor cursor = resolver.query(WeatherProvider.DISTRICT_SHORT_URI, null, selection,
                selectionParams, "_id ASC LIMIT 1");

        ForecastDetail detail = null;
        try
        {
            // When the query or the mapping throws, the empty catch leaves detail null.
            cursor.moveToFirst();
            detail = ForecastDetail.fromCursor(cursor);
        }
        catch (Exception ex)
        {
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return detail;
    }

    /**
     * Check if rain data is available
     */
    public static boolean hasRainData(ContentResolver resolver, String xpos, String ypos)
    {
        String selection = String.format("(%s=? AND %s=? AND %s != ?) ",
                "xpos", "ypos", "rain_stat");
        String[] selectionParams = { xpos, ypos, "0" };
        String[] columns = { "_id" };
        // Checks the short-term table first, with a one-column projection and LIMIT 1, since only
        // existence matters.
        Cursor cursor = resolver.query(WeatherProvider.DISTRICT_SHORT_URI, columns, selection,
                selectionParams, "_id ASC LIMIT 1");
        boolean result = false;

        if ((cursor != null) && (cursor.getCount() != 0))
        {
            result = true;
        }

        if (cursor != null)
        {
            cursor.close();
        }
        if (result == true)
        {
            return result;
        }

        // Still not available, try to get info from hourly forecast
        Cursor forecastCursor = resolver.query(WeatherProvider.DISTRICT_FORECAST_URI, columns, selection, selectionParams,
                "_id ASC LIMIT 1");
        // Falls back to the hourly table with the same position and rain_stat filter.
        if ((forecastCursor != null) && (forecastCursor.getCount() != 0))
        {
            result = true;
        }

        if (forecastCursor != null)
        {
            forecastCursor.close();
        }
        if (result == true)
        {
            return result;
        }
        return false;
    }

    /**
     * Checks that every location name in [Province][City][District] form has a region code
     * and logs the names that do not.
     * @param context required for code lookup
     */
    public static void auditDistrictNames(Context context)
    {
        // Walks every district row, joins province, city and district into one name, and counts
        // and logs the names that CodeLookup cannot map to a region.
        CodeLookup lookup = CodeLookup.getInstance(context);
        int missingRegionsDist = 0;
        Cursor cursor = null;
        try
        {
            cursor = context.getContentResolver().query(WeatherProvider.PRE_DISTRICT_URI, null, null, null, null);
            while (cursor.moveToNext())
            {
                cursor.getLong(cursor.getColumnIndex("_id"));
                String prov = cursor.getString(cursor.getColumnIndexOrThrow("loc_prov"));
                String city = cursor.getString(cursor.getColumnIndexOrThrow("loc_city"));
                String dist = cursor.getString(cursor.getColumnIndexOrThrow("loc_dist"));
                cursor.getString(cursor.getColumnIndexOrThrow("x"));
                cursor.getString(cursor.getColumnIndexOrThrow("y"));

                // Spaces are removed after joining. Example: "A", "B C" and "D" become "ABCD"
                // before the lookup.
                String combined = String.format("%s%s%s", prov, city, dist).replace(" ", "");
                if (lookup.lookupRegion(combined) == null)
                {
                    missingRegionsDist++;
                    Log.e(TAG, combined);
                }
            }
        }
        catch (Exception ex) // NOSONAR
        {
            ex.printStackTrace();
        }
        if (cursor != null)
        {
            cursor.close();
        }
        // The total is logged even when the walk stopped early on an exception.
        Log.e(TAG, "Errors dist : " + missingRegionsDist);
    }

    /**
     * Query air information for the station nearest to a district.
     * @return Air info for this district, or null on error
     */
    public static AirSnapshot getAirInfo(Context context, String prov, String city, String dist,
            boolean useWhoGuideline)
    {
        // A fresh snapshot starts with both grades at 0, so when there is no air row the fallbacks
        // below always run.
        AirSnapshot snapshot = new AirSnapshot();
        Cursor cursor = null;
        try
        {
            ContentResolver resolver = context.getContentResolver();
            // Resolves the district to its nearest station through coordinates. The name may be
            // null, and String.valueOf then turns it into the text "null" for the query.
            String stationName = WeatherDataAccess.getStationNameForDistrict(resolver, prov, city, dist);
            String selection = String.format("%s=?", "station");
            // Ordering by _id ascending makes the first row the one inserted earliest.
            cursor = resolver.query(AirProvider.AIRINFO_URI, null, selection,
                    new String[] { String.valueOf(stationName) }, "_id ASC");

            if ((cursor != null) && (cursor.moveToNext()))
            {
                snapshot.pm10Value = cursor.getString(cursor.getColumnIndex("pm10Value"));
                // The useWhoGuideline flag chooses the alternate break tables for both PM10 and
                // PM2.5.
                snapshot.pm10Grade = AirDustInfo.computeGrade(snapshot.pm10Value, null,
                        useWhoGuideline ? AirDustInfo.whoPm10Breaks : AirDustInfo.pm10Breaks);

                snapshot.pm25Value = cursor.getString(cursor.getColumnIndex(AirXmlParser.pm25ValueTag));
                snapshot.pm25Grade = AirDustInfo.computeGrade(snapshot.pm25Value, null,
                        useWhoGuideline ? AirDustInfo.whoPm25Breaks : AirDustInfo.pm25Breaks);
            }

            // A grade of 0 sends PM10 to the value stored for the province by AirPrefs, using
            // index 0. PM2.5 does the same with index 1. Both are graded with the same break
            // tables as above.
            if (snapshot.pm10Grade == 0)
            {
                snapshot.pm10Value = AirPrefs.loadAirValue(context, prov, 0);
                snapshot.pm10Grade = AirDustInfo.computeGrade(snapshot.pm10Value, null,
                        useWhoGuideline ? AirDustInfo.whoPm10Breaks : AirDustInfo.pm10Breaks);
            }

            if (snapshot.pm25Grade == 0)
            {
                snapshot.pm25Value = AirPrefs.loadAirValue(context, prov, 1);
                snapshot.pm25Grade = AirDustInfo.computeGrade(snapshot.pm25Value, null,
                        useWhoGuideline ? AirDustInfo.whoPm25Breaks : AirDustInfo.pm25Breaks);
            }
        }
        catch (Exception ex) // NOSONAR
        {
            if (AppConfig.debug)
            {
                ex.printStackTrace();
            }
            // Any exception turns the whole result into null, even when one grade was already
            // filled.
            snapshot = null; // Set to null because of exception
        }
        if (cursor != null)
        {
            cursor.close();
        }
        return snapshot;
    }

    /**
     * Copies sky_stat, desc_kor and rain_stat from values into the current sky record of the position.
     */
    public static void updateCurrentSky(Context context, String xpos, String ypos, ContentValues values)
    {
        // A missing context, position or values returns without touching the provider.
        if ((context == null) || TextUtils.isEmpty(xpos) || TextUtils.isEmpty(ypos) || (values == null))
        {
            return;
        }
        // A key missing from values is read as null and written as null below, clearing that
        // column in the stored row.
        String skyStat = values.getAsString("sky_stat");
        String descKor = values.getAsString("desc_kor");
        String rainStat = values.getAsString("rain_stat");

        ContentValues currentSkyValues = new ContentValues();
        currentSkyValues.put("sky_stat", skyStat);
        currentSkyValues.put("desc_kor", descKor);
        currentSkyValues.put("rain_stat", rainStat);

        String selection = String.format("(%s=? AND %s=?) ",
                "xpos", "ypos");
        String[] selectionArgs = { xpos, ypos };
        // This only updates; if the position has no current row, nothing is written and the logged
        // count is 0.
        int result = context.getContentResolver().update(WeatherProvider.DISTRICT_CURRENT_URI, currentSkyValues,
                selection, selectionArgs);
        if (AppConfig.debug)
        {
            Log.e(TAG, "Current sky update : " + result);
        }
    }

    /**
     * Plain holder returned by getAirInfo, with a value string and a computed grade for PM10 and
     * for PM2.5.
     */
    public static class AirSnapshot
    {
        public int pm10Grade;
        /**
         * Both icons start as air_status_0, and getAirInfo never changes them.
         */
        public int pm10Icon = R.drawable.air_status_0;
        public String pm10Value;
        public int pm25Grade;
        public int pm25Icon = R.drawable.air_status_0;
        public String pm25Value;
    }
}
