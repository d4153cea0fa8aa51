package com.velmetec.mobileapp.activity.camerahistory;

/**
 * Told about the recorded clip being played.
 */
public interface IListenerOf_CHVideo {

    void onVideoPrepared();

    void onVideoStart();

    /** The estimated playback position as an EEN timestamp. */
    void onVideoPlaying(String timestamp);

    /** The clip ended; the timestamp is its end. */
    void onVideoEnd(String timestamp);
}
