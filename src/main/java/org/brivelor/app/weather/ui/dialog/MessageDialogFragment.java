/*
 * Shows a one-button alert that cannot be cancelled, whose title and message come either as
 * strings or as resource ids, depending on which factory wrote the arguments. onCreateDialog
 * prefers the string keys. It falls back to the id keys when a string is null or empty. When OK is
 * pressed, the optional OnOkListener runs before the dialog is dismissed.
 */
package org.brivelor.app.weather.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

public class MessageDialogFragment extends DialogFragment {

    public interface OnOkListener {
        void onOk();
    }

    public static MessageDialogFragment newInstance(String title, String msg){
        MessageDialogFragment fragment = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes only the id keys, so the string lookups in onCreateDialog return null and both id
     * fallbacks are taken.
     */
    public static MessageDialogFragment newInstance(int titleResId, int messageResId){
        Bundle args = new Bundle();
        args.putInt("titleResId", titleResId);
        args.putInt("messageResId", messageResId);
        MessageDialogFragment fragment = new MessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public MessageDialogFragment() {

    }

    private OnOkListener listener = null;

    public void setOnOkListener(OnOkListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String msg = getArguments().getString("message");
        String title = getArguments().getString("title");

        // This fallback also runs when the string factory got a null or empty title, but that
        // factory never writes titleResId, so getInt returns 0 in that case.
        if (TextUtils.isEmpty(title)){
            title = getString(getArguments().getInt("titleResId"));
        }

        if (TextUtils.isEmpty(msg)){
            msg = getString(getArguments().getInt("messageResId"));
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener runs before dismiss, so it is called while the dialog is still
                // showing.
                if (listener != null) listener.onOk();
                dialog.dismiss();
            }
        });
        // Back presses and outside touches are ignored, which leaves OK as the only way to close
        // the dialog.
        builder.setCancelable(false);

        return builder.create();
    }
}
