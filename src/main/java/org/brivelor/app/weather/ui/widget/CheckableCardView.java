/*
 * A card that acts as a Checkable item. When it contains a child radio button with id radio, it
 * passes its checked state to that child and reads the state back from it; without one it keeps
 * its own flag.
 */
package org.brivelor.app.weather.ui.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RadioButton;

import org.brivelor.weather.R;

public class CheckableCardView extends CardView implements Checkable {
    private boolean checked;
    private int checkedColor = Color.TRANSPARENT;

    public CheckableCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setChecked(boolean checked) {
        this.checked = checked;

        // The child is looked up on every call rather than held in a field, so a radio added after
        // construction is still found.
        RadioButton view = (RadioButton)findViewById(R.id.radio);
        if (view != null) {
            view.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        Checkable view = (Checkable)findViewById(R.id.radio);
        if (view != null) {
            return view.isChecked();
        }
        else {
            return this.checked;
        }
    }

    @Override
    public void toggle() {
        Checkable view = (Checkable)findViewById(R.id.radio);
        if (view != null) {
            view.setChecked(!view.isChecked());
        }

        // With a radio present it has just been flipped, so this re-applies its new state and
        // copies it into the flag; without one the flag itself is flipped.
        setChecked(view != null ? view.isChecked() : !checked);
    }

    public void setCheckedColor(int checkedColor) {
        this.checkedColor = checkedColor;
    }
}
