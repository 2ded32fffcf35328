/*
 * Presents an integer setting as a dialog whose layout of a message, a large value readout and a
 * seek bar is built in code. The constructor reads the range, default, message and suffix from the
 * android attributes. A maximum of exactly 200 switches the readout to show progress minus half
 * the maximum. Each bar movement updates the readout, persists the raw progress at once and calls
 * the change listener, so the stored value changes before any dialog button is pressed. An
 * optional confirm listener runs only when the positive button is clicked.
 */
package org.brivelor.lib.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView messageView;
    private TextView monitorBox;
    private Context context;
    private String dialogMessage;

    private int maxValue;
    private String suffix;

    private int currentValue = 0;
    private int defaultValue;
    private boolean offsetMode = false;
    private OnConfirmListener confirmListener;

    public SeekBarPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
        suffix = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
        // If these attributes are missing, the default falls back to 0 and the maximum to 100.
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 0);
        maxValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 100);

        // A range of 200 is shown centred around zero
        if (maxValue == 200) {
            offsetMode = true;
        } else {
            offsetMode = false;
        }
    }

    @Override
    protected View onCreateDialogView() {
        LinearLayout.LayoutParams params;
        LinearLayout layout = new LinearLayout(this.context);
        float scaledDensity;

        layout.setOrientation(LinearLayout.VERTICAL);

        scaledDensity = this.context.getResources().getDisplayMetrics().scaledDensity;
        // Padding is 8 scaled pixels on each side, so a scaledDensity of 2 gives 16 pixels.
        layout.setPadding(((int) (8 * scaledDensity)), ((int) (8 * scaledDensity)), ((int) (8 * scaledDensity)), ((int) (8 * scaledDensity)));

        // Message
        this.messageView = new TextView(this.context);
        if (this.dialogMessage != null) {
            this.messageView.setText(this.dialogMessage);
        }
        layout.addView(this.messageView);

        // Value
        this.monitorBox = new TextView(this.context);
        this.monitorBox.setGravity(Gravity.CENTER_HORIZONTAL);
        this.monitorBox.setTextSize(24);
        this.monitorBox.setTextColor(0xFF33b5e5);
        this.monitorBox.setPadding(((int) (8 * scaledDensity)), ((int) (8 * scaledDensity)), ((int) (8 * scaledDensity)), ((int) (8 * scaledDensity)));

        if (this.offsetMode == true) {
            // Integer division halves the maximum, so with a maximum of 200 a stored 150 reads as
            // 50 and a stored 0 reads as -100.
            this.monitorBox.setText(currentValue - (this.maxValue / 2) + "");
        } else {
            this.monitorBox.setText(currentValue + "");
        }

        params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layout.addView(monitorBox, params);

        this.seekBar = new SeekBar(this.context);
        this.seekBar.setOnSeekBarChangeListener(this);
        layout.addView(seekBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The persisted value replaces currentValue here, falling back to the attribute default
        // when nothing is stored.
        if (shouldPersist()) {
            currentValue = getPersistedInt(defaultValue);
        }

        // The maximum is set before the progress because a new SeekBar has a maximum of 100, and
        // setting 150 first would clamp it to 100.
        seekBar.setMax(this.maxValue);
        seekBar.setProgress(currentValue);
        return layout;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Reapplies the range and the value each time the dialog view is bound.
        seekBar.setMax(this.maxValue);
        seekBar.setProgress(currentValue);
    }

    @Override
    protected void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);

        // When restoring, a preference that does not persist starts at 0 rather than at the
        // attribute default.
        if (restore) {
            currentValue = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
        }
        else {
            // The default passed in is cast directly, so it must be an Integer.
            currentValue = (Integer) defaultValue;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        String text;

        if (this.offsetMode == true) {
            // Only the readout is shifted, while the persisted value and the listener get the raw
            // progress from 0 to the maximum.
            text = String.format("%d", value - (this.maxValue / 2));
        } else {
            text = String.valueOf(value);
        }

        this.monitorBox.setText(this.suffix == null ? text : text.concat(this.suffix));

        if (shouldPersist()) {
            persistInt(value);
        }

        // This runs on every progress change, including ones made by setProgress, not only when
        // the touch is released.
        callChangeListener(value);
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * The base handling runs first, then confirmListener is called only for the positive button
     * and only when one is set.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        if(this.confirmListener == null) return;
        if(which == DialogInterface.BUTTON_POSITIVE)
            confirmListener.onConfirm();
    }
}
