package com.velmetec.mobileapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.velmetec.mobileapp.R;

/**
 * A switch placed in a TwoWayView would use up the swipe gesture.
 * This class solves that issue by intercepting touches before they reach the children of this component.
 * Clicks on the container are forwarded to the listener given to setOnClickListener.
 */
public class ViewSwitchUnswipable extends LinearLayout {

    View.OnClickListener onClickListenerAcceptor;
    View.OnClickListener onClickListenerDeflector;


    /* #############################################################################################
     * Constructors
     * ########################################################################################## */
    public ViewSwitchUnswipable(Context context) {
        super(context);
        initView(context);
    }

    public ViewSwitchUnswipable(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ViewSwitchUnswipable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(getContext(), R.layout.view_switchunswipable, this);

        this.onClickListenerDeflector = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks are ignored.
                if (onClickListenerAcceptor == null)
                    return;

                onClickListenerAcceptor.onClick(v);
            }
        };
        // The deflector is registered once through super. The overridden setOnClickListener only
        // swaps the acceptor, so the deflector always stays in place.
        super.setOnClickListener(onClickListenerDeflector);
    }

    /* #############################################################################################
     * ViewSwitchUnswipable specific logic
     * ########################################################################################## */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListenerAcceptor) {
        this.onClickListenerAcceptor = onClickListenerAcceptor;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Children never receive touches, so the Switch cannot flip itself when tapped. The click
        // listener has to call toggle() or setChecked() to change it.
        return true; // true: intercept touch event before it goes to children.
    }

    /**
     * Each accessor looks up the view by id. The layout must contain view_switchunswipable_switch
     * as a Switch.
     */
    public void toggle() {
        ((Switch) findViewById(R.id.view_switchunswipable_switch)).toggle();
    }

    public boolean isChecked() {
        return ((Switch) findViewById(R.id.view_switchunswipable_switch)).isChecked();
    }

    public void setChecked(boolean checked) {
        ((Switch) findViewById(R.id.view_switchunswipable_switch)).setChecked(checked);
    }

    public void setText(CharSequence text) {
        ((Switch) findViewById(R.id.view_switchunswipable_switch)).setText(text);
    }

}
