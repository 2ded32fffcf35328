// Stand-in for the Fabric crash-reporting SDK, which is not served here: it only keeps the kits
// the app hands it, and reports nothing anywhere.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Object[] kits = new Object[0];

    public static void with(Context context, Object... kits) {
        Fabric.kits = kits;
    }
}
