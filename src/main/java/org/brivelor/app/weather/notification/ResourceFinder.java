/*
 * Maps a drawable name to its resource id by reflection: the name is looked up as a public field
 * of WeatherResources.DrawableIds, and its int value is returned and logged.
 */
package org.brivelor.app.weather.notification;

import android.text.TextUtils;

import java.lang.reflect.Field;

import org.brivelor.app.weather.WeatherResources;
import org.brivelor.lib.log.Logger;
import org.brivelor.weather.R;

public class ResourceFinder {
    private static final String TAG = "d";


    public static int getResourceId(Class<?> classType, String identifier) {

        if (TextUtils.isEmpty(identifier) || classType == null) {
            return 0;
        }

        // A missing or inaccessible field leaves this fallback icon, while an empty identifier or
        // a null class returns 0 before any lookup.
        int id = R.drawable.ic_stat_oops;
        try {
            Field field = WeatherResources.DrawableIds.class.getField(identifier);
            id = field.getInt(classType);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        Logger.log(TAG, String.format("Resource (%s ==> 0x%x", identifier, id));
        return id;
    }
}
