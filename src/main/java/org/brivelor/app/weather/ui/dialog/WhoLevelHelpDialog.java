/*
 * Shows a fixed help dialog: the dialog_who_level_help layout under one title string, with a
 * single OK button. It takes no arguments, so every instance looks the same.
 */
package org.brivelor.app.weather.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import org.brivelor.weather.R;

public class WhoLevelHelpDialog extends DialogFragment {

    public static WhoLevelHelpDialog newInstance(){
        return new WhoLevelHelpDialog();
    }

    public WhoLevelHelpDialog() {
        // Required empty public constructor
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService( Activity.LAYOUT_INFLATER_SERVICE );
        // Inflates with a null parent because AlertDialog attaches the view itself through
        // setView.
        View v= inflater.inflate(R.layout.dialog_who_level_help, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.title_air_info_desc);
        // Unlike the other dialogs here, this one can be closed with back or an outside touch.
        builder.setCancelable(true);
        builder.setView(v);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Calls the fragment's dismiss, not the dialog's, so the fragment is also removed
                // from its manager.
                dismiss();
            }
        });
        return builder.create();
    }
}
