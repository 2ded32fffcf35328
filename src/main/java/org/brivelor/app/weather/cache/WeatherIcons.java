/*
 * Resolves weather condition codes to icon images. It prefers a PNG from an icon set directory on
 * external storage and falls back to drawables bundled with the app. Five static maps, built
 * lazily by initMaps before any map is read, turn codes into drawable ids or file base names; the
 * prefixes N (night), BL (black style) and BLN (both) select variants. Callers pass either one
 * code, used as a key unchanged, or a pair that is combined into a three-digit code. The app view,
 * widget and notification setters each read their own icon style preference to pick the set
 * directory, and widget and notification files can be exposed through a FileProvider Uri with read
 * access granted to the launcher and system UI. Background images and the metadata of downloaded
 * icons use the same storage layout.
 */
package org.brivelor.app.weather.cache;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.data.weather.provider.AppItem;
import org.brivelor.lib.compat.SdkVersion;
import org.brivelor.lib.util.BitmapCache;
import org.brivelor.lib.log.Logger;
import org.brivelor.weather.R;

public class WeatherIcons {

    /**
     * Mutable holder that pairs a weather code with its rainStat string. Both fields are public
     * and start null.
     */
    public static class IconInfo {
        public String code;
        public String rainStat;
    }

    /**
     * Tag passed to Logger.log and Log.d for every tagged message written by this class.
     */
    private static final String logTag = "c";

    /**
     * Status icon drawables keyed by three-digit codes. Night variants with the N prefix exist
     * only for the first three codes, and getIconRes is the only method that reads this map.
     */
    private static HashMap<String, Integer> iconResIds;
    /**
     * Bundled drawables for the default icon set. Keys are two-digit codes, WB codes or
     * three-digit codes, many of them also carrying an N, BL or BLN prefix, and getDefaultIconRes
     * and getDefaultIconResByCode try the prefixed keys first.
     */
    private static HashMap<String, Integer> defaultIcons;
    /**
     * Background image file names keyed by three-digit codes. Every N-prefixed night code maps to
     * a night image name, and only loadBackgroundBitmap reads this map.
     */
    private static HashMap<String, String> iconNames;
    /**
     * Base file names, without .png, of the images inside a downloaded icon set directory. It uses
     * the same code families as defaultIcons, but it has no BL keys.
     */
    private static HashMap<String, String> defaultIconNames;
    /**
     * Translates DB-prefixed codes, with an _N suffix for night, into the three-digit codes the
     * other maps use. For example, DB06 and DB07 both become 200, and DB05_N becomes the day code
     * 100.
     */
    private static HashMap<String, String> dbCodeToIcon;

