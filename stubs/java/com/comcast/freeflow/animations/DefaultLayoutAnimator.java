// Stand-in for FreeFlow's DefaultLayoutAnimator (library not served): fades cells in and out when the container adds or drops them.
package com.comcast.freeflow.animations;

import android.view.View;
import android.view.ViewGroup;

/** Durations in milliseconds; zero shows and removes cells at once. */
public class DefaultLayoutAnimator {
    public int newCellsAdditionAnimationDurationPerCell = 200;
    public int oldCellsRemovalAnimationDuration = 200;

    /** A new cell fades in; the order-th new cell starts one duration after the one before it. */
    public void animateAddition(View cell, int order) {
        if (newCellsAdditionAnimationDurationPerCell <= 0) {
            return;
        }
        cell.setAlpha(0f);
        cell.animate()
                .alpha(1f)
                .setStartDelay((long) order * newCellsAdditionAnimationDurationPerCell)
                .setDuration(newCellsAdditionAnimationDurationPerCell);
    }

    /** Called just before the container removes the cell; the cell stays drawn while it fades out. */
    public void animateRemoval(final ViewGroup container, final View cell) {
        if (oldCellsRemovalAnimationDuration <= 0) {
            return;
        }
        container.startViewTransition(cell);
        cell.animate()
                .alpha(0f)
                .setDuration(oldCellsRemovalAnimationDuration)
                .withEndAction(() -> container.endViewTransition(cell));
    }
}
