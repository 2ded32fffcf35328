/*
 * Shows the two map GIFs (pm10.gif and pm25.gif) stored in the map directory, each in its own
 * WebView. The toolbar subtitle comes from the stored dust image JSON. onCreate prepares the
 * directory, binds the views and draws whatever files are already on disk. The refresh menu item
 * starts AirInfoDownloadService's map download, first asking for storage permission if needed and
 * trying again once it is granted. While the activity is resumed, a broadcast receiver follows the
 * download status, shows a progress view and redraws the maps when the status says finished.
 */
package org.brivelor.app.weather.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.brivelor.app.weather.AppConfig;
import org.brivelor.app.weather.cache.PermissionUtils;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.cache.WeatherTimeCache;
import org.brivelor.app.weather.cache.WeatherUtils;
import org.brivelor.app.weather.data.air.model.ImageData;
import org.brivelor.app.weather.service.AirInfoDownloadService;
import org.brivelor.app.weather.ui.dialog.MessageDialogFragment;
import org.brivelor.lib.io.FileUtil;
import org.brivelor.lib.util.NumberParser;
import org.brivelor.weather.R;

public class AirMapActivity extends BaseAdActivity {
    private WebView pm10View;
    private WebView pm25View;
    private TextView dateView;

    /**
     * Created on the first onResume and reused on every later resume.
     */
    private IntentFilter intentFilter = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, AirMapActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_air_map);

        // The map directory is set up before refreshMap looks for the GIFs inside it.
        String path = WeatherIcons.getMapDirPath(this);
        FileUtil.ensureDirectory(path);
        FileUtil.createNoMediaFile(path);

        // Called directly instead of waiting for a database event; the override here only runs the
        // base implementation.
        onDatabaseReady();

        initViews();
        // Draws only from files already on disk; nothing is downloaded until the refresh item is
        // used.
        refreshMap();

        WeatherTimeCache.getAirMapExpectedTime(this);
    }

    @Override
    protected void onDatabaseReady() {
        super.onDatabaseReady();
    }

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setTitle(R.string.title_air_map);

        pm10View = (WebView) findViewById(R.id.pm10);
        pm25View = (WebView) findViewById(R.id.pm25);

        dateView = (TextView) findViewById(R.id.map_date);

        // Overview mode together with a wide viewport zooms each image out to fit the view width
        // instead of showing it at full size.
        pm10View.getSettings().setLoadWithOverviewMode(true);
        pm10View.getSettings().setUseWideViewPort(true);
        pm25View.getSettings().setLoadWithOverviewMode(true);
        pm25View.getSettings().setUseWideViewPort(true);

        // One client serves both views and overrides only the two error callbacks, logging them
        // when debug is on. The request-based overload is used from API 23 and the int-based one
        // on older platforms.
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                if (AppConfig.debug) {
                    Log.d(">> AirMapActivity <<", "onReceivedError Over 23: " + error);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (AppConfig.debug) {
                    Log.d(">> AirMapActivity <<", "onReceivedError : " + errorCode);
                }
            }
        };

        pm10View.setWebViewClient(webViewClient);
        pm25View.setWebViewClient(webViewClient);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // super is still called after the switch, so the refresh and home cases also reach the
        // base class.
        switch (id) {
            case R.id.action_refresh:
                requestDownload();
                break;
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 1234 links the prompt to onRequestPermissionsResult. When permission is
     * granted, that callback calls this method again, and this time the first branch starts the
     * download.
     */
    private void requestDownload() {
        if (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            AirInfoDownloadService.startMapDownload(this, true);
        } else {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1234);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored so setRefreshing can find the refresh item later; until then optionsMenu can be
        // null and setRefreshing does nothing.
        optionsMenu = menu;

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.country, menu);
        return true;
    }

    @Override
    protected void setRefreshing(boolean refresh) {
        // While a download runs, the refresh item's icon is replaced by the progress layout;
        // passing null restores the plain icon.
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.action_refresh);
            if (item != null) {
                if (refresh)
                    MenuItemCompat.setActionView(item, R.layout.actionbar_progress);
                else
                    MenuItemCompat.setActionView(item, null);
            }
        }
    }

    /**
     * Redraws only when the dust image JSON loads and is valid. Otherwise the subtitle and both
     * views keep their current state, but the date text is still updated.
     */
    private void refreshMap() {
        ImageData dustImage = ImageData.loadJson(this, "dust_image.json");

        String subtitle;
        String pm10Path;

        if (dustImage != null && dustImage.isValid()) {
            subtitle = WeatherUtils.previousEveningLabel(dustImage.publishDate);
            toolbar.setSubtitle(subtitle);

            // The file name is appended with no separator added, so the map directory path has to
            // end with one.
            pm10Path = WeatherIcons.getMapDirPath(this) + "pm10.gif";
            String pm25Path = WeatherIcons.getMapDirPath(this) + "pm25.gif";

            // A missing file hides its view with GONE instead of leaving an empty WebView; each
            // map is checked on its own, so one can show without the other.
            if (FileUtil.fileExists(pm10Path)) {
                pm10View.loadUrl("file://" + pm10Path);
                pm10View.setVisibility(View.VISIBLE);
            } else {
                pm10View.setVisibility(View.GONE);
            }

            if (FileUtil.fileExists(pm25Path)) {
                pm25View.loadUrl("file://" + pm25Path);
                pm25View.setVisibility(View.VISIBLE);
            } else {
                pm25View.setVisibility(View.GONE);
            }
        }

        updateDateText();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The filter object is reused on every resume.
        if (intentFilter == null)
            intentFilter = new IntentFilter("org.brivelor.app.weather.DOWNLOAD_AIR_INFO_MAP");

        // Paired with the unregister in onPause, so the receiver acts only while the activity is
        // in the foreground and each register has exactly one matching unregister.
        registerReceiver(downloadReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(downloadReceiver);
        super.onPause();
    }

    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String action = intent.getAction();
            // A missing status defaults to 2, so an intent without it is treated as finished and
            // redraws the maps.
            int status = intent.getIntExtra("status", 2);

            // status 0: download running, 2: download finished
            if ("org.brivelor.app.weather.DOWNLOAD_AIR_INFO_MAP".equals(action)) {
                switch (status) {
                    case 0:
                        setRefreshing(true);
                        break;

                    case 2:
                        setRefreshing(false);
                        refreshMap();
                        break;

                    // Any other status only removes the progress view and leaves the maps as they
                    // are.
                    default:
                        setRefreshing(false);
                        break;
                }
            }
        }
    };

    private void updateDateText() {
        // The format string takes two arguments: today's label first, then the next evening label.
        String label = String.format(getString(R.string.air_map_model),
                WeatherUtils.todayDateLabel(),
                WeatherUtils.nextEveningLabel());

        dateView.setText(NumberParser.highlight(label));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the code sent by requestDownload is handled here. An empty grantResults, which the
        // platform delivers when the request is interrupted, counts as a denial.
        if (requestCode == 1234) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestDownload();

            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    // Permission can no longer be requested: offer to open the app settings.
                    MessageDialogFragment dialog = MessageDialogFragment.newInstance(getString(R.string.title_permission_alarm), getString(R.string.message_intro_storage));
                    dialog.setOnOkListener(new MessageDialogFragment.OnOkListener() {
                        @Override
                        public void onOk() {
                            PermissionUtils.openAppSettings(AirMapActivity.this, getPackageName());
                        }
                    });
                    dialog.show(getSupportFragmentManager(), "storage_permission_dialog");

                } else {

                    // Explain why storage access is needed.
                    MessageDialogFragment dialog = MessageDialogFragment.newInstance(R.string.title_permission_alarm, R.string.message_intro_storage);
                    // This dialog has no OK listener, so closing it does nothing more; the next
                    // tap on refresh asks for permission again.
                    dialog.show(getSupportFragmentManager(), "storage_permission_dialog");
                }
            }
        }
    }
}
