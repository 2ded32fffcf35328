/*
 * Shows a non-cancelable alert whose body is a WebView loading a given path, with an OK button
 * that calls an optional confirm listener. newInstance puts the title text, path and id into the
 * arguments and sets the int title and style to -1. onCreateDialog reads them back to build the
 * dialog.
 */
package org.brivelor.lib.ui.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import org.brivelor.lib.R;

public class UpdateDialogFragment extends DialogFragment{
    /**
     * Kept only in this field and not in the arguments, so a fragment that the system recreates
     * has no listener until setListener is called again.
     */
    OnConfirmListener listener;
    public interface OnConfirmListener {
        void onConfirm();
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public static UpdateDialogFragment newInstance(String title , String path, int dialogId) {
        UpdateDialogFragment fragment = new UpdateDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", -1);
        args.putString("title_string", title);
        args.putString("path_html", path);
        args.putInt("dialog_id", dialogId);

        args.putInt("style", -1);

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        String titleText = getArguments().getString("title_string");

        // -1, as newInstance stores it, picks the builder's default theme in the branch below.
        int style = getArguments().getInt("style");
        int dialogId = getArguments().getInt("dialog_id");
        String htmlPath = getArguments().getString("path_html");

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogLayout = inflater.inflate(R.layout.dialog_app_update, null);
        WebView webview = (WebView) dialogLayout.findViewById(R.id.webview);
        // loadUrl takes the path as given, so it must be in a URL form the WebView accepts.
        webview.loadUrl(htmlPath);

        AlertDialog.Builder dialogBuilder;
        if (style == -1){
            dialogBuilder = new AlertDialog.Builder(getActivity());
        } else {
            dialogBuilder = new AlertDialog.Builder(getActivity(), style);
        }

        dialogBuilder.setCancelable(false);
        dialogBuilder.setView(dialogLayout);
        dialogBuilder.setCancelable(false);

        // The int title is only used when title_string is null or empty, and -1 means none.
        if (TextUtils.isEmpty(titleText)) {
            if (title != -1) dialogBuilder.setTitle(title);
        } else {
            dialogBuilder.setTitle(titleText);
        }

        dialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) listener.onConfirm();
            }
        });
        Dialog dialog = dialogBuilder.create();
        // Cancelable is false on both the builder and the dialog, so back presses and outside
        // touches do not dismiss it; the OK button dismisses it after calling the listener.
        dialog.setCancelable(false);
        return dialog;
    }
}
