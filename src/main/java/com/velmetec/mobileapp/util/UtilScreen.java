/*
 * Reads the current display size, converts dp to pixels and reports orientation, each time through
 * the context's resources, so results follow the configuration in effect at the call; width and
 * height swap after a rotation.
 */
package com.velmetec.mobileapp.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.TypedValue;

/**
 * Screen size, density and orientation.
 */
public class UtilScreen {
    //region Constructor
    private UtilScreen() {
    }
    //endregion

    //region Public Methods
    public static int getWidthInPx(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getWidthHalfInPx(Context context) {
        // Float division keeps the half pixel: a width of 1081 gives 540.5.
        return getWidthInPx(context) / 2f;
    }

    public static int getHeightInPx(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int convertDpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 3 dp at density 0.75 is 2.25, giving 2; 16 dp at density 2
        // gives 32.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    /**
     * One of Configuration.ORIENTATION_PORTRAIT and ORIENTATION_LANDSCAPE.
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isOrientationPortrait(Context context) {
        // Both checks are false for any other orientation value, such as undefined.
        return getOrientation(context) == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isOrientationLandscape(Context context) {
        return getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE;
    }
    //endregion
}
