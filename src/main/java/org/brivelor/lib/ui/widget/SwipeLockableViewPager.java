/*
 * A view pager whose swiping can be switched off, starting locked. While locked it neither handles
 * nor intercepts touches, which leaves them to its children.
 */
package org.brivelor.lib.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeLockableViewPager extends ViewPager {

    private boolean swipeEnabled = false;

    public SwipeLockableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnable(boolean enable) {
        swipeEnabled = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit skips the pager's own touch handling entirely while swiping is locked.
        return this.swipeEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return this.swipeEnabled && super.onInterceptTouchEvent(event);
    }
}
