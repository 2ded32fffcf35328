package org.brivelor.app.weather;

import android.app.Application;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.ads.MobileAds;

import io.fabric.sdk.android.Fabric;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.lib.log.LogSettings;

/**
 * <p>
 * Application class
 */
public class WeatherApplication extends Application {

    /**
     * <p>
     * Log tag
     */
    private static final String TAG = "[ WeatherApp ]";

    /**
     * <p>
     * Called when the application is starting, before any other application objects have been created.
     * </p>
     */
    @Override
    public void onCreate() {
        // Android requires the superclass call; omitting it throws SuperNotCalledException.
        super.onCreate();

        // Disable library logging
        LogSettings.verbose = false;

        // Crashlytics stays disabled unless the user agreed to analytics
        boolean isDisabled = !AppPrefs.isAnalyticsAgreed(this);

        // Logged only in debug builds.
        if (AppConfig.debug)
            Log.e(TAG, "Application is onCreate. Crashlytics Disabled : " + isDisabled);

        // Consent is read once per process start, so a change in the analytics choice reaches
        // Crashlytics only after the app restarts.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(isDisabled).build()).build());


        // Initialize AdMob SDK
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

    }
}
