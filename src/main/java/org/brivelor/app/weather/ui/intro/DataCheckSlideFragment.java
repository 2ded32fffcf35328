/*
 * Intro slide that copies the bundled weather and air databases when they are missing or invalid.
 * onAction repeats the activity's validity check and either passes at once or starts DataCopyTask.
 * The task copies in the background and stores the outcome in AppPrefs. On success it passes the
 * slide 500 ms later through the handler.
 */
package org.brivelor.app.weather.ui.intro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.DbInitializer;
import org.brivelor.app.weather.data.DbPaths;
import org.brivelor.lib.io.FileUtil;
import org.brivelor.lib.ui.ProgressDialogs;

public class DataCheckSlideFragment extends BaseSlideFragment {

    public DataCheckSlideFragment() {}

    @Override
    public void onAction() {
        Activity activity = getActivity();

        boolean dataValid = AppPrefs.isDbInitialized(activity)
                && DbInitializer.isWeatherDbValid(activity)
                && DbInitializer.isAirDbValid(activity);

        // Passes the activity as the context, so the task holds a reference to it until it
        // finishes.
        if (!dataValid) new DataCopyTask(getActivity()).execute();
        else {
            if (debug) Log.i("[DataCheckSlide]", "It's valid data. Data copied");
            setPassed(true);
        }
    }

    /**
     * Any message passes the slide; handleResult sends what = 1 here 500 ms after the progress
     * dialog is dismissed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            setPassed(true);
        }
    };

    private class DataCopyTask extends AsyncTask<Void, Integer, Boolean> {

        Context context;
        Dialog progressDialog;

        DataCopyTask(Context context) {
            this.context = context;
        }

        protected Boolean doInBackground(Void...values) {
            DbInitializer.copyDatabases(context);

            // The weather database counts as valid only if it exists at its path and passes its
            // check.
            boolean weatherDbValid = FileUtil.fileExists(DbPaths.getDbPath(context, 1)) && DbInitializer.isWeatherDbValid(context);

            // The air database is checked only when AppPrefs.airEnabled is set; otherwise the
            // weather result alone decides success.
            return AppPrefs.airEnabled ?
                    (weatherDbValid & (FileUtil.fileExists(DbPaths.getDbPath(context, 2)) && DbInitializer.isAirDbValid(context))) :
                    weatherDbValid;
        }

        protected void handleResult(Boolean success) {
            if (progressDialog != null) progressDialog.dismiss();

            // Stores the outcome whether or not the copy worked; initSlides and onAction read it
            // back through isDbInitialized.
            AppPrefs.setDbInitialized(context, success);

            if (success) handler.sendEmptyMessageDelayed(1, 500);
            else {
                // On failure the slide stays in place and shows a fixed message, and tapping the
                // check view again runs the copy again.
                messageView.setText("데이터 생성을 하지 못했습니다.");
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground starts; handleResult dismisses the
            // dialog.
            progressDialog = ProgressDialogs.create(context, "데이터 생성 중입니다.", false);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }
    }

}
