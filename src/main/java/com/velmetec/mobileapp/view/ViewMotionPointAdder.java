/*
 * A marker view with the same wrap-content layout, listener slot and show/hide methods as
 * ViewMotionPoint, but with no touch handling, and it does not add itself to any parent.
 * ViewCanvas keeps an invisible instance in the region view and reads its laid-out width and
 * height to turn point positions into centers.
 */
package com.velmetec.mobileapp.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.velmetec.mobileapp.R;

public class ViewMotionPointAdder extends LinearLayout {
    protected final String TAG = this.getClass().getSimpleName();
    Context context;
    float mTouchSlop;

    ViewMotionPointAdder.ViewThumbListener viewThumbListener;

    public interface ViewThumbListener {
        void onTouchUp();

        void onTouchMove();

        void onTouchDown();
    }


    ViewThumbListener viewThumbListenerDummy = new ViewThumbListener(){
        @Override
        public void onTouchUp() {}

        @Override
        public void onTouchMove() {}

        @Override
        public void onTouchDown() {}
    };

    public ViewMotionPointAdder(Context context) {
        super(context);
        mTouchSlop = 10;
        this.context = context;
        viewThumbListener = viewThumbListenerDummy;

        View.inflate(getContext(), R.layout.view_motionpointadder, this);

        // Defaults
        this.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public float getXCenter(){
        // Integer division truncates half of an odd width, as in ViewMotionPoint.
        return this.getX() + this.getWidth()/2;
    }

    public float getYCenter(){
        return this.getY() + this.getHeight()/2;
    }

    public void addViewThumbListener(ViewMotionPointAdder.ViewThumbListener viewThumbListener) {
        this.viewThumbListener = viewThumbListener;
    }

    public void enable(){
        setVisibility(View.VISIBLE);
    }

    public void disable(){
        setVisibility(View.GONE);
    }


}