    /**
     * Builds each map on first use, each behind its own null check, so later calls cost only four
     * comparisons. Every method here that reads a map calls this first.
     */
    private static void initMaps() {
        if (iconResIds == null) {
            iconResIds = new HashMap<String, Integer>();
            // A key such as 001 comes from "00" plus the first code of a pair, and a key such as
            // 100 comes from the second code plus "00".
            iconResIds.put("001",                   R.drawable.ic_stat_sunny);
            iconResIds.put("002",                   R.drawable.ic_stat_cloud1);
            iconResIds.put("003",                   R.drawable.ic_stat_cloud2);
            iconResIds.put("004",                   R.drawable.ic_stat_cloudy);
            iconResIds.put("100",                   R.drawable.ic_stat_rain);
            iconResIds.put("200",                   R.drawable.ic_stat_sleet);
            iconResIds.put("300",                   R.drawable.ic_stat_snow);
            iconResIds.put("400",                   R.drawable.ic_stat_rain);

            // Only N001 to N003 have night drawables. Any other night lookup in getIconRes falls
            // back to the day key.
            iconResIds.put("N001",                   R.drawable.ic_stat_sunny_n);
            iconResIds.put("N002",                   R.drawable.ic_stat_cloud1_n);
            iconResIds.put("N003",                   R.drawable.ic_stat_cloud2_n);
        }
        if (iconNames == null) {
            iconNames = new HashMap<String, String>();
            iconNames.put("001",                     "sunny");
            iconNames.put("002",                     "cloud");
            iconNames.put("003",                     "cloud");
            iconNames.put("004",                     "cloudy");
            iconNames.put("100",                     "rain");
            iconNames.put("200",                     "rain");
            iconNames.put("300",                     "snow");
            iconNames.put("400",                     "rain");

            iconNames.put("N001",                     "night");
            iconNames.put("N002",                     "night");
            iconNames.put("N003",                     "night");
            iconNames.put("N004",                     "night");
            iconNames.put("N100",                     "rain_night");
            iconNames.put("N200",                     "rain_night");
            iconNames.put("N300",                     "snow_night");
        }
        if (defaultIcons == null) {
            defaultIcons = new HashMap<String, Integer>();
            // Two-digit and WB keys are reached when a single code is passed unchanged, as
            // setIconView, setWidgetIcon and setNotificationIcon do through getDefaultIconRes.
            defaultIcons.put("01",                   R.drawable.default_sunny);
            defaultIcons.put("02",                   R.drawable.default_cloud1);
            defaultIcons.put("03",                   R.drawable.default_cloud2);
            defaultIcons.put("04",                   R.drawable.default_cloudy);
            defaultIcons.put("05",                   R.drawable.default_haze);
            defaultIcons.put("07",                   R.drawable.default_shower);
            defaultIcons.put("08",                   R.drawable.default_rain);
            defaultIcons.put("11",                   R.drawable.default_snow);
            defaultIcons.put("12",                   R.drawable.default_sleet);
            defaultIcons.put("13",                   R.drawable.default_sleet);
            defaultIcons.put("14",                   R.drawable.default_thunder);
            defaultIcons.put("15",                   R.drawable.default_fog);
            defaultIcons.put("16",                   R.drawable.default_dust);
            defaultIcons.put("17",                   R.drawable.default_mist);
            defaultIcons.put("18",                   R.drawable.default_haze);

            // Night entries exist only for some codes. N15 and N17 point at the same drawables as
            // 15 and 17, so their night and day images are the same.
            defaultIcons.put("N01",                   R.drawable.default_sunny_n);
            defaultIcons.put("N02",                   R.drawable.default_cloud1_n);
            defaultIcons.put("N03",                   R.drawable.default_cloud2_n);
            defaultIcons.put("N07",                   R.drawable.default_shower_n);
            defaultIcons.put("N15",                   R.drawable.default_fog);
            defaultIcons.put("N17",                   R.drawable.default_mist);

            // WB codes reuse the drawables of the two-digit set; for example, WB07 to WB09 all
            // give default_rain.
            defaultIcons.put("WB01",                   R.drawable.default_sunny);
            defaultIcons.put("WB02",                   R.drawable.default_cloud1);
            defaultIcons.put("WB03",                   R.drawable.default_cloud2);
            defaultIcons.put("WB04",                   R.drawable.default_cloudy);
            defaultIcons.put("WB06",                   R.drawable.default_cloudy);
            defaultIcons.put("WB07",                   R.drawable.default_rain);
            defaultIcons.put("WB08",                   R.drawable.default_rain);
            defaultIcons.put("WB09",                   R.drawable.default_rain);
            defaultIcons.put("WB10",                   R.drawable.default_shower);
            defaultIcons.put("WB11",                   R.drawable.default_sleet);
            defaultIcons.put("WB12",                   R.drawable.default_snow);
            defaultIcons.put("WB13",                   R.drawable.default_snow);
            defaultIcons.put("WB14",                   R.drawable.default_snow);

            // Three-digit keys are built from a code pair by getDefaultIconResByCode. For example,
            // preCode 2 with nextCode 0 gives 002, which maps to default_cloud1.
            defaultIcons.put("001",                   R.drawable.default_sunny);
            defaultIcons.put("002",                   R.drawable.default_cloud1);
            defaultIcons.put("003",                   R.drawable.default_cloud2);
            defaultIcons.put("004",                   R.drawable.default_cloudy);
            defaultIcons.put("100",                   R.drawable.default_rain);
            defaultIcons.put("200",                   R.drawable.default_sleet);
            defaultIcons.put("300",                   R.drawable.default_snow);
            defaultIcons.put("400",                   R.drawable.default_shower);


            defaultIcons.put("N001",                   R.drawable.default_sunny_n);
            defaultIcons.put("N002",                   R.drawable.default_cloud1_n);
            defaultIcons.put("N003",                   R.drawable.default_cloud2_n);
            defaultIcons.put("N400",                   R.drawable.default_shower_n);


            // BL entries mirror the plain ones with black drawables. The lookup methods add the BL
            // prefix only when blackStyle is true.
            defaultIcons.put("BL01",                   R.drawable.default_black_sunny);
            defaultIcons.put("BL02",                   R.drawable.default_black_cloud1);
            defaultIcons.put("BL03",                   R.drawable.default_black_cloud2);
            defaultIcons.put("BL04",                   R.drawable.default_black_cloudy);
            defaultIcons.put("BL05",                   R.drawable.default_black_haze);
            defaultIcons.put("BL07",                   R.drawable.default_black_shower);
            defaultIcons.put("BL08",                   R.drawable.default_black_rain);
            defaultIcons.put("BL11",                   R.drawable.default_black_snow);
            defaultIcons.put("BL12",                   R.drawable.default_black_sleet);
            defaultIcons.put("BL13",                   R.drawable.default_black_sleet);
            defaultIcons.put("BL14",                   R.drawable.default_black_thunder);
            defaultIcons.put("BL15",                   R.drawable.default_black_fog);
            defaultIcons.put("BL16",                   R.drawable.default_black_dust);
            defaultIcons.put("BL17",                   R.drawable.default_black_mist);
            defaultIcons.put("BL18",                   R.drawable.default_black_haze);

            defaultIcons.put("BLN01",                   R.drawable.default_black_sunny_n);
            defaultIcons.put("BLN02",                   R.drawable.default_black_cloud1_n);
            defaultIcons.put("BLN03",                   R.drawable.default_black_cloud2_n);
            defaultIcons.put("BLN07",                   R.drawable.default_black_shower_n);
            defaultIcons.put("BLN15",                   R.drawable.default_black_fog);
            defaultIcons.put("BLN17",                   R.drawable.default_black_mist);

            defaultIcons.put("BLWB01",                   R.drawable.default_black_sunny);
            defaultIcons.put("BLWB02",                   R.drawable.default_black_cloud1);
            defaultIcons.put("BLWB03",                   R.drawable.default_black_cloud2);
            defaultIcons.put("BLWB04",                   R.drawable.default_black_cloudy);
            defaultIcons.put("BLWB06",                   R.drawable.default_black_cloudy);
            defaultIcons.put("BLWB07",                   R.drawable.default_black_rain);
            defaultIcons.put("BLWB08",                   R.drawable.default_black_rain);
            defaultIcons.put("BLWB09",                   R.drawable.default_black_rain);
            defaultIcons.put("BLWB10",                   R.drawable.default_black_shower);
            defaultIcons.put("BLWB11",                   R.drawable.default_black_sleet);
            defaultIcons.put("BLWB12",                   R.drawable.default_black_snow);
            defaultIcons.put("BLWB13",                   R.drawable.default_black_snow);
            defaultIcons.put("BLWB14",                   R.drawable.default_black_snow);

            defaultIcons.put("BL001",                   R.drawable.default_black_sunny);
            defaultIcons.put("BL002",                   R.drawable.default_black_cloud1);
            defaultIcons.put("BL003",                   R.drawable.default_black_cloud2);
            defaultIcons.put("BL004",                   R.drawable.default_black_cloudy);
            defaultIcons.put("BL100",                   R.drawable.default_black_rain);
            defaultIcons.put("BL200",                   R.drawable.default_black_sleet);
            defaultIcons.put("BL300",                   R.drawable.default_black_snow);
            defaultIcons.put("BL400",                   R.drawable.default_black_shower);


            defaultIcons.put("BLN001",                   R.drawable.default_black_sunny_n);
            defaultIcons.put("BLN002",                   R.drawable.default_black_cloud1_n);
            defaultIcons.put("BLN003",                   R.drawable.default_black_cloud2_n);
            defaultIcons.put("BLN400",                   R.drawable.default_black_shower_n);
        }
        if (defaultIconNames == null) {
            defaultIconNames = new HashMap<String, String>();
            // Values are file base names that iconFilePath completes with .png, so code 14
            // resolves to thunder.png inside the chosen set directory.
            defaultIconNames.put("01",                   "sunny");
            defaultIconNames.put("02",                   "cloud1");
            defaultIconNames.put("03",                   "cloud2");
            defaultIconNames.put("04",                   "cloudy");
            defaultIconNames.put("05",                   "haze");
            defaultIconNames.put("07",                   "shower");
            defaultIconNames.put("08",                   "rain");
            defaultIconNames.put("11",                   "snow");
            defaultIconNames.put("12",                   "sleet");
            defaultIconNames.put("13",                   "sleet");
            defaultIconNames.put("14",                   "thunder");
            defaultIconNames.put("15",                   "fog");
            defaultIconNames.put("16",                   "dust");
            defaultIconNames.put("17",                   "mist");
            defaultIconNames.put("18",                   "haze");

            // Night names exist for four codes only. For any other code the lookup returns null,
            // iconFilePath turns that into an empty name, and the callers fall back to the day
            // file when that path does not exist.
            defaultIconNames.put("N01",                   "sunny_n");
            defaultIconNames.put("N02",                   "cloud1_n");
            defaultIconNames.put("N03",                   "cloud2_n");
            defaultIconNames.put("N07",                   "shower_n");

            defaultIconNames.put("WB01",                   "sunny");
            defaultIconNames.put("WB02",                   "cloud1");
            defaultIconNames.put("WB03",                   "cloud2");
            defaultIconNames.put("WB04",                   "cloudy");
            defaultIconNames.put("WB06",                   "cloudy");
            defaultIconNames.put("WB07",                   "rain");
            defaultIconNames.put("WB08",                   "rain");
            defaultIconNames.put("WB09",                   "rain");
            defaultIconNames.put("WB10",                   "shower");
            defaultIconNames.put("WB11",                   "sleet");
            defaultIconNames.put("WB12",                   "snow");
            defaultIconNames.put("WB13",                   "snow");
            defaultIconNames.put("WB14",                   "snow");

            defaultIconNames.put("001",                   "sunny");
            defaultIconNames.put("002",                   "cloud1");
            defaultIconNames.put("003",                   "cloud2");
            defaultIconNames.put("004",                   "cloudy");
            defaultIconNames.put("100",                   "rain");
            defaultIconNames.put("200",                   "sleet");
            defaultIconNames.put("300",                   "snow");
            defaultIconNames.put("400",                   "shower");

            defaultIconNames.put("N001",                   "sunny_n");
            defaultIconNames.put("N002",                   "cloud1_n");
            defaultIconNames.put("N003",                   "cloud2_n");
            defaultIconNames.put("N400",                   "shower_n");
        }
        if (dbCodeToIcon == null) {
            dbCodeToIcon = new HashMap<String, String>();
            // DB06 and DB07 both map to 200. DB01_N to DB03_N map to N codes, while the night
            // forms of DB05 to DB08 map to day codes.
            dbCodeToIcon.put("DB01",      "001");
            dbCodeToIcon.put("DB02",      "002");
            dbCodeToIcon.put("DB03",      "003");
            dbCodeToIcon.put("DB04",      "004");
            dbCodeToIcon.put("DB05",      "100");
            dbCodeToIcon.put("DB06",      "200");
            dbCodeToIcon.put("DB07",      "200");
            dbCodeToIcon.put("DB08",      "300");

            dbCodeToIcon.put("DB01_N",      "N001");
            dbCodeToIcon.put("DB02_N",      "N002");
            dbCodeToIcon.put("DB03_N",      "N003");
            dbCodeToIcon.put("DB05_N",      "100");
            dbCodeToIcon.put("DB06_N",      "200");
            dbCodeToIcon.put("DB07_N",      "200");
            dbCodeToIcon.put("DB08_N",      "300");
        }
    }

