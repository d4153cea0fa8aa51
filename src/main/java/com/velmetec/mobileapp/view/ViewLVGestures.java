/*
 * Turns raw touches on this layout into gesture callbacks. onTouchEvent hands every event first to
 * trackTwoFingerTap, which follows a second finger's down and up with its own fields, then to a
 * GestureDetector that reports confirmed taps, double taps and flings. All callbacks go to the one
 * listener set by setLVGesturesListener; with none set, gestures are recognised but dropped.
 */
package com.velmetec.mobileapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A transparent overlay that turns touches into PTZ gestures: tap (with its position in this
 * view), double tap, two-finger tap and swipes (flings) in four directions. Swipe directions name
 * the way the finger moves: a finger moving up is onSwipeUp.
 */
public class ViewLVGestures extends FrameLayout {

    public interface ViewLVGesturesListener {
        void onTap(float x, float y);
        void onDoubleTap();
        void onTwoFingerTap();
        void onSwipeUp();
        void onSwipeDown();
        void onSwipeLeft();
        void onSwipeRight();
    }

    /**
     * May be null; every callback checks before calling it.
     */
    private ViewLVGesturesListener _listener;
    private GestureDetector _gestureDetector;

    // two-finger tap tracking
    private boolean _isTwoFingerTapPossible;
    /**
     * Time and first-finger position taken when the second finger comes down, compared on move and
     * on lift.
     */
    private long _twoFingerDownTime;
    private float _twoFingerStartX, _twoFingerStartY;
    /**
     * Device-scaled touch slop in pixels, also the base of the fling minimum.
     */
    private int _touchSlop;

    public ViewLVGestures(Context context) {
        super(context);
        initView(context);
    }

    public ViewLVGestures(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewLVGestures(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A swipe must cover four slops, e.g. 96 px for a slop of 24 px, however fast it is.
        final int minFlingDistance = _touchSlop * 4;

        _gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once the double-tap timeout passes with no second tap, so a double
                // tap does not also report onTap; x and y are in this view's coordinates.
                if (_listener != null) _listener.onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (_listener != null) _listener.onDoubleTap();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector did not see the down event; such a fling is
                // ignored.
                if (_listener == null || e1 == null) return false;
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.max(Math.abs(dx), Math.abs(dy)) < minFlingDistance) return false;

                // The larger movement decides the direction.
                if (Math.abs(dx) > Math.abs(dy)) {
                    // Ties go vertical: dx 100, dy 100 gives a down swipe; dx -150, dy 40 gives
                    // left.
                    if (dx > 0) _listener.onSwipeRight();
                    else _listener.onSwipeLeft();
                } else {
                    // Screen y grows downward, so a positive dy is a finger moving down.
                    if (dy > 0) _listener.onSwipeDown();
                    else _listener.onSwipeUp();
                }
                return true;
            }
        });
    }

    public void setLVGesturesListener(ViewLVGesturesListener listener) {
        _listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        trackTwoFingerTap(event);
        _gestureDetector.onTouchEvent(event);
        // Returning true claims the whole touch stream, so this view keeps getting the moves and
        // lifts both trackers need.
        return true;
    }

    /**
     * A two-finger tap is a second finger that comes down and lifts again within the double-tap
     * timeout, with neither finger moving past the touch slop.
     */
    private void trackTwoFingerTap(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                _isTwoFingerTapPossible = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only a second finger starts a candidate; a third one cancels it, since the count
                // is then 3.
                _isTwoFingerTapPossible = event.getPointerCount() == 2;
                _twoFingerDownTime = event.getEventTime();
                _twoFingerStartX = event.getX(0);
                _twoFingerStartY = event.getY(0);
                break;
            case MotionEvent.ACTION_MOVE:
                if (_isTwoFingerTapPossible
                        && (Math.abs(event.getX(0) - _twoFingerStartX) > _touchSlop
                        || Math.abs(event.getY(0) - _twoFingerStartY) > _touchSlop)) {
                    // Moving past the slop makes the touch a drag rather than a tap.
                    _isTwoFingerTapPossible = false;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (_isTwoFingerTapPossible) {
                    _isTwoFingerTapPossible = false;
                    // With a 300 ms double-tap timeout, a lift after 250 ms counts and one after
                    // 400 ms does not; the flag is already cleared, so one touch reports at most
                    // once.
                    if (event.getEventTime() - _twoFingerDownTime <= ViewConfiguration.getDoubleTapTimeout()
                            && _listener != null) {
                        _listener.onTwoFingerTap();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never reports a two-finger tap.
                _isTwoFingerTapPossible = false;
                break;
        }
    }
}
