/*
 * Downloads the weather icon catalogue, icon sets and background images, and deletes installed
 * sets, all as queued work on one JobIntentService. The static request methods put an action and
 * extras into an intent and enqueue it. onHandleWork then runs the matching private method on the
 * worker thread, one intent at a time. The list and icon-set downloads broadcast 0 when they
 * start, 2 on success and 3 on failure. Timestamps in WeatherTimeCache decide whether the
 * catalogue or the backgrounds must be fetched again, and files go into directories given by
 * WeatherIcons.
 */
package org.brivelor.app.weather.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.brivelor.app.weather.api.UrlBuilder;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.app.weather.data.weather.model.PlaceInfo;
import org.brivelor.app.weather.data.weather.parser.ItemListParser;
import org.brivelor.app.weather.data.weather.parser.ItemParser;
import org.brivelor.app.weather.data.weather.provider.AppItem;
import org.brivelor.lib.util.BitmapCache;
import org.brivelor.lib.io.FileUtil;
import org.brivelor.lib.log.LogSettings;
import org.brivelor.lib.log.Logger;
import org.brivelor.lib.net.StreamFetcher;

@SuppressLint("DefaultLocale")
public class IconDownloadService extends JobIntentService {
    protected static final String logTag = IconDownloadService.class.getSimpleName();

    private boolean useLocalAssets = false;        // true이면 네트워크 대신 assets 파일을 사용한다

    /**
     * Every network fetch in this class goes through this one public instance, so assigning
     * another StreamFetcher changes the source of all downloads.
     */
    public StreamFetcher httpClient = new StreamFetcher();

    /**
     * forceUpdate makes downloadIconList fetch even when WeatherTimeCache does not report the list
     * as stale.
     */
    public static void requestIconList(Context context, boolean forceUpdate) {
        Intent intent = new Intent(context, IconDownloadService.class);
        intent.setAction("org.brivelor.app.weather.DOWNLOAD_ICON_LIST");
        intent.putExtra("force_update", forceUpdate);
        // All request helpers enqueue under the same job id, so their intents share one work queue
        // and run one after another.
        enqueueWork(context, IconDownloadService.class, 1013, intent);
    }

    /**
     * Both the row id and the name are required, because deleteIconFile ignores the request when
     * either one is missing.
     */
    public static void requestIconDeletion(Context context, long iconId, String iconName) {
        Intent intent = new Intent(context, IconDownloadService.class);
        intent.setAction("org.brivelor.app.weather.DELETE_ICON");
        intent.putExtra("id", iconId);
        intent.putExtra("icon_name", iconName);
        enqueueWork(context, IconDownloadService.class, 1013, intent);
    }

    public static void requestIconDownload(Context context, String iconName) {
        Intent intent = new Intent(context, IconDownloadService.class);
        intent.setAction("org.brivelor.app.weather.DOWNLOAD_ICONS");
        intent.putExtra("icon_name", iconName);
        enqueueWork(context, IconDownloadService.class, 1013, intent);
    }

    public static void sendStatusBroadcast(Context context, String action, int status) {
        Intent intent = new Intent(action);
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }

