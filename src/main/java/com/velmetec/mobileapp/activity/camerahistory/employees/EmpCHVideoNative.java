/*
 * Provides the camera-history video player for employees by adapting an EENMediaPlayer view to the
 * EmpCHVideo_Base contract. The constructor wires the player once and registers this object as its
 * listener. Player status and playback-state callbacks are then forwarded to the holder handler as
 * prepared, error and play events. startWithInterval builds a historical media item from two
 * timestamps, a session token from shared preferences and an API key, and hands it to the player.
 * start, hide and onPause drive play and pause, and the geometry getters report the player view's
 * position and size.
 */
package com.velmetec.mobileapp.activity.camerahistory.employees;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.activity.camerahistory.HolderCHVideo;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilSharedPrefs;
import com.lornelix.eensdk.android.listener.EENMediaPlayerListener;
import com.lornelix.eensdk.android.model.EENMediaItem;
import com.lornelix.eensdk.android.model.EENMediaPlayerPlaybackState;
import com.lornelix.eensdk.android.model.EENMediaPlayerStatus;
import com.lornelix.eensdk.android.player.EENMediaPlayer;

import java.util.Date;

public class EmpCHVideoNative extends EmpCHVideo_Base implements EENMediaPlayerListener {

    /**
     * Set once by initVideoView; every other method dereferences it without a null check, so the
     * constructor must have run first.
     */
    EENMediaPlayer _mediaPlayer;
    /**
     * Used here only to get a Context for reading the video session id from shared preferences.
     */
    ActivityCameraHistory.CameraHistoryHandler handlerActivity;
    /**
     * Receives the prepared, error and play notifications forwarded from the player callbacks
     * below.
     */
    HolderCHVideo.HolderCHVideoHandler handlerHolder;

    public EmpCHVideoNative(ActivityCameraHistory.CameraHistoryHandler handlerActivity, HolderCHVideo.HolderCHVideoHandler handlerHolder, EENMediaPlayer mediaPlayer) {
        super();

        this.handlerActivity = handlerActivity;
        this.handlerHolder = handlerHolder;

        initVideoView(handlerHolder, mediaPlayer);
    }

    private void initVideoView(HolderCHVideo.HolderCHVideoHandler handlerHolder, EENMediaPlayer mediaPlayer) {
        // Stops a second call from swapping the player or registering the listener again; on the
        // constructor path the field is still null, so the assignment happens.
        if (_mediaPlayer != null) return;

        this._mediaPlayer = mediaPlayer;
        // Makes the player view receive touch events; setListener routes player callbacks into
        // onStatusChanged and onPlaybackStateChanged.
        this._mediaPlayer.setClickable(true);
        this._mediaPlayer.setListener(this);
    }

    @Override
    public void start() {
        _mediaPlayer.play();
    }

    @Override
    public void startWithInterval(String camera_id, String baseUrl, String timestamp_start, String timestamp_end) {
        // Parses the same EEN-format timestamp strings that the interval classes produce into the
        // Date bounds of the historical item.
        final Date start = UtilDateTime.getDateForTimestampEEN(timestamp_start);
        final Date end = UtilDateTime.getDateForTimestampEEN(timestamp_end);

        // The session id is read from shared preferences on each call rather than cached in this
        // object.
        EENMediaItem mediaItem = EENMediaItem.Builder.builderForHistoricalItem(camera_id, baseUrl, start, end)
                .setAuthToken(UtilSharedPrefs.getVideoBankSessionId(handlerActivity.getContext()))
                .setApiKey(Constants.API_KEY_EAGLEEYEVIEWER).build();

        _mediaPlayer.startWithMediaItem(mediaItem);
    }

    @Override
    public boolean isPlaying() {
        // True only in the Playing state; any other playback state yields false.
        return _mediaPlayer.getPlaybackState() == EENMediaPlayerPlaybackState.Playing;
    }

    @Override
    public void hide() {
        // Hiding only pauses playback; the player view itself is left as it is.
        _mediaPlayer.pause();

    }

    @Override
    public void showView() {

    }

    @Override
    public void onPause() {
        _mediaPlayer.pause();
    }

    @Override
    public float getX() {
        return _mediaPlayer.getX();
    }

    @Override
    public float getY() {
        return _mediaPlayer.getY();
    }

    @Override
    public int getWidth() {
        return _mediaPlayer.getWidth();
    }

    @Override
    public int getHeight() {
        return _mediaPlayer.getHeight();
    }

    @Override
    public void onStatusChanged(EENMediaPlayer player, EENMediaPlayerStatus status) {
        switch (status) {
            case ReadyToPlay:
                // When the item becomes ready, passes the player's measured width and height to
                // the holder.
                handlerHolder.videoViewOnPrepared(_mediaPlayer.getMeasuredWidth(), _mediaPlayer.getMeasuredHeight());
                break;
            // Failed is reported to the holder as an error; every other status is ignored.
            case Failed: handlerHolder.videoViewOnError();
        }
    }

    @Override
    public void onPlaybackStateChanged(EENMediaPlayer player, EENMediaPlayerPlaybackState playbackState) {
        switch (playbackState) {
            // Only the Playing state is forwarded; all other playback states are ignored.
            case Playing: handlerHolder.videoViewOnPlay();
        }
    }

    @Override
    public void donePressed(EENMediaPlayer player) {

    }

}
