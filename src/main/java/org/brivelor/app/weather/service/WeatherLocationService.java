/*
 * Runs as a started foreground service that requests live high-accuracy location updates and takes
 * the first fix, or the last known fix after 30 seconds. It then picks the nearest favourite,
 * queues weather downloads and stops itself. A start intent stores the source and force flag in
 * fields. If the Play services client is connected, updates are requested at once; otherwise
 * onConnected requests them when the connection started in onCreate completes. Either
 * onLocationChanged or the timeout runnable ends the request, broadcasts status 1 or 2 on
 * LocationRequestService's action, and calls stopSelf. The static isRequesting flag stops
 * startLocationRequest from starting a second request while one is pending.
 */
package org.brivelor.app.weather.service;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.app.weather.notification.PermissionNotifier;
import org.brivelor.lib.net.NetworkUtils;
import org.brivelor.weather.R;

public class WeatherLocationService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener {
    private static final String logTag = WeatherLocationService.class.getSimpleName();

    /**
     * This flag is static, so it is shared by every instance in the process. It is set when
     * updates are requested and cleared on every path that stops the service, including onDestroy.
     */
    private static boolean isRequesting = false;

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Handler handler = new Handler();
    private Runnable timeoutRunnable;
    private long lastRequestTime;
    /**
     * finishLocationRequest falls back to this value when the last known location is null.
     */
    private Location lastLocation;

    /**
     * These values are copied from each start intent and read later by updateWeatherForLocation,
     * so a newer intent overwrites the values a pending request will use.
     */
    private int requestSource;
    private boolean forceUpdate;

    /**
     * A start made while another request is pending is dropped. On Android O and later,
     * ContextCompat starts a foreground service, which onCreate matches with startForeground.
     */
    public static void startLocationRequest(Context context, int source, boolean forceUpdate) {
        if (isRequesting) {
            return;
        }

        Intent intent = new Intent(context, WeatherLocationService.class);
        intent.setAction("org.brivelor.app.weather.REQUEST_LOCATION");
        intent.putExtra("loc_request_source", source);
        intent.putExtra("force_update", forceUpdate);
        ContextCompat.startForegroundService(context, intent);
    }

    /**
     * Builds the same start intent but does not check isRequesting.
     */
    public static Intent buildRequestIntent(Context context, int requestSource, boolean force) {
        Intent intent = new Intent(context, WeatherLocationService.class);
        intent.putExtra("force_update", force);
        intent.putExtra("loc_request_source", requestSource);
        intent.setAction("org.brivelor.app.weather.REQUEST_LOCATION");
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // From Android O a service started with startForegroundService must call startForeground
        // promptly, so the channel and the notification are set up before anything else.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "LocationService";
            NotificationChannel channel = new NotificationChannel(channelId, "위치찾기", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            startForeground(201, new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_background_service)
                    .setContentTitle(getString(R.string.title_bg_location_service))
                    .setContentText(getString(R.string.content_bg_location_service))
                    .build());
        }