    public static void requestBackgroundDownload(Context context) {
        Intent intent = new Intent(context, IconDownloadService.class);
        intent.setAction("org.brivelor.app.weather.DOWNLOAD_BACKGROUND");
        enqueueWork(context, IconDownloadService.class, 1013, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Extras are read with defaults (null name, id -1, both flags false), so a handler sees
        // these values when an extra was never put. Unknown actions do nothing.
        if (intent != null) {
            String action = intent.getAction();
            String iconName = intent.getStringExtra("icon_name");
            long iconId = intent.getLongExtra("id", -1L);
            boolean forceUpdate = intent.getBooleanExtra("force_update", false);
            boolean layoutRefresh = intent.getBooleanExtra("widget_layout_refresh", false);

            if ("org.brivelor.app.weather.DOWNLOAD_ICON_LIST".equals(action)) {
                downloadIconList(forceUpdate);
            } else if ("org.brivelor.app.weather.DOWNLOAD_ICONS".equals(action)) {
                downloadIcons(iconName);
            } else if ("org.brivelor.app.weather.ICON_CHANGED".equals(action)) {
                handleIconChanged(layoutRefresh);
            } else if ("org.brivelor.app.weather.DELETE_ICON".equals(action)) {
                deleteIconFile(iconName, iconId);
            } else if ("org.brivelor.app.weather.BUILD_ICONINFO".equals(action)) {
                buildIconInfo();
            } else if ("org.brivelor.app.weather.DOWNLOAD_BACKGROUND".equals(action)) {
                downloadBackground();
            }
        }
    }   // {END} onHandleWork

    /**
     * 지정한 아이디의 레코드와 아이콘 세트 폴더를 삭제한다.
     * @param iconName 아이콘 세트 이름
     * @param iconId 레코드 아이디
     */
    private void deleteIconFile(String iconName, long iconId) {
        // -1 is the default onHandleWork uses when no id was sent, so a request lacking either key
        // deletes nothing.
        if (iconId == -1L || TextUtils.isEmpty(iconName)) {
            return;
        }

        // The database row is removed first, then the set's folder and everything below it.
        String where = String.format("_id = %d", iconId);
        getContentResolver().delete(WeatherProvider.ICON_URI, where, null);
        FileUtil.deleteRecursive(WeatherIcons.getDataPath(this, iconName));
    }   // {END} deleteIconFile

    private void downloadIconList(boolean forceUpdate) {
        InputStream xmlInputSt = null;

        boolean success = false;
        // The network is used only when the list is stale or forced. Otherwise the method reports
        // status 2 straight away.
        if (WeatherTimeCache.isIconListStale(this) || forceUpdate) {
            sendStatusBroadcast(this, "org.brivelor.app.weather.RESULT_ICONLIST_STATUS", 0);
            try {
                if (useLocalAssets) {
                    xmlInputSt = getAssets().open("icon_list.xml");
                } else {
                    xmlInputSt = httpClient.fetchStream("http://icons.example/weather/skin.list.xml");
                }
                ArrayList<AppItem> iconItemList = new ItemParser().parse(xmlInputSt);
                if (xmlInputSt != null) xmlInputSt.close();
                if (LogSettings.verbose) {
                    for (AppItem item : iconItemList) {
                        Log.d(logTag, item.toString());
                    }
                }
                success = true;
                String dirPath = WeatherIcons.getCacheDirPath(this);
                FileUtil.ensureDirectory(dirPath);
                FileUtil.createNoMediaFile(dirPath);
                for (AppItem item : iconItemList) {
                    // The path is the cache directory plus the name, e.g. "basic" gives "<cache
                    // dir>basic.png", so getCacheDirPath must end with a separator.
                    item.iconPath = WeatherIcons.getCacheDirPath(this) + item.name + ".png";
                    // A zero-length file from a broken download is deleted so the check below
                    // fetches it again. Non-empty previews are kept and not downloaded again.
                    if (FileUtil.getSize(item.iconPath) == 0L) {
                        FileUtil.deleteFile(item.iconPath);
                    }
                    if (!FileUtil.fileExists(item.iconPath)) {
                        FileUtil.saveStream(httpClient.fetchStream(item.icon), WeatherIcons.getCacheDirPath(this), item.name + ".png");
                    }
                }

                // 다운로드한 아이콘 목록을 저장한다.
                WeatherDataAccess.replaceIconList(getContentResolver(), iconItemList);
                WeatherIcons.saveIconInfo(this, iconItemList);

                // The date is stored only for a non-empty list, so an empty response keeps the
                // list stale and the next request retries.
                if (iconItemList.size() > 0) {
                    WeatherTimeCache.saveIconListDate(this);
                }
                iconItemList.clear();
            } catch (Exception e) {
                success = false;
                e.printStackTrace();
            }
        } else {
            success = true;
        }
        sendStatusBroadcast(this, "org.brivelor.app.weather.RESULT_ICONLIST_STATUS", success ? 2 : 3);
    }   // {END} downloadIconList

    /**
     * Installs one icon set by fetching a zip named after the set and unpacking it, and returns
     * whether the set is usable afterwards.
     */
    private boolean downloadIcons(String iconName) {
        if (TextUtils.isEmpty(iconName)) {
            return false;
        }

        boolean success = false;
        if (WeatherIcons.hasIconSet(this, iconName)) {
            Logger.log(logTag, iconName + " icons are already saved..");
            WeatherDataAccess.markIconDownloaded(getContentResolver(), iconName);
            success = true;
        } else {
            InputStream iconIS = null;

            try {
                sendStatusBroadcast(this, "org.brivelor.app.weather.RESULT_ICON_STATUS", 0);
                if (useLocalAssets) {
                    iconIS = getAssets().open("hungchi_res.zip");
                } else {
                    iconIS = httpClient.fetchStream("http://icons.example/weather/archives/" + iconName + ".zip");
                }
                FileUtil.ensureDirectory(WeatherIcons.getDataPath(this, iconName));
                success = unzipIcons(iconIS);
                // The outcome comes from hasIconSet on the unpacked folder. A set that fails the
                // check has its folder removed, so no partial set is left.
                success = WeatherIcons.hasIconSet(this, iconName);
                if (success) {
                    WeatherDataAccess.markIconDownloaded(getContentResolver(), iconName);
                } else {
                    FileUtil.deleteRecursive(WeatherIcons.getDataPath(this, iconName));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        sendStatusBroadcast(this, "org.brivelor.app.weather.RESULT_ICON_STATUS", success ? 2 : 3);
        return success;
    }   // {END} downloadIcons

    private void handleIconChanged(boolean widgetLayoutRefresh) {
    }   // {END} handleIconChanged

    /**
     * Returns true only when every entry was read and written without an IOException.
     */
    private boolean unzipIcons(InputStream input) {
        boolean success = false;
        try (ZipInputStream zipInputSt = new ZipInputStream(new BufferedInputStream(input))) {
            // Every entry must resolve beneath the canonical data root, which is obtained by
            // passing an empty set name.
            String baseDirPath = new File(WeatherIcons.getDataPath(this, "")).getCanonicalPath();
            ZipEntry zipEntry = null;
            while ((zipEntry = zipInputSt.getNextEntry()) != null) {
                String entryPath = WeatherIcons.getDataPath(this, zipEntry.getName());
                File iconFile = new File(entryPath);
                // An entry such as "../x.png" resolves outside the base, and the exception aborts
                // the whole extraction with false. Files already written remain.
                if (!isInsideDirectory(baseDirPath, iconFile)) {
                    throw new IOException("Zip entry outside of target directory: " + zipEntry.getName());
                }
                if (zipEntry.isDirectory()) {
                    iconFile.mkdirs();
                } else {
                    int count;
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive, so the outer loop then moves on to the next entry.
                    FileOutputStream outputSt = new FileOutputStream(iconFile);
                    try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputSt, 4096)) {
                        while ((count = zipInputSt.read(buffer, 0, 4096)) != -1) {
                            bufferedOutputStream.write(buffer, 0, count);
                        }
                        bufferedOutputStream.flush();
                    }
                }
            }
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Compares canonical paths, so "." and ".." segments are resolved first. The base itself
     * counts as inside. The prefix always ends with a separator: with base /d/icons,
     * /d/icons/a.png passes but /d/iconsX/a.png does not.
     */
    private static boolean isInsideDirectory(String baseDirPath, File file) throws IOException {
        String filePath = file.getCanonicalPath();
        String basePrefix = baseDirPath.endsWith(File.separator) ? baseDirPath : baseDirPath + File.separator;
        return filePath.equals(baseDirPath) || filePath.startsWith(basePrefix);
    }

    /**
     * 배경 화면 URL에서 배경 파일을 다운로드한다.
     */
    private void downloadBackground() {
        // Example: 3 hours since the last access with images present returns here, but the same
        // gap with no images goes on to fetch.
        long interval = System.currentTimeMillis() - WeatherTimeCache.getLastBackgroundAccess(this);
        boolean hasBackground = WeatherIcons.hasBackgroundImages(this);
        if (interval < DateUtils.DAY_IN_MILLIS && hasBackground) {
            return;
        }

        boolean success = true;
        try {
            ItemListParser parser = new ItemListParser();
            ArrayList<PlaceInfo> placeList;
            try (InputStream xmlIS = httpClient.fetchStream(UrlBuilder.getWeatherBackgroundUrl())) {
                placeList = parser.parse(xmlIS);
            }
            // If the list's lastDate matches the stored date and images exist, the files on disk
            // are current and nothing is downloaded.
            if (WeatherTimeCache.getBackgroundDate(this).equals(parser.lastDate) && hasBackground) {
                return;
            }

            if (LogSettings.verbose) {
                for (PlaceInfo item : placeList) {
                    Log.d(logTag, item.toString());
                }
            }

            String dirPath = WeatherIcons.getBackgroundDirPath(this);
            FileUtil.ensureDirectory(dirPath);
            FileUtil.createNoMediaFile(dirPath);
            // The decoded bitmaps are cleared before the files are replaced, so old images are not
            // served from memory afterwards.
            BitmapCache.getInstance().clearAndLog();
            for (PlaceInfo item : placeList) {
                String backgroundPath = WeatherIcons.getBackgroundDirPath(this) + item.name;
                // Every background is fetched again. The zero-length check only removes a broken
                // file first.
                if (FileUtil.getSize(backgroundPath) == 0L) {
                    FileUtil.deleteFile(backgroundPath);
                }
                // With &=, a single failed save stops the new date from being stored, so the next
                // run sees a different date and fetches every file again.
                success &= FileUtil.saveStream(httpClient.fetchStream(item.image), WeatherIcons.getBackgroundDirPath(this), item.name);
            }
            if (success) {
                WeatherTimeCache.saveBackgroundDate(this, parser.lastDate);
                sendStatusBroadcast(this, "org.brivelor.app.weather.RESULT_BG_COMPLETE", 0);
            }
            placeList.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }   // {END} downloadBackground

    private void buildIconInfo() {
    }   // {END} buildIconInfo
}
