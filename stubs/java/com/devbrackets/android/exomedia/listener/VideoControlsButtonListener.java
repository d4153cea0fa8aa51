// Stand-in for ExoMedia's VideoControlsButtonListener (library not served). Each method returns true when it handled the click, so the controls skip their own action.
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsButtonListener {
    boolean onPlayPauseClicked();

    boolean onPreviousClicked();

    boolean onNextClicked();

    boolean onRewindClicked();

    boolean onFastForwardClicked();
}
