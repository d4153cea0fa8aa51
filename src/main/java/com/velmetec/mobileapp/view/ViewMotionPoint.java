/*
 * A draggable handle for one corner of a motion region; constructing it inflates its layout and
 * adds it to the given region view. Its touch listener moves the view by the finger's movement,
 * clamped so that its center stays inside the region. Down, move and up are reported to a single
 * ViewThumbListener, which does nothing until addViewThumbListener replaces it. enable and disable
 * switch the handle between VISIBLE and GONE.
 */
package com.velmetec.mobileapp.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.velmetec.mobileapp.R;

public class ViewMotionPoint extends LinearLayout {
    protected final String TAG = this.getClass().getSimpleName();
    Context context;
    float mTouchSlop;
    ViewMotionRegion viewMotionRegion;

    ViewMotionPoint.ViewThumbListener viewThumbListener;

    public interface ViewThumbListener {
        void onTouchUp();

        void onTouchMove();

        void onTouchDown();
    }

    private class TouchListener implements OnTouchListener {
        private float aLastTouchX;
        private float aLastTouchY;
        private float aPosX;
        private float aPosY;
        private LinearLayout frame = null;

        public TouchListener(LinearLayout frame) {
            this.frame = frame;
        }

        /**
         * Drags the point, keeping it within the bounds of the motion region
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            final float x = event.getX();
            final float y = event.getY();

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    aLastTouchX = x;
                    aLastTouchY = y;

                    // The cached position is read from the view only when it is 0. reset on
                    // ACTION_UP zeroes it, so each new drag starts from wherever the view
                    // currently is.
                    if (aPosX == 0) aPosX = frame.getX();
                    if (aPosY == 0) aPosY = frame.getY();

                    viewThumbListener.onTouchDown();
                    break;

                case MotionEvent.ACTION_UP:
                    reset();
                    viewThumbListener.onTouchUp();
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Touch coordinates are relative to this view, which moves with the finger, so
                    // the offset from the ACTION_DOWN point is the movement since the view was
                    // last placed. That is why aLastTouchX and aLastTouchY stay fixed for the
                    // whole drag.
                    float dx = x - aLastTouchX;
                    float dy = y - aLastTouchY;

                    // Movements of 10 px or less on both axes are ignored and send no onTouchMove.
                    if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
                        // Half sizes let the center reach each edge: in a 600 px wide region, a 40
                        // px wide point can sit at x from -20 to 580, so its center ranges from 0
                        // to 600.
                        float w = getWidth() / 2f;
                        float h = getHeight() / 2f;

                        // Each axis is clamped separately. Outside the range the view and
                        // aPosX/aPosY stay put, so it resumes moving once the finger comes back in
                        // range.
                        if (aPosX + dx >= -w && aPosX + dx <= viewMotionRegion.getWidth() - w) {
                            aPosX += dx;
                            frame.setX(aPosX);
                        }

                        if (aPosY + dy >= -h && aPosY + dy <= viewMotionRegion.getHeight() - h) {
                            aPosY += dy;
                            frame.setY(aPosY);
                        }

                        viewThumbListener.onTouchMove();
                    }

                    break;
            }

            return true;
        }

        private void reset() {
            aPosX = 0;
            aPosY = 0;
            aLastTouchX = 0;
            aLastTouchY = 0;
        }
    }
    ViewThumbListener viewThumbListenerDummy = new ViewThumbListener(){
        @Override
        public void onTouchUp() {}

        @Override
        public void onTouchMove() {}

        @Override
        public void onTouchDown() {}
    };

    public ViewMotionPoint(Context context, ViewMotionRegion viewMotionRegion) {
        super(context);
        mTouchSlop = 10;
        this.context = context;
        this.viewMotionRegion = viewMotionRegion;

        viewThumbListener = viewThumbListenerDummy;

        View.inflate(getContext(), R.layout.view_motionpoint, this);
        setOnTouchListener(new ViewMotionPoint.TouchListener(this));

        // Defaults
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The layout params are set before this call, so the region receives the view at
        // wrap-content size.
        viewMotionRegion.addView(this);


    }

    public float getXCenter(){
        // Integer division rounds half the width down, so a 41 px wide view reports its center 20
        // px from its left edge.
        return this.getX() + this.getWidth()/2;
    }

    public float getYCenter(){
        return this.getY() + this.getHeight()/2;
    }

    public void addViewThumbListener(ViewMotionPoint.ViewThumbListener viewThumbListener) {
        // Replaces rather than adds: only the last listener set receives events.
        this.viewThumbListener = viewThumbListener;
    }

    public void enable(){
        setVisibility(View.VISIBLE);
    }

    public void disable(){
        setVisibility(View.GONE);
    }
}
