package com.velmetec.mobileapp.freeflow;

import android.content.Context;

import com.velmetec.mobileapp.pocu.EENLayoutPage;

/**
 * The metro grid fully zoomed in: one column, every pane the full width, whatever its size.
 */
public class FFLayoutMetroZoomIn2 extends FFLayoutMetroDefault {

    private static final String TAG = "FFLayoutMetroZoomIn2";

    public FFLayoutMetroZoomIn2() {
        super(null);
    }

    public void updateLayoutParams(Context context, EENLayoutPage page) {
        setLayoutParams(context, page, 1, 1);
    }
}
