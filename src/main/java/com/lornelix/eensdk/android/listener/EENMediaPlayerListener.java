package com.lornelix.eensdk.android.listener;

import com.lornelix.eensdk.android.model.EENMediaPlayerPlaybackState;
import com.lornelix.eensdk.android.model.EENMediaPlayerStatus;
import com.lornelix.eensdk.android.player.EENMediaPlayer;

/**
 * Receives the player's status and playback state. Both are reported on every call from the
 * player, also when the value did not change.
 */
public interface EENMediaPlayerListener {

    void onStatusChanged(EENMediaPlayer player, EENMediaPlayerStatus status);

    void onPlaybackStateChanged(EENMediaPlayer player, EENMediaPlayerPlaybackState playbackState);

    void donePressed(EENMediaPlayer player);
}
