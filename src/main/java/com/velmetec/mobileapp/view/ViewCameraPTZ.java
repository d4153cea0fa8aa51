package com.velmetec.mobileapp.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The camera area of the PTZ screen. It recognises the same gestures as the live-video overlay
 * (listener set with setLVGesturesListener), and its size is what HolderPTZModel.onTap measures a
 * tap against; the camera picture goes inside it as a child.
 */
public class ViewCameraPTZ extends ViewLVGestures {

    public ViewCameraPTZ(Context context) {
        super(context);
    }

    public ViewCameraPTZ(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewCameraPTZ(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
