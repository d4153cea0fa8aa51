package com.lornelix.eensdk.android.model;

/**
 * What the player is doing with its current item. Stopped means the stream ended or failed, so the
 * next play starts it again from the beginning.
 */
public enum EENMediaPlayerPlaybackState {
    Playing,
    Paused,
    Buffering,
    Stopped
}
