/*
 * Keeps decoded bitmaps in one process-wide LRU cache keyed by file path, decoding the file on a
 * miss and storing the result. The budget is one eighth of the VM's maximum heap in kilobytes, and
 * each entry is weighed by its byte size in the same unit. The access methods are synchronized on
 * the single instance.
 */
package org.brivelor.lib.util;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import org.brivelor.lib.compat.SdkVersion;
import org.brivelor.lib.log.Logger;

public class BitmapCache {
    private static final String tag = "a";

    private static BitmapCache instance;

    public static BitmapCache getInstance () {
        if(instance == null) {
            instance = new BitmapCache();
        }

        return instance;
    }

    private LruCache<String, Bitmap> cache;

    private BitmapCache() {
        // Example: a 256 MB maximum heap gives 262144 KB, so the cache holds up to 32768 KB of
        // bitmaps.
        final int maxSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxSize / 8;

        cache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Division truncates, so a bitmap under 1024 bytes weighs 0 and does not count
                // toward the budget.
                return getBitmapSize(value) / 1024;
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapSize(Bitmap bitmap) {
        if(SdkVersion.isBelow12) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        } else if(SdkVersion.isAtLeast19) {
            return bitmap.getAllocationByteCount();
        } else {
            return bitmap.getByteCount();
        }
    }

    /**
     * Throws IllegalArgumentException for a null or empty path. A file that cannot be decoded
     * returns null and is not cached, so the next call decodes it again.
     */
    public synchronized Bitmap getBitmap(String path) {
        if(TextUtils.isEmpty(path)) throw new IllegalArgumentException("Icon path should not be empty.");

        Bitmap bitmap = cache.get(path);

        if(bitmap == null) {
            Logger.log(tag, "Load bitmap from file................." + cache.size());
            cache.remove(path);
            bitmap = BitmapFactory.decodeFile(path);
            if(bitmap != null) {
                cache.put(path, bitmap);
            }
        }

        return bitmap;
    }

    /**
     * The key is the path alone, so options apply only on a miss; a cached path returns the
     * earlier bitmap whatever options are passed.
     */
    public synchronized Bitmap getBitmap(String path, BitmapFactory.Options options) {
        if(TextUtils.isEmpty(path)) throw new IllegalArgumentException("Icon path should not be empty.");

        Bitmap bitmap = cache.get(path);

        if(bitmap == null) {
            Logger.log(tag, "Load bitmap from file................." + cache.size());
            cache.remove(path);
            bitmap = BitmapFactory.decodeFile(path, options);
            if(bitmap != null) {
                cache.put(path, bitmap);
            }
        }

        return bitmap;
    }

    public synchronized void clearAndLog() {
        cache.evictAll();
        Log.e(tag, ">>>>>>>>>>>>>>> Cache size after clearing : " + cache.size());
    }

    public synchronized void clear() {
        cache.evictAll();
    }
}
