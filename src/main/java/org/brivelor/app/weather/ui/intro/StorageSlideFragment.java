/*
 * Intro slide that asks for external storage write permission on API 23 and above, then passes on
 * any answer. On older versions, or when the permission is already held, a tap passes at once.
 */
package org.brivelor.app.weather.ui.intro;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import org.brivelor.app.weather.cache.PermissionUtils;
import org.brivelor.lib.compat.SdkVersion;

public class StorageSlideFragment extends BaseSlideFragment {

    public StorageSlideFragment() {
    }

    @Override
    public void onAction() {
        if (SdkVersion.isAtLeast23) {
            boolean permitted = PermissionUtils.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Uses request code 100 to match the case below; the fragment's requestPermissions
            // sends the result back to this fragment.
            if (!permitted) requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
            else setPassed(true);
        } else setPassed(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (debug) Log.i("[DataCheckSlide]", "onRequestPermissionsResult : " + requestCode);
        switch(requestCode) {
            case 100 :
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (debug) Log.i("[DataCheckSlide]", "Permission Granted");
                } else {
                    if (debug) Log.i("[DataCheckSlide]", "Permission Denied");
                }
                // Reached for a grant, a denial and an empty result array alike.
                setPassed(true);
                break;
        }
    }
}
