package com.velmetec.mobileapp.freeflow;

import android.content.Context;

import com.velmetec.mobileapp.adapter.AdapterFFPane;
import com.velmetec.mobileapp.pocu.EENLayoutPage;

/**
 * The metro grid one step zoomed in: 2 columns, pane sizes up to 2.
 */
public class FFLayoutMetroZoomIn1 extends FFLayoutMetroDefault {

    private static final String TAG = "FFLayoutMetroZoomIn1";

    public FFLayoutMetroZoomIn1(Context context) {
        super(context);
    }

    @Override
    public void updateLayoutParams(Context context, EENLayoutPage page, AdapterFFPane adapter) {
        setLayoutParams(context, page, 2, 2);
    }
}