        // The client is built once per instance and connected immediately. onConnected then
        // requests updates even before a start intent is handled.
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            apiClient.connect();
        }
        // Posted by requestLocationUpdates, and removed on the first fix or when the service is
        // destroyed.
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                finishLocationRequest();
            }
        };

        // Updates come every 10 seconds and no faster than every 5. Only the first is used,
        // because onLocationChanged stops the service.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
        if (apiClient != null) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            apiClient.disconnect();
        }
        isRequesting = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // While the client is still connecting, nothing is requested here, because onConnected
        // will do it.
        if (intent != null) {
            String action = intent.getAction();
            requestSource = intent.getIntExtra("loc_request_source", 0);
            forceUpdate = intent.getBooleanExtra("force_update", false);

            if ("org.brivelor.app.weather.REQUEST_LOCATION".equals(action)) {
                if (apiClient.isConnected()) {
                    try {
                        requestLocationUpdates();
                    } catch (SecurityException e) {
                        if (AppConfig.debug) {
                            Log.i(logTag, "Raised Location Security Exception");
                        }
                        handleLocationError();
                    }
                } else if (!apiClient.isConnecting()) {
                    apiClient.connect();
                }
            }
        }

        // START_STICKY lets the system recreate the service after it is killed. A recreated start
        // can deliver a null intent, which the check above skips.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * A SecurityException means location permission is missing, so handleLocationError stops the
     * service and shows the permission notice.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            requestLocationUpdates();
        } catch (SecurityException e) {
            if (AppConfig.debug) {
                Log.i(logTag, "Location Security Exception Raised");
            }
            handleLocationError();
        }
    }   // {END} onConnected

    private void requestLocationUpdates() {
        // Status 0 goes out on LocationRequestService's action, so listeners for either service
        // receive the same codes.
        LocationRequestService.sendLocationStatus(this, 0);

        isRequesting = true;
        LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, this);
        // 30초 안에 위치가 오지 않으면 마지막 위치로 마무리한다.
        handler.postDelayed(timeoutRunnable, 30000L);
        lastRequestTime = System.currentTimeMillis();
    }

    /**
     * On timeout, updates are stopped and the last known location is used. An earlier lastLocation
     * is kept when that value is null.
     */
    private void finishLocationRequest() {
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, this);
            Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            if (location != null) {
                lastLocation = location;
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        if (lastLocation != null) {
            updateWeatherForLocation();
            LocationRequestService.sendLocationStatus(this, 1);
        } else {
            LocationRequestService.sendLocationStatus(this, 2);
        }
        isRequesting = false;
        stopSelf();
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        LocationRequestService.sendLocationStatus(this, 2);
        stopSelf();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onLocationChanged(Location location) {
        // The first callback cancels the timeout and ends the request, so each start yields one
        // fix at most.
        handler.removeCallbacks(timeoutRunnable);

        lastLocation = location;
        // A null fix falls back to the last known location.
        if (lastLocation != null) {
            lastRequestTime = System.currentTimeMillis();
        } else {
            try {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(apiClient);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
        if (lastLocation == null) {
            LocationRequestService.sendLocationStatus(this, 2);
        } else {
            updateWeatherForLocation();
            LocationRequestService.sendLocationStatus(this, 1);
        }

        isRequesting = false;
        stopSelf();
    }   // {END} onLocationChanged

    /**
     * This method must run only with a non-null lastLocation, because its first line reads the
     * coordinates; both callers check this first.
     */
    private void updateWeatherForLocation() {
        AppPrefs.saveLocation(this, lastLocation.getLatitude(), lastLocation.getLongitude());
        // Coordinates are always saved, but the favourite and downloads follow only when the
        // last-location preference is on.
        if (AppPrefs.isLastLocationUsed(this) && lastLocation != null) {
            Favorite favorite = WeatherDataAccess.getNearestFavorite(
                    getContentResolver(),
                    lastLocation.getLatitude(),
                    lastLocation.getLongitude());
            if (favorite != null && NetworkUtils.isNetworkAvailable(this)) {
                WeatherDataAccess.saveFavorite(getContentResolver(), favorite);
                WeatherDataAccess.updateAutoLocationWidgets(getContentResolver(), favorite.toContentValues(true));
            }
            LocationRequestService.sendLocationStatus(this, 1);
            // Sources 0 and 2 queue the chosen favourite, 1 queues every location, and other
            // values queue nothing.
            switch (requestSource) {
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
        }
    }

    /**
     * Called when requesting updates throws SecurityException. It reports failure and clears the
     * flag so a later start is accepted, then stops the service and shows the permission notice.
     */
    private void handleLocationError() {
        LocationRequestService.sendLocationStatus(this, 2);
        isRequesting = false;
        stopSelf();
        PermissionNotifier.showPermissionNotice(this);
    }
}
