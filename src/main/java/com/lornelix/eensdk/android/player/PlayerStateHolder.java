package com.lornelix.eensdk.android.player;

import com.lornelix.eensdk.android.listener.EENMediaPlayerListener;
import com.lornelix.eensdk.android.model.EENMediaPlayerPlaybackState;
import com.lornelix.eensdk.android.model.EENMediaPlayerStatus;

/**
 * Keeps the status and playback state of one player and tells its listener. It starts as Unknown
 * and Paused, the same pair the player reports on destroy. Every report reaches the listener,
 * also a repeated one: the player reports Failed again when play is pressed after a failure.
 */
final class PlayerStateHolder {
    private final EENMediaPlayer _player;
    private EENMediaPlayerListener _listener;
    private EENMediaPlayerStatus _status = EENMediaPlayerStatus.Unknown;
    private EENMediaPlayerPlaybackState _playbackState = EENMediaPlayerPlaybackState.Paused;

    PlayerStateHolder(EENMediaPlayer player) {
        _player = player;
    }

    /**
     * Replaces the previous listener; null stops the reports.
     */
    void setListener(EENMediaPlayerListener listener) {
        _listener = listener;
    }

    EENMediaPlayerStatus getStatus() {
        return _status;
    }

    EENMediaPlayerPlaybackState getPlaybackState() {
        return _playbackState;
    }

    /**
     * The new value is stored before the listener runs, so the listener reads it back from the
     * player.
     */
    void onStatusChanged(EENMediaPlayerStatus status) {
        _status = status;
        if (_listener != null)
            _listener.onStatusChanged(_player, status);
    }

    void onPlaybackStateChanged(EENMediaPlayerPlaybackState playbackState) {
        _playbackState = playbackState;
        if (_listener != null)
            _listener.onPlaybackStateChanged(_player, playbackState);
    }
}
