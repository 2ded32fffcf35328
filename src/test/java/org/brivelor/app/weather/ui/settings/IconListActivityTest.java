/*
 * Robolectric tests of IconListActivity, the screen that lists icon skins for the widget settings.
 * Setup resets the queued-work records, reports external storage as mounted, copies the databases
 * and adds a "simple" skin row. Each test opens the screen through IconListActivity.launch, polls
 * until the list's loader has filled the row, taps it and picks an item in the dialog. Work the
 * screen queued for IconDownloadService is then run by hand with runIconJob, and the test checks
 * the database, the skin folder and the widget icon preference.
 */
package org.brivelor.app.weather.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.brivelor.app.weather.TestSupport;
import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.WeatherIcons;
import org.brivelor.app.weather.data.WeatherDataAccess;
import org.brivelor.app.weather.data.weather.db.WeatherProvider;
import org.brivelor.app.weather.service.IconDownloadService;
import org.brivelor.weather.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.QueueRecorder.class)
public class IconListActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearJobEnqueuers();
        // queued is a static list, so it is emptied before each test; otherwise runIconJob could
        // pick up an intent left by an earlier test.
        TestSupport.QueueRecorder.queued.clear();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        TestSupport.copyDatabases(app);
        // the "simple" skin as the skin list download leaves it
        ContentValues skin = new ContentValues();
        skin.put("name", "simple");
        skin.put("author", "someone");
        skin.put("downloaded", 4);
        app.getContentResolver().insert(WeatherProvider.ICON_URI, skin);
    }

    /** The widget settings' icon list, opened as WidgetSettingsFragment opens it. */
    private static IconListActivity open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        IconListActivity.launch(host, 1);
        // launch only starts an intent from the host. The activity is built from that captured
        // intent, so it gets whatever extras launch put on it.
        return Robolectric.buildActivity(IconListActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** The skin's row position once the shown list's loader has filled it. */
    private static int row(IconListActivity activity, String name) throws InterruptedException {
        // Loading happens off the main thread, so this polls up to 500 times with a 10 ms sleep,
        // about five seconds. Each round idles the main looper to deliver the loader's result. The
        // adapter may still be null on early rounds, and an AssertionError ends the wait.
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            ListAdapter adapter = ((ListView) activity.findViewById(R.id.listview)).getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                Cursor row = (Cursor) adapter.getItem(i);
                if (name.equals(row.getString(row.getColumnIndex("name")))) return i;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no row " + name);
    }

    private static void tapRow(IconListActivity activity, String name) throws InterruptedException {
        int i = row(activity, name);
        ListView list = (ListView) activity.findViewById(R.id.listview);
        // A fresh row view plus the adapter's position and id give the click listener the same
        // arguments as a real tap.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void chooseInDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, which, which);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the last job the app queued for IconDownloadService. */
    private static void runIconJob() throws Exception {
        Intent work = null;
        for (Intent intent : TestSupport.QueueRecorder.queued) {
            // The loop does not stop at a match, so the last queued IconDownloadService intent
            // wins. If there is none, work stays null.
            if (IconDownloadService.class.getName().equals(intent.getComponent().getClassName())) work = intent;
        }
        // onHandleWork is protected and this test is outside the service package
        Method handle = IconDownloadService.class.getDeclaredMethod("onHandleWork", Intent.class);
        handle.setAccessible(true);
        // The service is created and its work handled synchronously on the test thread, with no
        // job scheduler involved.
        handle.invoke(Robolectric.buildService(IconDownloadService.class, work).create().get(), work);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void storeSimpleSkin() {
        WeatherDataAccess.markIconDownloaded(app.getContentResolver(), "simple");
    }

    @Test
    public void skinChosenFromTheDownloadListIsDownloaded() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (String icon : app.getResources().getStringArray(R.array.icon_list)) {
                out.putNextEntry(new ZipEntry("simple/" + icon));
                // The zip has one entry per name in R.array.icon_list under "simple/", each
                // holding three arbitrary bytes.
                out.write(new byte[] {1, 2, 3});
            }
        }
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip.toByteArray())));
        server.start();
        System.setProperty("http.proxyHost", server.getHostName());
        // The app's HTTP client is sent to the mock server as a proxy, so the recorded request
        // line carries the full URL. The finally block clears both properties so that later tests
        // are not proxied.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        try {
            IconListActivity activity = open();
            activity.findViewById(R.id.title_main).performClick();
            // storeSimpleSkin is not called here, so the skin is not yet marked downloaded when
            // its row is tapped.
            tapRow(activity, "simple");
            chooseInDialog(0);
            // The server request asserted below is expected from this job, which the dialog choice
            // queued.
            runIconJob();

            // takeRequest waits up to five seconds and gives null if nothing arrived, which fails
            // the test.
            assertEquals("GET http://icons.example/weather/archives/simple.zip HTTP/1.1", server.takeRequest(5, TimeUnit.SECONDS).getRequestLine());
            assertTrue(WeatherIcons.hasIconSet(app, "simple"));
            assertTrue(WeatherDataAccess.isIconDownloaded(app.getContentResolver(), "simple"));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.shutdown();
        }
    }

    /** Real decoding, as on a device: the set's picture is read from its file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void storedSkinIsApplied() throws Exception {
        storeSimpleSkin();
        File folder = new File(WeatherIcons.getDataPath(app, "simple"));
        folder.mkdirs();
        // A 48 by 48 transparent PNG is written with the JVM's ImageIO before the screen opens, so
        // the file is already in the skin's folder when the list loads.
        ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB), "png", new File(folder, "sunny.png"));
        IconListActivity activity = open();
        tapRow(activity, "simple");
        // For a stored skin, item 0 applies it: the asserts expect the preference set, the
        // activity finishing and RESULT_OK.
        chooseInDialog(0);

        assertEquals("simple", AppPrefs.getStringPreference(app, "icon_style_widget"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the list draws the set's own picture, read from its folder
        ListView list = (ListView) activity.findViewById(R.id.listview);
        ImageView icon = (ImageView) list.getAdapter().getView(row(activity, "simple"), null, list).findViewById(R.id.icon);
        // Under the native graphics mode this decode is real, so a width of 48 shows that the
        // bitmap came from sunny.png in the folder.
        assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void storedSkinInUseIsDeletedAfterSwitchingToTheWhiteSet() throws Exception {
        storeSimpleSkin();
        // This skin is the one in use, so deleting it must move the preference to another set.
        AppPrefs.setStringPreference(app, "icon_style_widget", "simple");
        File folder = new File(WeatherIcons.getDataPath(app, "simple"));
        folder.mkdirs();
        IconListActivity activity = open();
        tapRow(activity, "simple");
        // a skin with no homepage offers apply and delete
        chooseInDialog(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The folder and the database flag are expected to be gone only after the queued service
        // job has run.
        runIconJob();

        assertFalse(WeatherDataAccess.isIconDownloaded(app.getContentResolver(), "simple"));
        assertFalse(folder.exists());
        assertEquals("기본 아이콘(흰색)", AppPrefs.getStringPreference(app, "icon_style_widget"));
    }
}
