/*
 * Hosts an android.preference hierarchy inside a support-library Fragment. onCreate makes a
 * PreferenceManager through its hidden (Activity, int) constructor, and later calls reach its
 * hidden methods by reflection to inflate, set the screen and forward stop, destroy and activity
 * results. Screens come from addPreferencesFromResource and go to setPreferenceScreen. They are
 * bound to the ListView made in onCreateView, either directly in onActivityCreated or later
 * through the handler, whichever applies, and the screenSet and activityCreated flags track that
 * order. Reflection failures are swallowed and leave the manager or screen null, so the getters
 * return null rather than throwing.
 */
package org.brivelor.lib.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.brivelor.lib.compat.SdkVersion;

/**
 * Preference fragment for the support library.
 * The hidden methods of PreferenceManager are reached through reflection.
 */
public abstract class ReflectivePreferenceFragment extends Fragment {

    /**
     * Runs binding and focus work on a later turn of the looper of the thread that built the
     * fragment; onDestroyView clears its queue.
     */
    @SuppressLint("HandlerLeak")
    private final android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_BIND_PREFERENCES:
                    bindPreferences();
                    break;

                // Queued only by ensureList after listView is stored; if onDestroyView cleared the
                // list, it also removed this message.
                case MESSAGE_ON_LIST:
                    listView.focusableViewAvailable(listView);
                    break;
            }
        }
    };

    private PreferenceManager preferenceManager;
    private ListView listView;
    private boolean screenSet;
    private boolean activityCreated;

    private static final int MESSAGE_BIND_PREFERENCES = 1;
    private static final int MESSAGE_ON_LIST = 2;
    private static final int FIRST_REQUEST = 100;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Constructor<PreferenceManager> constructor =
                    PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
            constructor.setAccessible(true);
            // If the constructor is missing or throws, preferenceManager stays null.
            // addPreferencesFromResource then throws, lookups return null, and the reflective
            // lifecycle calls fail silently.
            preferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST);
        } catch (Exception e) {
            // Reflection failed; the manager stays unset.
        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Create a list view of the android specified ID.
        ListView list = new ListView(getActivity());
        list.setId(android.R.id.list);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Converts 16dp to pixels, e.g. density 2.0 gives 32 px; the cast truncates, so
            // density 1.33 gives 21.
            final int padding = (int) (16f * getResources().getDisplayMetrics().density);  // Provide 16dp padding.
            list.setPadding(padding, 0, padding, 0);
        }
        return list;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A screen set before the activity existed has not been bound yet, so it is bound here;
        // screens set later go through postBindPreferences.
        if (screenSet) {
            bindPreferences();
        }
        activityCreated = true;
        // Restores the state that onSaveInstanceState saved under the same key; this only happens
        // if a screen is already set, e.g. by addPreferencesFromResource in onCreate.
        if (savedInstanceState != null) {
            Bundle container = savedInstanceState.getBundle("android:preferences");
            if (container != null) {
                PreferenceScreen screen = getPreferenceScreen();
                if (screen != null) {
                    screen.restoreHierarchyState(container);
                }
            }
        }
    }

    @Override public void onStop() {
        super.onStop();
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityStop");
            method.setAccessible(true);
            // With a null manager, invoke throws and the catch ignores it.
            method.invoke(preferenceManager);
        } catch (Exception e) {
            // Reflection failed; ignore.
        }
    }

    @Override public void onDestroyView() {
        listView = null;
        // The null argument removes every pending message, so a queued bind or focus message
        // cannot run against the cleared list.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("dispatchActivityDestroy");
            method.setAccessible(true);
            method.invoke(preferenceManager);
        } catch (Exception e) {
            // Reflection failed; ignore.
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            Bundle container = new Bundle();
            screen.saveHierarchyState(container);
            outState.putBundle("android:preferences", container);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("Oooops......", String.format("From activity : 0x%d, %d", requestCode, resultCode));
        super.onActivityResult(requestCode, resultCode, data);

        try {
            Method method = PreferenceManager.class
                    .getDeclaredMethod("dispatchActivityResult", int.class, int.class, Intent.class);
            method.setAccessible(true);
            // Forwards every result to the manager's own dispatch, whatever the request code.
            method.invoke(preferenceManager, requestCode, resultCode, data);
        } catch (Exception e) {
            // Reflection failed; ignore.
        }
    }

    /**
     * Sets the root of the preference hierarchy.
     *
     * @param screen
     *            The root PreferenceScreen of the preference hierarchy.
     */
    public void setPreferenceScreen(PreferenceScreen screen) {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("setPreferences", PreferenceScreen.class);
            method.setAccessible(true);
            // The hidden setter returns whether the screen changed; a null or unchanged screen
            // leaves screenSet and binding as they were.
            if (((Boolean) method.invoke(preferenceManager, screen) && screen != null)) {
                screenSet = true;
                if (activityCreated) {
                    // Before onActivityCreated nothing is posted; that callback does the binding
                    // because screenSet is already true.
                    postBindPreferences();
                }
            }
        } catch (Exception e) {
            // do nothing for reflect method not found.
        }
    }

    public PreferenceScreen getPreferenceScreen() {
        try {
            Method method = PreferenceManager.class.getDeclaredMethod("getPreferenceScreen");
            method.setAccessible(true);
            // Null when the manager is null or no screen has been set.
            return (PreferenceScreen) method.invoke(preferenceManager);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Inflates the given XML resource and adds the preference hierarchy to the
     * current preference hierarchy.
     *
     * @param preferencesResId
     *            The XML resource ID to inflate.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        // Throws if called before onCreate has set the manager, or if the reflective constructor
        // failed.
        ensurePreferenceManager();
        try {
            Method method = PreferenceManager.class
                    .getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            method.setAccessible(true);
            // The current screen, possibly null, is passed as the root so the inflated items merge
            // into it; the returned root then goes through setPreferenceScreen.
            setPreferenceScreen((PreferenceScreen) method.invoke(preferenceManager, getActivity(),
                    preferencesResId, getPreferenceScreen()));
        } catch (Exception e) {
            // do nothing for reflect method not found.
        }
    }

    /**
     * Finds a {@link Preference} based on its key.
     *
     * @param key The key of the preference to retrieve.
     * @return The {@link Preference} with the key, or null.
     */
    public Preference findPreference(CharSequence key) {
        if (preferenceManager == null) {
            return null;
        }
        return preferenceManager.findPreference(key);
    }

    private void ensurePreferenceManager() {
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
    }

    private void postBindPreferences() {
        // Merges several setPreferenceScreen calls made in one looper turn into a single bind.
        if (handler.hasMessages(MESSAGE_BIND_PREFERENCES)) return;
        handler.sendEmptyMessage(MESSAGE_BIND_PREFERENCES);
    }

    private void bindPreferences() {
        final PreferenceScreen screen = getPreferenceScreen();
        if (screen != null) {
            // getListView throws IllegalStateException when the fragment's view does not exist
            // yet.
            screen.bind(getListView());
        }
    }

    /**
     * Returns the {@link ListView} used to display the preferences.
     *
     * @return The {@link ListView} used to display the preferences.
     */
    public ListView getListView() {
        ensureList();
        return listView;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void ensureList() {
        if (listView != null) {
            return;
        }
        // Finds the list on first use, so onCreateView must have run.
        View root = getView();
        if (root == null) {
            throw new IllegalStateException("Content view not yet created");
        }
        View rawListView = root.findViewById(android.R.id.list);
        if (!(rawListView instanceof ListView)) {
            throw new RuntimeException("Content has view with id attribute 'android.R.id.list' that is not a ListView class");
        }
        listView = (ListView) rawListView;
        if (listView == null) {
            throw new RuntimeException("Your content must have a ListView whose id attribute is 'android.R.id.list'");
        }
        listView.setVerticalScrollBarEnabled(false);
        listView.setScrollbarFadingEnabled(false);
        // The SdkVersion flag guards setOverScrollMode, which needs API 9.
        if (SdkVersion.isAtLeast9) {
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Focus is offered on a later looper turn, after the caller has finished binding.
        handler.sendEmptyMessage(MESSAGE_ON_LIST);
    }
}
