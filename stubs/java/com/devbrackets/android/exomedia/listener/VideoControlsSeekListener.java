// Stand-in for ExoMedia's VideoControlsSeekListener (library not served). Each method returns true when it handled the seek, so the controls skip their own action.
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsSeekListener {
    boolean onSeekStarted();

    boolean onSeekEnded(long seekTime);
}
