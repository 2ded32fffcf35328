/*
 * Caches air-quality readings per region in three private SharedPreferences files, one for each
 * pollutant type. saveAirValues first fills a static map from short region keys to full region
 * names, then stores each reading under the full name; loadAirValue looks values up by that same
 * full name, so callers must pass the long name, not the short key. Type codes 0, 1 and 2 select
 * the PM10, PM2.5 and ozone files; any other code makes a save write nothing and a load return
 * null.
 */
package org.brivelor.app.weather.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences for Air pollution information
 */
public class AirPrefs {
    /**
     * Shared lookup from the short region keys found in incoming data to the names used as
     * preference keys; it is filled lazily on the first save.
     */
    private static HashMap<String, String> regionNames = new HashMap<>();

    /**
     * Fills the map only once: the empty check makes later calls return at once, and the null
     * check recreates the map if the field was set to null.
     */
    private static void fillRegionNames() {
        if (regionNames == null) {
            regionNames = new HashMap<>();
        }
        if (!regionNames.isEmpty()) {
            return;
        }

        regionNames.put("seoul", "서울특별시");
        regionNames.put("busan", "부산광역시");
        regionNames.put("daegu", "대구광역시");
        regionNames.put("incheon", "인천광역시");
        regionNames.put("gwangju", "광주광역시");
        regionNames.put("daejeon", "대전광역시");
        regionNames.put("ulsan", "울산광역시");
        regionNames.put("gyeonggi", "경기도");
        regionNames.put("gangwon", "강원도");
        regionNames.put("chungbuk", "충청북도");
        regionNames.put("chungnam", "충청남도");
        regionNames.put("jeonbuk", "전라북도");
        regionNames.put("jeonnam", "전라남도");
        regionNames.put("gyeongbuk", "경상북도");
        regionNames.put("gyeongnam", "경상남도");
        regionNames.put("jeju", "제주특별자치도");
        regionNames.put("sejong", "세종특별자치시");
    }

    public static void saveAirValues(Context context, Map<String, String> dataMap, int airDataType) {
        fillRegionNames();
        SharedPreferences sharedPreferences;
        String airPrefName = null;
        switch (airDataType) {
            case 0:
                airPrefName = "pm10_pref";
                break;
            case 1:
                airPrefName = "pm25_pref";
                break;
            case 2:
                airPrefName = "o3_pref";
                break;
        }
        if (TextUtils.isEmpty(airPrefName)) {
            return;
        }
        sharedPreferences = context.getSharedPreferences(airPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each incoming key is translated through regionNames before writing, so an entry keyed
        // "seoul" is stored under the full Seoul name that loadAirValue expects.
        for (String key : dataMap.keySet()) {
            String currentValue = dataMap.get(key);
            String regionName = regionNames.get(key);
            editor.putString(regionName, currentValue);
        }
        // apply commits to memory at once and writes to disk in the background, so a load right
        // after a save sees the new values.
        editor.apply();
    }

    public static String loadAirValue(Context context, String locationName, int airDataType) {
        SharedPreferences sharedPreferences;
        String airPrefName = null;
        switch (airDataType) {
            case 0:
                airPrefName = "pm10_pref";
                break;
            case 1:
                airPrefName = "pm25_pref";
                break;
            case 2:
                airPrefName = "o3_pref";
                break;
        }
        if (TextUtils.isEmpty(airPrefName)) {
            return null;
        }
        sharedPreferences = context.getSharedPreferences(airPrefName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(locationName, null);
    }
}
