/*
 * Lays out its children in a frame and measures with the width spec in both directions, so its
 * height follows its width.
 */
package org.brivelor.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareCardView extends FrameLayout {

    public static final String TAG = "SquareCardView";

    public SquareCardView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    // Measures with the width spec for both dimensions so the view stays square
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);

        widthMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth, widthMode);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredWidth * 3/ 4, heightMode);

        // Passing the width spec twice makes a view measured 400 pixels wide also 400 pixels tall,
        // whatever height the parent offered.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
