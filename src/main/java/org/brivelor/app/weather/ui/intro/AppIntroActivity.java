/*
 * Runs a one-time setup flow as a pager of slide fragments that the user cannot swipe. Each slide
 * advances the pager by calling onPassed once its action is done. initSlides adds the data-copy
 * and Play services slides only when those checks fail, then always adds the location, storage and
 * analytics slides, in that order. The last slide is flagged completed. Passing it writes a done
 * flag to a private preference file and opens MainActivity. isIntroNeeded and markIntroDone read
 * and write that same flag.
 */
package org.brivelor.app.weather.ui.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.app.weather.cache.DbInitializer;
import org.brivelor.app.weather.ui.MainActivity;
import org.brivelor.lib.ui.widget.SwipeLockableViewPager;
import org.brivelor.weather.R;

public class AppIntroActivity extends AppCompatActivity implements BaseSlideFragment.OnPassedListener {

    /**
     * Controls only stack-trace printing in the pager adapter.
     */
    private boolean debug = false;

    private SwipeLockableViewPager pager;
    /**
     * Filled once by initSlides and read by position in the adapter, so list order is page order.
     */
    private ArrayList<BaseSlideFragment> slides = new ArrayList<>();

    public static void start(Context context, int type) {
        Intent intent = new Intent(context, AppIntroActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated activity finishes instead of rebuilding, since the slides list exists only
        // in memory.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_app_intro);

        pager = (SwipeLockableViewPager) findViewById(R.id.pager);
        // With swiping locked, onPassed is the only way forward, so no slide can be skipped before
        // its action runs.
        pager.setSwipeEnable(false);

        initSlides();
    }

    void initSlides() {

        // All three checks must hold. The && chain stops at the first false, so the database
        // checks run only when the preference says the data was initialized.
        boolean dataValid = AppPrefs.isDbInitialized(this)
                && DbInitializer.isWeatherDbValid(this)
                && DbInitializer.isAirDbValid(this);

        if (!dataValid) {
            BaseSlideFragment slide = BaseSlideFragment.newInstance(
                    BaseSlideFragment.SlideType.DATA,
                    getString(R.string.title_intro_data),
                    getString(R.string.message_intro_data),
                    null,
                    R.drawable.ic_content_copy_black_48dp,
                    ResourcesCompat.getColor(getResources(), R.color.light_blue_300, null)
            );
            slides.add(slide);
        }

        // Any code other than SUCCESS adds the slide, including codes the user can resolve.
        int availabilityCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if (availabilityCode != ConnectionResult.SUCCESS) {
            BaseSlideFragment slide = BaseSlideFragment.newInstance(
                    BaseSlideFragment.SlideType.PLAY_SERVICE,
                    getString(R.string.title_intro_play_service),
                    getString(R.string.message_intro_play_service),
                    null,
                    R.drawable.ic_google_play_service_48dp,
                    ResourcesCompat.getColor(getResources(), R.color.light_blue_400, null)
            );
            slides.add(slide);
        }

        BaseSlideFragment slide = BaseSlideFragment.newInstance(
                BaseSlideFragment.SlideType.LOCATION,
                getString(R.string.title_intro_location),
                getString(R.string.message_intro_location),
                getString(R.string.permission_optional),
                R.drawable.ic_location_on_black_48dp,
                ResourcesCompat.getColor(getResources(), R.color.light_blue_500, null)
        );
        slides.add(slide);

        slide = BaseSlideFragment.newInstance(
                BaseSlideFragment.SlideType.STORAGE,
                getString(R.string.title_intro_storage),
                getString(R.string.message_intro_storage),
                getString(R.string.permission_required),
                R.drawable.ic_sd_storage_black_48dp,
                ResourcesCompat.getColor(getResources(), R.color.light_blue_600, null)
        );
        slides.add(slide);

        slide = BaseSlideFragment.newInstance(
                BaseSlideFragment.SlideType.ANALYTICS,
                getString(R.string.title_intro_analytics),
                getString(R.string.summary_analytics),
                null,
                R.drawable.ic_error_outline_black_48dp,
                ResourcesCompat.getColor(getResources(), R.color.light_blue_700, null)
        );
        // Makes this the final slide, so its onPassed call carries completed = true.
        slide.setCompleted(true);
        slides.add(slide);

        IntroPagerAdapter pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
    }

    @Override
    public void onPassed(boolean completed) {
        // Advances on every pass, including the final one; ViewPager keeps the index within the
        // page count.
        pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        if (completed) finishIntro();
    }

    protected void finishIntro() {
        // The flag is written before leaving, so isIntroNeeded returns false on the next check.
        markIntroDone(this);
        finish();
        MainActivity.start(this);
    }

    @Override
    public void onBackPressed() {
        // Leaving with back does not call markIntroDone, so isIntroNeeded stays true.
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 1 are consumed without forwarding
        if (requestCode != 1) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static boolean isIntroNeeded(Context context) {
        // Defaults to false when the flag has never been written, so a fresh install needs the
        // intro.
        return !context.getSharedPreferences("app_intro", MODE_PRIVATE).getBoolean("user_done", false);
    }

    public static void markIntroDone(Context context) {
        // apply writes to disk in the background, but later reads through the same preferences see
        // true at once.
        context.getSharedPreferences("app_intro", MODE_PRIVATE).edit().putBoolean("user_done", true).apply();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Serves fragments from the slides list. FragmentPagerAdapter calls getItem only when its
     * manager holds no fragment for that position.
     */
    private class IntroPagerAdapter extends FragmentPagerAdapter {

        IntroPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            // An out-of-range position finishes the activity and returns null instead of throwing.
            try {
                return slides.get(position);
            } catch (Exception e) {
                if (debug) e.printStackTrace();
                finish();
            }
            return null;
        }

        @Override
        public int getCount() {
            return slides.size();
        }
    }
}
