package com.velmetec.mobileapp.util;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import org.lucasr.twowayview.TwoWayView;

/**
 * View placement and sizing.
 */
public class UtilView {
    //region Constructor
    private UtilView() {
    }
    //endregion

    //region Public Methods
    /**
     * Moves the view so its horizontal centre is at x.
     */
    public static void setXCenter(View view, float x) {
        view.setX(x - view.getWidth() / 2f);
    }

    /**
     * Moves the view so its vertical centre is at y.
     */
    public static void setYCenter(View view, float y) {
        view.setY(y - view.getHeight() / 2f);
    }

    /**
     * Sizes a cell of a TwoWayView; the list's own layout params are kept when the view has them.
     */
    public static void setLayoutParams_TwoWayView(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof TwoWayView.LayoutParams) {
            params.width = width;
            params.height = height;
        } else {
            params = new TwoWayView.LayoutParams(width, height);
        }
        view.setLayoutParams(params);
    }

    /**
     * The theme's action bar height in pixels, 0 when the theme has none.
     */
    public static int getActionBarHeight(Context context) {
        TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }
    //endregion
}
