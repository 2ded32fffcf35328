/*
 * Reads the device's last known position through Google Play services, uses it to pick the nearest
 * saved favourite, and queues weather downloads, as work on a JobIntentService. onCreate builds
 * the GoogleApiClient, and each queued intent connects it with a blocking wait on the worker
 * thread. onDestroy disconnects it, so the client lives as long as the service instance. Status
 * goes out on one broadcast action: 0 when a request starts, 1 after a favourite is handled and
 * downloads are queued, and 2 when no location could be had.
 */
package org.brivelor.app.weather.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.JobIntentService;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.TimeUnit;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.lib.log.Logger;
import org.brivelor.lib.net.NetworkUtils;

public class LocationRequestService extends JobIntentService implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    private static final String logTag = LocationRequestService.class.getSimpleName();

    private GoogleApiClient apiClient = null;
    /**
     * This field is kept across jobs in the same instance, so if getLastLocation throws, the
     * position from an earlier job is used.
     */
    private Location lastLocation = null;

    /**
     * source selects which downloads follow, and force is passed on to them.
     */
    public static void requestLocation(Context context, int source, boolean force) {
        enqueueWork(context, LocationRequestService.class, 1014, buildRequestIntent(context, source, force));
    }

    /**
     * Builds the same intent without queueing it, for callers that start the work themselves.
     */
    public static Intent buildRequestIntent(Context context, int requestSource, boolean force) {
        Intent intent = new Intent(context, LocationRequestService.class);
        intent.putExtra("force_update", force);
        intent.putExtra("loc_request_source", requestSource);
        intent.setAction("org.brivelor.app.weather.LOCATION");
        return intent;
    }

    public static void sendLocationStatus(Context context, int status) {
        Intent intent = new Intent("org.brivelor.app.weather.LOCATION_STATUS");
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            boolean forceUpdate = intent.getBooleanExtra("force_update", false);
            int requestSource = intent.getIntExtra("loc_request_source", 0);

            if ("org.brivelor.app.weather.LOCATION".equals(action)) {
                sendLocationStatus(this, 0);
                handleLocationRequest(requestSource, forceUpdate);
            }
        }
    }

    private void handleLocationRequest(int source, boolean forceUpdate) {
        Logger.logCall(logTag);
        if (apiClient == null) {
            return;
        }

        // The connection is synchronous and blocks this job's worker thread for up to 20 seconds,
        // so the connection callbacks below only log.
        ConnectionResult result = apiClient.blockingConnect(20L, TimeUnit.SECONDS);
        if (result.isSuccess()) {
            Logger.log(logTag, "Location client is connected");

            try {
                // Only the cached last fix is read and no fresh location is requested, so the
                // result can be old or null.
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (lastLocation == null) {
                sendLocationStatus(this, 2);
                return;
            }
            // Coordinates are stored before the preference check, so they are saved even when the
            // last location is not used for weather.
            AppPrefs.saveLocation(this, lastLocation.getLatitude(), lastLocation.getLongitude());
            if (AppPrefs.isLastLocationUsed(this)) {
                if (lastLocation != null) {
                    Favorite favorite = WeatherDataAccess.getNearestFavorite(
                            getContentResolver(),
                            lastLocation.getLatitude(),
                            lastLocation.getLongitude());
                    if (favorite != null && NetworkUtils.isNetworkAvailable(this)) {
                        WeatherDataAccess.saveFavorite(getContentResolver(), favorite);
                        WeatherDataAccess.updateAutoLocationWidgets(getContentResolver(), favorite.toContentValues(true));
                    }
                    sendLocationStatus(this, 1);
                    // Sources 0 and 2 queue a download for the chosen favourite only, 1 queues
                    // every location, and any other value queues nothing.
                    switch (source) {
                        case 0:
                            AllWeatherDownloadService.enqueueAutoLocation(getApplicationContext(), favorite, forceUpdate);
                            break;

                        case 1:
                            AllWeatherDownloadService.enqueueAll(getApplicationContext(), forceUpdate);
                            break;

                        case 2:
                            AllWeatherDownloadService.enqueueAutoLocation(getApplicationContext(), favorite, forceUpdate);
                            break;
                    }
                } else {
                    sendLocationStatus(this, 2);
                }
            }
        } else {
            Logger.log(logTag, "Location client is not connected.");
            sendLocationStatus(this, 2);
        }
    }

    @Override
    public void onDestroy() {
        Logger.log(logTag, "onDestroy");
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Logger.log(logTag, "onStart");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log(logTag, "onCreate");
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.log(logTag, "onConnected");
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.log(logTag, "Suspended...");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.log(logTag, "onConnectionFailed");
    }
}