    /**
     * Builds <external storage>/data/<package>/<dir>/<name>.png; for example, dir icons and name
     * rain give .../data/<package>/icons/rain.png. A null name is replaced by an empty one because
     * String.format would otherwise write the text null into the path.
     */
    private static String iconFilePath(Context context, String dir, String name) {
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        File root = Environment.getExternalStorageDirectory();
        return String.format("%s/data/%s/%s/%s.png", root, context.getPackageName(), dir, name);
    }

    /**
     * Uses the same layout as iconFilePath without a file name and without a trailing slash, so
     * callers add the separator themselves. hasIconSet checks its files under this path.
     */
    public static String getDataPath(Context context, String dir) {
        File root = Environment.getExternalStorageDirectory();
        return String.format("%s/data/%s/%s", root, context.getPackageName(), dir);
    }

    /**
     * 캐시된 비트맵 객체를 가져온다.
     */
    public static Bitmap loadCachedBitmap(Context context, String fileName) {
        // Returns null when external storage is not mounted, before the file system is touched.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }

        if (TextUtils.isEmpty(fileName)) {
            return null;
        }

        // getCacheDirPath ends with a slash, so the name is appended directly; fileName map
        // becomes .../.cache/map.png.
        String filePath = getCacheDirPath(context) + fileName + ".png";

        Logger.log(logTag, "File path : " + filePath);

        // The bitmap is fetched through the shared BitmapCache singleton using the full path.
        return BitmapCache.getInstance().getBitmap(filePath);
    }

