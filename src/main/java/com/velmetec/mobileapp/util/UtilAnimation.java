package com.velmetec.mobileapp.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/**
 * Short indicator animations that play 1 + repeatCount times, then run a callback.
 */
public class UtilAnimation {
    //region Declaration
    private static final long DURATION_MS = 300;
    //endregion

    //region Constructor
    private UtilAnimation() {
    }
    //endregion

    //region Public Methods
    /**
     * Scales the view about its centre from one factor to another.
     */
    public static void scale(View view, float from, float to, int repeatCount, Runnable onEnd) {
        start(view, new ScaleAnimation(from, to, from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f), repeatCount, onEnd);
    }

    /**
     * Moves the view horizontally by from..to pixels from where it is.
     */
    public static void translateX(View view, float from, float to, int repeatCount, Runnable onEnd) {
        start(view, new TranslateAnimation(from, to, 0f, 0f), repeatCount, onEnd);
    }

    /**
     * Moves the view vertically by from..to pixels from where it is.
     */
    public static void translateY(View view, float from, float to, int repeatCount, Runnable onEnd) {
        start(view, new TranslateAnimation(0f, 0f, from, to), repeatCount, onEnd);
    }
    //endregion

    //region Helper Methods
    private static void start(View view, Animation animation, int repeatCount, Runnable onEnd) {
        animation.setDuration(DURATION_MS);
        animation.setRepeatCount(repeatCount);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                UtilRunnable.runRunnableIfNotNull(onEnd);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        view.startAnimation(animation);
    }
    //endregion
}
