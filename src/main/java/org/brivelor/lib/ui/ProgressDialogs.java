/*
 * Builds indeterminate ProgressDialogs with a message and a cancel flag but does not show them;
 * createFromResource looks up the string resource through the context and passes it to create.
 */
package org.brivelor.lib.ui;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogs {
    public static ProgressDialog create(Context context, String text, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static ProgressDialog createFromResource(Context context, int resource, boolean cancelable) {
        return create(context, context.getString(resource), cancelable);
    }
}
