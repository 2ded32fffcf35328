/*
 * Base for the intro slides. The factory picks a concrete subclass from a SlideType and stores the
 * display data in the arguments. bindViews shows that data and routes taps on the check view to
 * the subclass's onAction. setPassed then reports to the host activity. The host must implement
 * OnPassedListener, because onAttach casts the context to it. The host sets the completed flag
 * before showing the slide, and the flag is sent along with the passed notification.
 */
package org.brivelor.app.weather.ui.intro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.brivelor.weather.R;

public abstract class BaseSlideFragment extends Fragment {

    /**
     * Set in onAttach from the host context; it stays null before the fragment is attached.
     */
    private OnPassedListener listener;

    enum SlideType {
        PLAY_SERVICE,                DATA,                LOCATION,                STORAGE,                ANALYTICS            }
    /**
     * Controls logging here and in the subclasses.
     */
    boolean debug = false;

    protected View mainView;
    protected TextView titleView;
    protected TextView messageView;
    protected TextView permissionView;
    protected ImageView imageView;
    protected View checkView;

    /**
     * A plain field, not stored in the arguments, so it holds only for the instance the host
     * configured.
     */
    protected boolean completed = false;
    /**
     * The last value given to setPassed.
     */
    boolean passed = false;

    public BaseSlideFragment() {}

    /**
     * Each SlideType maps to exactly one subclass. permission may be null, which hides the
     * permission label. bgColor is a resolved color int, not a resource id.
     */
    public static BaseSlideFragment newInstance(
            SlideType type, String title, String msg, String permission, int imageId, int bgColor) {

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", msg);
        args.putInt("image", imageId);
        args.putInt("bg_color", bgColor);
        args.putString("permission", permission);

        BaseSlideFragment fragment = null;
        switch (type) {
            case DATA : fragment = new DataCheckSlideFragment(); break;
            case LOCATION : fragment = new LocationSlideFragment(); break;
            case PLAY_SERVICE : fragment = new PlayServiceSlideFragment(); break;
            case STORAGE : fragment = new StorageSlideFragment(); break;
            case ANALYTICS : fragment = new AnalyticsSlideFragment(); break;
        }

        // Every enum value has a case, so fragment is not null here.
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public abstract void onAction();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Default layout; subclasses that inflate their own layout call bindViews themselves.
        View v = inflater.inflate(R.layout.fragment_action_slide, container, false);

        bindViews(v);
        return v;
    }

    protected void bindViews(View v) {

        mainView = v.findViewById(R.id.main);

        checkView = v.findViewById(R.id.check);
        // The check view is used without a null check, so every layout bound here must contain it;
        // a tap runs the subclass action.
        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });

        titleView = (TextView) v.findViewById(R.id.title);
        imageView = (ImageView) v.findViewById(R.id.image);
        messageView = (TextView) v.findViewById(R.id.message);
        permissionView = (TextView) v.findViewById(R.id.permission);

        Bundle args = getArguments();
        // The other views are optional: a missing id is skipped.
        if (args != null) {
            if (titleView != null) titleView.setText(args.getString("title"));
            if (messageView != null) messageView.setText(args.getString("message"));
            // Falls back to air_status_0 only when the image key is absent, but newInstance always
            // writes that key.
            if (imageView != null) imageView.setImageResource(args.getInt("image", R.drawable.air_status_0));
            if (permissionView != null) {
                String permission = args.getString("permission");
                // Uses INVISIBLE rather than GONE, so the label keeps its space and the layout
                // stays the same between slides.
                if (TextUtils.isEmpty(permission)) permissionView.setVisibility(View.INVISIBLE);
                else {
                    permissionView.setVisibility(View.VISIBLE);
                    permissionView.setText(permission);
                }
            }
            // A missing color key gives 0, which is a fully transparent background.
            if (mainView != null) mainView.setBackgroundColor(args.getInt("bg_color", 0));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host context does not implement OnPassedListener.
        listener = (OnPassedListener) context;

        if (debug) Log.e("[ ActionSlide ]", "ActionSlide onAttach : " + (listener != null));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setPassed(boolean passed) {
        this.passed = passed;

        if (debug) Log.d("[ ActionSlide ]", "setPassed : " + passed);
        // Only true notifies the host; setPassed(false) only records the value.
        if (passed && listener != null) listener.onPassed(completed);
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    interface OnPassedListener {
        void onPassed(boolean completed);
    }

}
