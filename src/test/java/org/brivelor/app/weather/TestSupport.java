package org.brivelor.app.weather;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.JobIntentService;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brivelor.app.weather.cache.DbInitializer;
import org.brivelor.app.weather.data.DbPaths;
import org.brivelor.app.weather.data.weather.local.Favorite;
import org.brivelor.lib.ui.ReflectivePreferenceFragment;
import org.brivelor.weather.R;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/** Setup shared by the tests: static state of the app kept across tests, and the replacement server. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Keeps the intents that JobIntentService.enqueueWork hands to the job scheduler. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class QueueRecorder extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        public static final List<Intent> queued = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            queued.add(work.getIntent());
            return super.enqueue(job, work);
        }
    }

    /** DbPaths keeps the first paths of the process, and each test has its own data folder. */
    public static void resetDbPaths() throws Exception {
        for (String name : new String[] {"weatherDbPath", "airDbPath"}) {
            Field field = DbPaths.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** A tap on the preference's row in the list of the settings fragment shown in content_frame. */
    public static void clickPreference(FragmentActivity activity, String key) {
        ReflectivePreferenceFragment fragment =
                (ReflectivePreferenceFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        ListView list = fragment.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Copies the prebuilt databases into this test's data folder. */
    public static void copyDatabases(Context context) throws Exception {
        resetDbPaths();
        DbInitializer.copyDatabases(context);
    }

    /** A favourite in Seoul's Jongno-gu, in the given district and grid cell; not yet stored. */
    public static Favorite seoulFavorite(String dist, String x, String y) {
        Favorite favorite = new Favorite();
        favorite.locProv = "서울특별시";
        favorite.locCity = "종로구";
        favorite.locDist = dist;
        favorite.xPos = x;
        favorite.yPos = y;
        return favorite;
    }

    /** JobIntentService keeps the first test's JobScheduler for each service. */
    public static void clearJobEnqueuers() throws Exception {
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    /**
     * Starts stubs/server/WeatherServer.java on a free port and points the JVM's http proxy at it.
     * Its output is dropped: printed to this JVM's console it would corrupt Surefire's channel.
     */
    public static Process startWeatherServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/WeatherServer.java", String.valueOf(port))
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        for (int i = 0; ; i++) {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (i == 300 || !server.isAlive()) throw new IllegalStateException("WeatherServer did not start", e);
                Thread.sleep(100);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        return server;
    }

    public static void stopWeatherServer(Process server) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (server != null) server.destroy();
    }
}
