/*
 * Sends debug messages to the Android log only when the private enabled flag is set and the tag
 * has an active entry in the tags map. Calls for unknown tags are ignored.
 */
package org.brivelor.lib.log;

import android.util.Log;

import java.util.HashMap;

public class Logger {
    private static HashMap<String, TagEntry> tags = new HashMap<String, TagEntry>();
    private static boolean enabled = false;

    private static class TagEntry {
        public String tag;
        public boolean active;
    }

    public static void log(String tag, String message) {

        if (!enabled) return;

        TagEntry entry = tags.get(tag);

        // An inactive entry is removed on first use, so later calls with that tag find no entry
        // and are dropped as well.
        if (entry != null) {
            if (!entry.active) {
                tags.remove(tag);
            } else {
                Log.d(entry.tag, message);
            }
        }
    }

    public static void logCall(String tag) {
        // frame 1 is the method that called logCall
        String methodName = new Exception().getStackTrace()[1].getMethodName();
        log(tag, String.format("+%s", methodName));
    }
}
