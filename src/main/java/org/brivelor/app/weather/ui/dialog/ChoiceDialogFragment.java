/*
 * Shows a yes/no alert that cannot be cancelled, built from a title resource id and a message
 * resource id kept in the fragment arguments. It reports the pressed button to an optional
 * listener as an int. The factory writes the arguments, and onCreateDialog reads them back each
 * time the dialog is built. The listener is a plain field set through setListener, so the host
 * must set it on each instance.
 */
package org.brivelor.app.weather.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ChoiceDialogFragment extends DialogFragment {

    public interface OnChoiceListener {

        /**
         * Receives 1 for the positive button and 2 for the negative one.
         */
        void onChoice(int choice);
    }

    public static ChoiceDialogFragment newInstance(int title, int message) {
        ChoiceDialogFragment fragment = new ChoiceDialogFragment();

        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        // Zero label ids make onCreateDialog fall back to the platform yes and no strings.
        args.putInt("noResId", 0);
        args.putInt("yesResId", 0);
        fragment.setArguments(args);
        return fragment;
    }

    public ChoiceDialogFragment() {

    }

    private OnChoiceListener listener;

    public void setListener(OnChoiceListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        int title = getArguments().getInt("title");
        int message = getArguments().getInt("message");
        int noResId = getArguments().getInt("noResId");
        int yesResId = getArguments().getInt("yesResId");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);

        // Dismisses first and then reports 1; with no listener set, a click only closes the
        // dialog.
        builder.setPositiveButton(yesResId == 0 ? android.R.string.yes : yesResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) listener.onChoice(1);
            }
        });
        builder.setNegativeButton(noResId == 0 ? android.R.string.no : noResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (listener != null) listener.onChoice(2);
            }
        });
        // Back presses and outside touches cannot close the dialog, so a button press is the only
        // way out.
        builder.setCancelable(false);

        return builder.create();
    }
}
