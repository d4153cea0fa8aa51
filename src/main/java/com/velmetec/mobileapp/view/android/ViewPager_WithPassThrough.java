package com.velmetec.mobileapp.view.android;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager laid over another view (the dashboard grid) whose pages are empty. Horizontal swipes
 * turn the pages; every touch is also handed to the pass-through view behind, so taps, long presses
 * and scrolls reach it. Once the pager starts dragging, the view behind gets a cancel and hears
 * nothing more of that gesture.
 */
public class ViewPager_WithPassThrough extends ViewPager {
    private View _passthroughView;
    private boolean _isPassthroughCancelled;

    public ViewPager_WithPassThrough(Context context) {
        super(context);
        init();
    }

    public ViewPager_WithPassThrough(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING) cancelPassthrough();
            }
        });
    }

    public void setPassthroughView(View view) {
        _passthroughView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) _isPassthroughCancelled = false;
        if (_passthroughView != null && !_isPassthroughCancelled) {
            dispatchToPassthrough(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    private void cancelPassthrough() {
        if (_passthroughView == null || _isPassthroughCancelled) return;
        _isPassthroughCancelled = true;
        long now = android.os.SystemClock.uptimeMillis();
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
        _passthroughView.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    /**
     * Moves the event from this pager's coordinates into the pass-through view's.
     */
    private void dispatchToPassthrough(MotionEvent ev) {
        int[] pagerLocation = new int[2];
        int[] behindLocation = new int[2];
        getLocationOnScreen(pagerLocation);
        _passthroughView.getLocationOnScreen(behindLocation);

        MotionEvent copy = MotionEvent.obtain(ev);
        copy.offsetLocation(pagerLocation[0] - behindLocation[0], pagerLocation[1] - behindLocation[1]);
        _passthroughView.dispatchTouchEvent(copy);
        copy.recycle();
    }
}