    /**
     * 아이콘 캐쉬에서 비트맵 객체를 가져온다.
     */
    private static Bitmap loadIconBitmap(Context context, String dir, String code, boolean night) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }

        // The maps must exist before defaultIconNames is read below.
        initMaps();

        // Without a directory there is no set to search. The null this returns makes setIconView
        // fall back to a bundled drawable.
        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        // The code is used as a key unchanged, for example 08 or WB08. The night file is tried
        // first and the day file second; for example, code 07 at night looks for shower_n.png and
        // then shower.png.
        String filePath = iconFilePath(context, dir, defaultIconNames.get(code));
        String nightFilePath = null;
        if (night) {
            nightFilePath = iconFilePath(context, dir, defaultIconNames.get("N" + code));
        }

        File file = null;
        // iconFilePath never returns an empty string, so when night is set this always tries the
        // night path, even when the code has no night name.
        if (!TextUtils.isEmpty(nightFilePath)) {
            file = new File(nightFilePath);
        }
        // Falls back to the day file when there is no night path or the night file is absent. Null
        // means neither file exists.
        if (file == null || !file.exists()) {
            file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
        }

        Logger.log(logTag, "File path : " + filePath);

        return BitmapCache.getInstance().getBitmap(file.getAbsolutePath());
    }

    private static Bitmap loadIconBitmapByCode(Context context, String dir, String preCode, String nextCode, boolean night) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }

        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        BitmapCache cache = BitmapCache.getInstance();

        initMaps();

        // Combines the pair into a three-digit key. When nextCode is 0 the key is 00 plus preCode,
        // so preCode 3 gives 003; otherwise it is nextCode plus 00, so nextCode 3 gives 300. If
        // either code is empty, code stays null and there is no early return here, unlike
        // getIconUriByCode, so both name lookups come back null.
        String code = null;
        if (!TextUtils.isEmpty(preCode) && !TextUtils.isEmpty(nextCode)) {
            if ("0".equals(nextCode)) {
                code = "00" + preCode;
            }
            else {
                code = nextCode + "00";
            }
        }

        String filePath = iconFilePath(context, dir, defaultIconNames.get(code));
        String nightFilePath = null;
        if (night) {
            nightFilePath = iconFilePath(context, dir, defaultIconNames.get("N" + code));
        }

        File file = null;
        if (!TextUtils.isEmpty(nightFilePath)) {
            file = new File(nightFilePath);
        }
        if (file == null || !file.exists()) {
            file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
        }

        Logger.log(logTag, "File path : " + filePath);

        return cache.getBitmap(file.getAbsolutePath());
    }

    /**
     * Lookup order with blackStyle is BLN+code (night only), then BL+code, then code. Without
     * blackStyle it is N+code (night only), then code. If nothing is found, or code is empty, the
     * result is default_unknown. For example, code 05 at night in black style misses BLN05 and
     * gets default_black_haze from BL05.
     */
    private static int getDefaultIconRes(String code, boolean night, boolean blackStyle) {
        initMaps();
        Integer iconRes = null;
        // The prefixed keys are formatted before the emptiness check. With a null code they hold
        // text such as BLnull, but they are read only when code is non-empty.
        String blackCode = String.format("BL%s", code);
        String nightCode = String.format("N%s", code);
        String nightBlackCode = String.format("BLN%s", code);
        if (!TextUtils.isEmpty(code)) {
            if (blackStyle) {
                if (night) {
                    iconRes = defaultIcons.get(nightBlackCode);
                }
                if (iconRes == null) {
                    iconRes = defaultIcons.get(blackCode);
                }
            } else {
                if (night) {
                    iconRes = defaultIcons.get(nightCode);
                }
            }
            // The unprefixed key is the last resort in both styles. For example, code 04 at night
            // has no N04 entry and resolves to default_cloudy.
            if (iconRes == null) {
                iconRes = defaultIcons.get(code);
            }
        }
        return iconRes == null ? R.drawable.default_unknown : iconRes;
    }

    /**
     * Uses the same lookup order as getDefaultIconRes on the three-digit key built from the pair.
     * For example, preCode 1 and nextCode 0 at night, not black, give 001, then N001, then
     * default_sunny_n. If either code is empty the result is default_unknown.
     */
    private static int getDefaultIconResByCode(String preCode, String nextCode, boolean night, boolean blackStyle) {
        initMaps();
        Integer iconRes = null;
        if (!TextUtils.isEmpty(preCode) && !TextUtils.isEmpty(nextCode)) {
            String code;
            if ("0".equals(nextCode)) {
                code = "00" + preCode;
            }
            else {
                code = nextCode + "00";
            }
            String blackCode = String.format("BL%s", code);
            String nightCode = String.format("N%s", code);
            String nightBlackCode = String.format("BLN%s", code);
            if (blackStyle) {
                if (night) {
                    iconRes = defaultIcons.get(nightBlackCode);
                }
                if (iconRes == null) {
                    iconRes = defaultIcons.get(blackCode);
                }
            } else {
                if (night) {
                    iconRes = defaultIcons.get(nightCode);
                }
            }
            if (iconRes == null) {
                iconRes = defaultIcons.get(code);
            }
        }
        return iconRes == null ? R.drawable.default_unknown : iconRes;
    }

    /**
     * 기본 아이콘 세트의 아이콘 리소스 아이디를 구한다.
     */
    public static int getIconRes(String preCode, String nowCode, boolean night) {
        // Reads the status icon map, not defaultIcons, so only 001 to 004 and 100 to 400 resolve.
        // For example, nowCode 3 gives 300 and ic_stat_snow, while nowCode 5 gives 500, which has
        // no entry, and so default_unknown.
        initMaps();

        Integer iconRes = null;
        if (!TextUtils.isEmpty(preCode) && !TextUtils.isEmpty(nowCode)) {
            String code;
            if ("0".equals(nowCode)) {
                code = "00" + preCode;
            }
            else {
                code = nowCode + "00";
            }
            // Night mode only adds a chance at N001 to N003. There is no N400, so rain at night
            // still shows ic_stat_rain.
            if (night) {
                iconRes = iconResIds.get("N" + code);
            }

            // 밤 아이콘이 없으면 밤모드, 낮모드 모두 일반 아이콘을 사용한다.
            if (iconRes == null) {
                iconRes = iconResIds.get(code);
            }
        }

        return iconRes == null ? R.drawable.default_unknown : iconRes;
    }

    /**
     * 기본 아이콘 세트의 아이콘 비트맵을 구한다.
     */
    public static Bitmap getIconBitmap(Context context, String preCode, String nextCode, boolean night) {
        // Black style here follows isDefaultIconType rather than the directory-name comparison
        // that setIconView uses. The drawable is decoded again on each call through BitmapFactory,
        // not through BitmapCache.
        int resId = getDefaultIconResByCode(preCode, nextCode, night, !AppPrefs.isDefaultIconType(context));
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * 현재 시각이 밤 시간인지 여부를 구한다.
     */
    public static boolean isNightHour(String nowHour) {
        // Night covers hours 0 to 5 and 18 to 24 inclusive: 05 gives true, 6 and 17 give false,
        // and 24 gives true. A null or non-numeric hour makes parseInt throw; the exception is
        // caught and printed, and the result is day (false). Negative hours and hours above 24 are
        // also false.
        boolean isNightHour = false;
        try {
            int checkHour = Integer.parseInt(nowHour);
            if (checkHour < 6 && checkHour >= 0
                    || (checkHour >= 18 && checkHour <= 24)) {
                isNightHour = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return isNightHour;
    }

    /**
     * 앱에 표시하는 아이콘 이미지를 설정한다.
     */
    public static void setIconViewByCode(Context context, ImageView iv, String preKey, String nowKey, boolean night) {
        // The app view reads its set directory from icon_style_app. A downloaded file wins; the
        // bundled drawable is used when storage is unmounted, no directory is set, the pair is
        // incomplete or the file is missing.
        String curIconDir = AppPrefs.getStringPreference(context, "icon_style_app");
        Bitmap bitmap = loadIconBitmapByCode(context, curIconDir, preKey, nowKey, night);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            // "기본 아이콘(검정)" 스타일이면 검은 아이콘을 사용한다.
            boolean blackStyle = "\uae30\ubcf8 \uc544\uc774\ucf58(\uac80\uc815)".equals(curIconDir);
            int resId = getDefaultIconResByCode(preKey, nowKey, night, blackStyle);
            iv.setImageResource(resId);
        }
    }

    /**
     * Follows the same flow as setIconViewByCode, but the single key is used unchanged, so
     * two-digit and WB codes work here as well as three-digit ones.
     */
    public static void setIconView(Context context, ImageView iv, String key, boolean nightMode) {
        String curIconDir = AppPrefs.getStringPreference(context, "icon_style_app");
        Bitmap bitmap = loadIconBitmap(context, curIconDir, key, nightMode);
        if (bitmap != null) {
            iv.setImageBitmap(bitmap);
        } else {
            // "기본 아이콘(검정)" 스타일이면 검은 아이콘을 사용한다.
            boolean blackStyle = "\uae30\ubcf8 \uc544\uc774\ucf58(\uac80\uc815)".equals(curIconDir);
            int defaultIconRes = getDefaultIconRes(key, nightMode, blackStyle);
            iv.setImageResource(defaultIconRes);
        }
    }

    /**
     * Ends with a slash so that loadCachedBitmap can append a file name directly.
     */
    public static String getCacheDirPath(Context context) {
        File root = Environment.getExternalStorageDirectory();
        return String.format("%s/data/%s/.cache/", root, context.getPackageName());
    }

    /**
     * Ends with a slash, like the cache and background directory paths and unlike getDataPath.
     */
    public static String getMapDirPath(Context context) {
        File root = Environment.getExternalStorageDirectory();
        return String.format("%s/data/%s/map/", root, context.getPackageName());
    }

    public static String getBackgroundDirPath(Context context) {
        File root = Environment.getExternalStorageDirectory();
        return String.format("%s/data/%s/bg/", root, context.getPackageName());
    }

    /**
     * Reads sunny.png from the given set directory. The caller passes the directory itself rather
     * than a preference key being read here, and the result is null when storage is not mounted.
     */
    public static Bitmap loadSunnyBitmap(Context context, String iconDir) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }

        initMaps();

        // Here iconDir names the icon set directory, and the file is always "sunny.png".
        String filePath = iconFilePath(context, iconDir, "sunny");

        Logger.log(logTag, "File path : " + filePath);

        return BitmapCache.getInstance().getBitmap(filePath);
    }

    /**
     * Clears the shared BitmapCache that every file-based bitmap loader in this class goes
     * through.
     */
    public static void clearCache() {
        BitmapCache.getInstance().clear();
    }

    /**
     * A set counts as complete only when each name in R.array.icon_list exists under
     * getDataPath(dataDir) with non-zero length. The first missing or empty file returns false,
     * names are joined exactly as they appear in the array, and an empty array yields true.
     */
    public static boolean hasIconSet(Context context, String dataDir) {
        if (TextUtils.isEmpty(dataDir)) {
            return false;
        }

        boolean hasIconSet = false;
        String path = getDataPath(context, dataDir);

        List<String> iconList = Arrays.asList(context.getResources().getStringArray(R.array.icon_list));
        for (String icon : iconList) {
            String iconPath = String.format("%s/%s", path, icon);
            File file = new File(iconPath);
            if (!file.exists() || file.length() <= 0) {
                return hasIconSet;
            }
        }
        hasIconSet = true;

        return hasIconSet;
    }

    // 아이콘 이미지의 Uri 정보 가져오기
    private static Uri getIconUri(Context context, String dir, String code) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }

        initMaps();

        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        // Here dir is the icon style directory and code is a key into defaultIconNames, so
        // day names only. For example, "08" gives ".../<dir>/rain.png".
        String filePath = iconFilePath(context, dir, defaultIconNames.get(code));

        Logger.log(logTag, "File path : " + filePath);

        File file = new File(filePath);
        if (!file.exists()) {
            return null;
        }

        // When SdkVersion.isBelow19 is set, a plain file Uri is used. Otherwise the file is shared
        // through getFileUri, which can return null; the widget or notification setter then uses a
        // bundled drawable.
        Uri uri;
        if (SdkVersion.isBelow19) {
            uri = Uri.fromFile(file);
        }
        else {
            uri = getFileUri(context, file);
        }
        Logger.log(logTag, "File uri : " + uri);

        return uri;
    }

    private static Uri getIconUriByCode(Context context, String dir, String preCode, String nextCode, boolean night) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return null;
        }

        if (TextUtils.isEmpty(dir)) {
            return null;
        }

        initMaps();

        String code = null;
        if (!TextUtils.isEmpty(preCode) && !TextUtils.isEmpty(nextCode)) {
            if ("0".equals(nextCode)) {
                code = "00" + preCode;
            } else {
                code = nextCode + "00";
            }
        }

        // An incomplete pair returns null at once, unlike loadIconBitmapByCode, so the caller
        // falls back to a drawable.
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        String filePath = iconFilePath(context, dir, defaultIconNames.get(code));
        String nightFilePath = null;
        if (night) {
            nightFilePath = iconFilePath(context, dir, defaultIconNames.get("N" + code));
        }

        // Uses the same night-then-day file choice as loadIconBitmap: the night file wins only if
        // it exists.
        File file = null;
        if (!TextUtils.isEmpty(nightFilePath)) {
            file = new File(nightFilePath);
        }
        if (file == null || !file.exists()) {
            file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
        }

        Logger.log(logTag, "File : " + file);

        Uri uri;
        if (SdkVersion.isBelow19) {
            uri = Uri.fromFile(file);
        }
        else {
            uri = getFileUri(context, file);
        }
        Logger.log(logTag, "File uri : " + uri);

        return uri;
    }

    // 런처와 시스템 UI가 읽을 수 있도록 FileProvider Uri에 읽기 권한을 준다.
    private static Uri getFileUri(Context context, File file) {
        // The launcher package is read before the Uri is built. If no home activity resolves, that
        // read throws, the exception is caught and null is returned. FileProvider.getUriForFile
        // throws when the file lies outside the provider's configured paths, which also ends in
        // null. A grant that fails after the Uri exists still returns that Uri.
        Uri uri = null;
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            String packageName = info.activityInfo.packageName;
            uri = FileProvider.getUriForFile(context, "org.brivelor.weather.fileprovider", file);
            if (AppConfig.debug) {
                Log.d(logTag, "Launcher information : " + packageName);
            }
            if (!TextUtils.isEmpty(packageName)) {
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // System UI gets the same read grant even when no launcher package name was found.
            context.grantUriPermission("com.android.systemui", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (Exception e) {
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * Widgets read icon_style_widget. Night is always false here, and the single code is looked up
     * unchanged. Black style is chosen by comparing the directory name with the same literal that
     * setIconView uses.
     */
    public static void setWidgetIcon(Context context, RemoteViews remoteViews, int imageId, String weatherId) {
        String iconDir = AppPrefs.getStringPreference(context, "icon_style_widget");
        Uri uri = null;
        uri = getIconUri(context, iconDir, weatherId);
        if (uri != null) {
            remoteViews.setImageViewUri(imageId, uri);
        } else {
            boolean blackStyle = "\uae30\ubcf8 \uc544\uc774\ucf58(\uac80\uc815)".equals(iconDir);
            int defaultIconRes = getDefaultIconRes(weatherId, false, blackStyle);
            remoteViews.setImageViewResource(imageId, defaultIconRes);
        }
    }

    /**
     * Pair form with night support. A null Uri, whether from unmounted storage, an empty
     * directory, an incomplete pair, a missing file or a failed FileProvider call, falls back to a
     * bundled drawable.
     */
    public static void setWidgetIconByCode(Context context, RemoteViews remoteViews, int imageId, String preCode, String nextCode, boolean night) {
        String iconDir = AppPrefs.getStringPreference(context, "icon_style_widget");
        Uri uri = null;
        uri = getIconUriByCode(context, iconDir, preCode, nextCode, night);
        if (uri != null) {
            remoteViews.setImageViewUri(imageId, uri);
        } else {
            boolean blackStyle = "\uae30\ubcf8 \uc544\uc774\ucf58(\uac80\uc815)".equals(iconDir);
            int defaultIconRes = getDefaultIconResByCode(preCode, nextCode, night, blackStyle);
            remoteViews.setImageViewResource(imageId, defaultIconRes);
        }
    }

    /**
     * When isDefaultIcon is true the file search is skipped entirely. Black style then comes from
     * isDefaultIconType, not from the directory name as it does for widgets.
     */
    public static void setNotificationIconByCode(Context context, RemoteViews remoteViews, int imageId, String preCode, String nextCode, boolean night) {
        String iconDir = AppPrefs.getStringPreference(context, "icon_style_notification");
        Uri uri = null;
        if (!AppPrefs.isDefaultIcon(context)) {
            uri = getIconUriByCode(context, iconDir, preCode, nextCode, night);
        }
        if (uri != null) {
            remoteViews.setImageViewUri(imageId, uri);
        } else {
            boolean blackStyle = !AppPrefs.isDefaultIconType(context);
            int defaultIconRes = getDefaultIconResByCode(preCode, nextCode, night, blackStyle);
            remoteViews.setImageViewResource(imageId, defaultIconRes);
        }
    }

    /**
     * Single-code notification form, always in day mode, with the same default-icon shortcut and
     * black-style rule as setNotificationIconByCode.
     */
    public static void setNotificationIcon(Context context, RemoteViews remoteViews, int imageId, String weatherId) {
        String iconDir = AppPrefs.getStringPreference(context, "icon_style_notification");
        Uri uri = null;
        if (!AppPrefs.isDefaultIcon(context)) {
            uri = getIconUri(context, iconDir, weatherId);
        }
        if (uri != null) {
            remoteViews.setImageViewUri(imageId, uri);
        } else {
            boolean blackStyle = !AppPrefs.isDefaultIconType(context);
            int defaultIconRes = getDefaultIconRes(weatherId, false, blackStyle);
            remoteViews.setImageViewResource(imageId, defaultIconRes);
        }
    }

    /**
     * Returns null when isDefaultIcon is true, before any file is read. Otherwise it follows the
     * pair-based, night-then-day file search of getIconUriByCode and returns a Bitmap instead of a
     * Uri.
     */
    public static Bitmap loadNotificationBitmap(Context context, String preCode, String nextCode, boolean night) {
        boolean isDefault = AppPrefs.isDefaultIcon(context);
        if (isDefault) {
            return null;
        }

        String notificationIconDir = AppPrefs.getStringPreference(context, "icon_style_notification");

        initMaps();

        String code = null;
        if (!TextUtils.isEmpty(preCode) && !TextUtils.isEmpty(nextCode)) {
            if ("0".equals(nextCode)) {
                code = "00" + preCode;
            }
            else {
                code = nextCode + "00";
            }
        }

        // An incomplete pair ends the search here, so no path is built from a null code.
        if (TextUtils.isEmpty(code)) {
            return null;
        }

        String filePath = iconFilePath(context, notificationIconDir, defaultIconNames.get(code));
        String nightFilePath = null;
        if (night) {
            nightFilePath = iconFilePath(context, notificationIconDir, defaultIconNames.get("N" + code));
        }

        File file = null;
        if (!TextUtils.isEmpty(nightFilePath)) {
            file = new File(nightFilePath);
        }
        if (file == null || !file.exists()) {
            file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
        }

        // Exceptions from the cache are caught and turned into null; the stack trace is printed
        // only when AppConfig.debug is set.
        try {
            BitmapCache cache = BitmapCache.getInstance();
            return cache.getBitmap(file.getAbsolutePath());
        }
        catch (Exception e) {
            if (AppConfig.debug) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Writes into the downloaded_icons preferences: each item's value goes under its key and its
     * iconPath under the key plus _image, so key rain gives rain and rain_image. Items with empty
     * keys are skipped, and a repeated key keeps the strings of the last item. A null context or
     * an empty list returns without writing.
     */
    public static void saveIconInfo(Context context, ArrayList<AppItem> iconInfoList) {
        if (context == null || iconInfoList == null || iconInfoList.size() == 0) {
            return;
        }

        SharedPreferences prefs = context.getSharedPreferences("downloaded_icons", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();

        for (AppItem info : iconInfoList) {
            if (TextUtils.isEmpty(info.key)) {
                continue;
            }

            edit.putString(info.key, info.value);
            edit.putString(info.key + "_image", info.iconPath);
        }
        // apply commits all the puts as one batch and does not wait for the disk write.
        edit.apply();
    }


    /**
     * 두 코드가 모두 있고 두 번째 코드가 "0"이 아닌지 확인한다.
     */
    public static boolean isValidCodePair(String preCode, String postCode) {
        // True exactly when the pair would take the nextCode-plus-00 branch used elsewhere in this
        // class. For example, 1 and 3 give true, 1 and 0 give false, and an empty code gives
        // false.
        return !TextUtils.isEmpty(preCode) && !TextUtils.isEmpty(postCode) && !"0".equals(postCode);
    }

    /**
     * 배경 이미지 정보가 있는지 확인한다.
     */
    public static boolean hasBackgroundImages(Context context) {
        // Checks the five background names that day codes map to in iconNames; night names such as
        // night and rain_night are not checked. The names have no extension, matching the paths
        // loadBackgroundBitmap builds, and the first missing or empty file returns false.
        boolean hasImages = false;
        String path = getBackgroundDirPath(context);

        ArrayList<String> images = new ArrayList<>();
        images.add("sunny");
        images.add("cloud");
        images.add("cloudy");
        images.add("rain");
        images.add("snow");
        for (String image : images) {
            String imagePath = String.format("%s/%s", path, image);
            File file = new File(imagePath);
            if (!file.exists() || file.length() <= 0) {
                return hasImages;
            }
        }
        hasImages = true;

        return hasImages;
    }

    /**
     * 배경 이미지를 읽어온다.
     */
    public static Bitmap loadBackgroundBitmap(Context context, String nowHour, String preCode, String nowCode) {
        String path = getBackgroundDirPath(context);

        // Builds the combined code and, for a night hour, tries the N-prefixed background before
        // the day one. For example, nowHour 20 with preCode 1 and nowCode 0 gives 001 and N001, so
        // the image named night is tried before the one named sunny.
        boolean isNightHour = isNightHour(nowHour);
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(preCode) && !TextUtils.isEmpty(nowCode)) {
            String code;
            if ("0".equals(nowCode)) {
                code = "00" + preCode;
            } else {
                code = nowCode + "00";
            }
            String nightCode = null;
            if (isNightHour) {
                nightCode = String.format("N%s", code);
            }
            Logger.log(logTag, "Background name is .... " + code);

            initMaps();

            BitmapCache cache = BitmapCache.getInstance();
            // ARGB_8888 with an inSampleSize of 1 asks for full-colour pixels at full resolution,
            // with no downsampling.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options.inSampleSize = 1;
            if (isNightHour) {
                bitmap = cache.getBitmap(String.format("%s/%s", path, iconNames.get(nightCode)), options);
            }
            // The day background is also used at night whenever the night image did not load, such
            // as for 400, which has no N400 entry.
            if (bitmap == null) {
                bitmap = cache.getBitmap(String.format("%s/%s", path, iconNames.get(code)), options);
            }

        }
        // Null when either code is empty or when neither image loads.
        return bitmap;
    }

}
