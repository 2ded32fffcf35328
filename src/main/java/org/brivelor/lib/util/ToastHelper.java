/*
 * Shows short-duration toasts built on the application context of the given Context, from either
 * text or a string resource id. Each method returns the shown Toast, so a caller can cancel it, or
 * null when nothing was shown.
 */
package org.brivelor.lib.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastHelper {
    public static Toast showToast(Context context, String message) {
        // A null context or an empty message shows nothing.
        if(context == null || TextUtils.isEmpty(message)) return null;

        Toast toast = Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT);
        toast.show();

        return toast;
    }

    /**
     * messageId is a string resource id; an unknown id throws NotFoundException, and the method
     * returns null.
     */
    public static Toast showToast(Context context, int messageId) {
        if(context == null) return null;

        try {
            Toast toast = Toast.makeText(context.getApplicationContext(), messageId, Toast.LENGTH_SHORT);
            toast.show();
            return toast;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
}
