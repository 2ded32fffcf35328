/*
 * Runs the first-run checks as three buttons: one checks Google Play services and stores the
 * result in AppPrefs, one validates or rebuilds the databases, and one agrees and moves on to
 * MainActivity. A rebuild runs in DbInitializer.InitTask, which posts its outcome to
 * ConfirmHandler, and the handler colours the data-copy button. The agree button reads only the
 * stored AppPrefs flags, not the button colours, so the two checks can be done in either order.
 */
package org.brivelor.app.weather.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.ref.WeakReference;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.DbInitializer;
import org.brivelor.app.weather.data.DbPaths;
import org.brivelor.lib.io.FileUtil;
import org.brivelor.lib.util.ToastHelper;
import org.brivelor.lib.log.Logger;
import org.brivelor.weather.R;

/**
 * First-run gate: the Play services check and the database copy must both be marked done before
 * agreeing opens the main screen.
 */
public class ConfirmActivity extends BaseAdActivity {
    private static final String TAG = "ConfirmActivity";

    private View playServiceButton;

    private View userAgreeButton;

    private View dataCopyButton;

    private WebView errorWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm);

        // All click listeners and the info page are set up in onDatabaseReady, which onCreate
        // calls directly.
        onDatabaseReady();
    }

    @Override
    protected void onDatabaseReady() {
        playServiceButton = findViewById(R.id.playservice_button);
        playServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkPlayService();
            }
        });

        userAgreeButton = findViewById(R.id.user_agree_button);
        userAgreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreeClicked();
            }
        });

        dataCopyButton = findViewById(R.id.data_copy_button);
        dataCopyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkDatabase();
            }
        });

        errorWebView = (WebView) findViewById(R.id.error);

        // The page is a bundled asset, so it loads without network access.
        errorWebView.loadUrl("file:///android_asset/info.html");
    }

    /**
     * The existing database is kept only if the copied flag is set, the file exists and it passes
     * validation. Otherwise InitTask rebuilds it and reports back through initHandler.
     */
    private void checkDatabase() {
        // && evaluates left to right and stops at the first false, so the two validation calls run
        // only when the flag is set and both database files exist.
        boolean valid = AppPrefs.isDbInitialized(this) &&
                FileUtil.fileExists(DbPaths.getDbPath(this, 1)) && FileUtil.fileExists(DbPaths.getDbPath(this, 2)) &&
                DbInitializer.isWeatherDbValid(this) && DbInitializer.isAirDbValid(this);

        if (!valid) {
            new DbInitializer.InitTask(this, initHandler).execute();
        } else {
            Logger.log(TAG, "Valid database");
            // A valid database skips InitTask entirely and marks the step done straight away.
            setDataCopyDone(true);
        }
    }

    public void setPlayServiceDone(boolean done) {
        setStepDone(playServiceButton, done);
    }

    public void setDataCopyDone(boolean done) {
        setStepDone(dataCopyButton, done);
    }

    // A completed step is shown green and can no longer be clicked.
    private void setStepDone(View view, boolean done) {
        // Guards against calls that arrive before onDatabaseReady has bound the buttons.
        if (view == null) {
            return;
        }

        if (done) {
            view.setBackgroundResource(R.drawable.flat_button_green_selector);
            view.setEnabled(false);
        } else {
            view.setBackgroundResource(R.drawable.flat_button_blue_selector);
            view.setEnabled(true);
        }
    }

    private void onAgreeClicked() {
        // Reads the stored flags, not the buttons, so a green button on its own does not unlock
        // the main screen.
        boolean valid = AppPrefs.isPlayServiceEnabled(this) &&
                AppPrefs.isDbInitialized(this);

        if (valid) {
            // finish comes first so this screen does not stay on the back stack under
            // MainActivity.
            finish();
            MainActivity.start(ConfirmActivity.this);
        } else {
            // If Play services is missing, two toasts appear, the specific one first; if only the
            // database step is missing, just the general one appears.
            if (!AppPrefs.isPlayServiceEnabled(this)) {
                ToastHelper.showToast(ConfirmActivity.this, R.string.failed_google_service);
            }
            ToastHelper.showToast(getApplicationContext(), R.string.need_prev_checks);
        }
    }

    private void checkPlayService() {
        // Availability is queried even when skipPlayCheck is set, but the result is then ignored.
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(ConfirmActivity.this);

        if (AppConfig.skipPlayCheck) {
            AppPrefs.setPlayService(this, true);
            setPlayServiceDone(true);
        } else {
            if (result == ConnectionResult.SUCCESS) {
                AppPrefs.setPlayService(ConfirmActivity.this, true);
                setPlayServiceDone(true);
            } else {
                // getErrorDialog can return null, so a dialog is shown only when one exists.
                Dialog dialog = GooglePlayServicesUtil.getErrorDialog(result, ConfirmActivity.this, 12345);
                if (dialog != null) {
                    dialog.show();
                }
                // A failed check turns the button blue again so the user can retry.
                setPlayServiceDone(false);
            }
        }
    }

    /**
     * Field initialisers run during construction, so the handler exists before checkDatabase hands
     * it to InitTask.
     */
    private ConfirmHandler initHandler = new ConfirmHandler(this);

    static class ConfirmHandler extends Handler {
        /**
         * The weak reference lets the activity be garbage-collected while a task still holds the
         * handler; messages that arrive after that are dropped.
         */
        private final WeakReference<BaseAdActivity> activityRef;

        public ConfirmHandler(BaseAdActivity activity) {
            activityRef = new WeakReference<BaseAdActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseAdActivity activity = activityRef.get();

            if (msg == null || activity == null) {
                return;
            }

            switch (msg.what) {
                // The cast holds because the only handler is built with a ConfirmActivity. what 1
                // marks the copy step done, 2 leaves it clickable for a retry, and other values
                // are ignored.
                case 1:
                    ((ConfirmActivity) activity).setDataCopyDone(true);
                    break;

                case 2:
                    ((ConfirmActivity) activity).setDataCopyDone(false);
                    break;
            }
        }
    }
}
