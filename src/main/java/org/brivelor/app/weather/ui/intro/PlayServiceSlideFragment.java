/*
 * Intro slide shown when Play services are unavailable. A tap asks GoogleApiAvailability for an
 * error dialog for the current status code, and the slide passes only when no dialog is returned.
 */
package org.brivelor.app.weather.ui.intro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServiceSlideFragment extends BaseSlideFragment {

    public PlayServiceSlideFragment() {}

    @Override
    public void onAction() {
        Activity activity = getActivity();
        int availabilityCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        if (debug) Log.i("[PlayServiceSlide]", "PlayService availability code : " + availabilityCode);

        // getErrorDialog returns null for SUCCESS or a status the user cannot resolve, so the
        // slide passes then. While a dialog is shown, the slide waits for another tap.
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, availabilityCode, 100);
        if (dialog != null) dialog.show();
        else {
            setPassed(true);
            if (debug) Log.i("[PlayServiceSlide]", "Ok, Google play service");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
