/*
 * Intro slide that lets the user switch analytics consent with a checkbox, and passes as soon as
 * its check view is tapped. It binds the shared slide views on its own layout.
 */
package org.brivelor.app.weather.ui.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import org.brivelor.app.weather.cache.AppPrefs;
import org.brivelor.weather.R;

public class AnalyticsSlideFragment extends BaseSlideFragment {

    public AnalyticsSlideFragment() {}

    @Override
    public void onAction() {
        // Passing has no condition here, and AppIntroActivity marks this slide completed, so a tap
        // ends the intro.
        setPassed(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_analytics, container, false);
        // bindViews sets a click listener on the check view without a null check, so
        // fragment_analytics must contain that view.
        super.bindViews(v);

        CheckBox description = (CheckBox) v.findViewById(R.id.description);
        // The box is checked before the listener is attached, so the initial state writes nothing
        // to AppPrefs and only user changes are saved.
        description.setChecked(true);
        description.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPrefs.setAnalyticsAgreed(getActivity(), isChecked);
            }
        });
        return v;
    }
}
