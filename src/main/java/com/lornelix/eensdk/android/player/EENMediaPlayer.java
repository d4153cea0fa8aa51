/*
 * Wraps an ExoMedia VideoView that fills this FrameLayout and plays one EENMediaItem at a time
 * from an HTTP stream. startWithMediaItem checks the API key, sets buffering, sends the key as the
 * Authorization header, builds the URI with UriBuilder and registers the prepared, completion and
 * error callbacks. play, pause and destroy then drive the VideoView. Every status and playback
 * change goes through the shared PlayerStateHolder, which also keeps the listener. Controls are
 * built lazily by showControlBar, which needs a started item because it reads the current one;
 * after that, taps toggle the controls.
 */
package com.lornelix.eensdk.android.player;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.ExoMedia;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;
import com.devbrackets.android.exomedia.ui.widget.VideoControls;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsCore;
import com.devbrackets.android.exomedia.ui.widget.VideoControlsMobile;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.lornelix.eensdk.android.R;
import com.lornelix.eensdk.android.listener.EENMediaPlayerListener;
import com.lornelix.eensdk.android.model.EENMediaItem;
import com.lornelix.eensdk.android.model.EENMediaMetadata;
import com.lornelix.eensdk.android.model.EENMediaPlayerPlaybackState;
import com.lornelix.eensdk.android.model.EENMediaPlayerStatus;
import com.lornelix.eensdk.android.model.EENSDKError;
import com.lornelix.eensdk.android.util.ErrorUtils;
import com.lornelix.eensdk.android.util.UriBuilder;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.concurrent.atomic.AtomicBoolean;

public final class EENMediaPlayer extends FrameLayout {

    /**
     * Buffering values for DefaultLoadControl: playback starts once 75 ms is buffered, or 100 ms
     * after a rebuffer, and the buffer is kept between 250 ms and 25 s. The byte target is 10 ×
     * 1024 × 1024 = 10,485,760 bytes.
     */
    private static final int MIN_BUFFER_MS = 250;
    private static final int MAX_BUFFER_MS = 25000;
    private static final int BUFFER_FOR_PLAYBACK_MS = 75;
    private static final int BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS = 100;
    private static final int TARGET_BUFFER_BYTES = 10 * 1024 * 1024;

    private static final String HEADER_AUTHORIZATION = "Authorization";

    private final VideoView _videoView;

    private EENMediaItem _currentItem;
    private EENMediaMetadata _metadata;
    private EENSDKError _failureReason;

    /**
     * Created by init in every constructor, so setListener and the getters never see null.
     */
    private PlayerStateHolder _playerStateHolder;
    /**
     * Set by showControlBar and never cleared. hideControlBar leaves it set, so a later tap can
     * show the controls again.
     */
    private final AtomicBoolean _controlsBarShown = new AtomicBoolean();

    public EENMediaPlayer(Context context) {
        super(context);
        _videoView = new VideoView(context);
        init();
    }

    public EENMediaPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        _videoView = new VideoView(context, attrs);
        init();
    }

    public EENMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _videoView = new VideoView(context, attrs, defStyleAttr);
        init();
    }

    public EENMediaPlayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _videoView = new VideoView(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public void setListener(EENMediaPlayerListener listener) {
        _playerStateHolder.setListener(listener);
    }

    public EENMediaItem getCurrentItem() {
        return _currentItem;
    }

    public EENSDKError getFailureReason() {
        return _failureReason;
    }

    public EENMediaMetadata getMetadata() {
        return _metadata;
    }

    public EENMediaPlayerStatus getStatus() {
        return _playerStateHolder.getStatus();
    }

    public EENMediaPlayerPlaybackState getPlaybackState() {
        return _playerStateHolder.getPlaybackState();
    }

    /**
     * item must be non-null, since its key is read at once. It is stored before the check, so
     * getCurrentItem also returns an item that was rejected. A null or empty key sets the failure
     * reason and the Failed status, and nothing is loaded.
     */
    public void startWithMediaItem(EENMediaItem item) {
        this._currentItem = item;
        if (TextUtils.isEmpty(item.getApiKey())) {
            _failureReason = ErrorUtils.newSdkError(ErrorUtils.CODE_NOT_AUTHORIZED, "You are not authorized to make this request: API Key must not be empty.");
            _playerStateHolder.onStatusChanged(EENMediaPlayerStatus.Failed);
            return;
        }

            // A static call, so the setting is not tied to this view and is replaced on every
            // start. With time prioritised, the millisecond thresholds take precedence over the
            // byte target.
            ExoMedia.setLoadControl(new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(MIN_BUFFER_MS, MAX_BUFFER_MS, BUFFER_FOR_PLAYBACK_MS, BUFFER_FOR_PLAYBACK_AFTER_REBUFFER_MS)
                    .setTargetBufferBytes(TARGET_BUFFER_BYTES)
                    .setPrioritizeTimeOverSizeThresholds(true)
                    .createDefaultLoadControl());

        // The user agent is the app_name string. The API key goes unchanged into the Authorization
        // header of every request from this factory.
        DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(getContext().getString(R.string.app_name));
        httpDataSourceFactory.getDefaultRequestProperties().set(HEADER_AUTHORIZATION, this._currentItem.getApiKey());
        ExtractorMediaSource.Factory factory = new ExtractorMediaSource.Factory(httpDataSourceFactory);

        UriBuilder builder = new UriBuilder(item);
        _videoView.setVideoURI(builder.getVideoUri(), factory.createMediaSource(builder.getVideoUri()));
        requestFocus();

        // The failure reason is cleared only after the new source is set, so an earlier failure
        // stays readable until then. The status becomes ReadyToPlay and the state becomes
        // Buffering before preparation finishes.
        this._failureReason = null;
        _playerStateHolder.onStatusChanged(EENMediaPlayerStatus.ReadyToPlay);
        _playerStateHolder.onPlaybackStateChanged(EENMediaPlayerPlaybackState.Buffering);

        // Registered again on each start, replacing the callbacks set for the previous item.
        initOnPreparedListener();
        initOnCompletionListener();
        initOnErrorListener();
    }

    public void play() {
        // Read before the state changes below, because reporting Playing would overwrite Stopped.
        // A Stopped stream has been reset by onStreamStopped, so it needs restart() rather than
        // start().
        boolean stopped = _playerStateHolder.getPlaybackState() == EENMediaPlayerPlaybackState.Stopped;
        if (!_videoView.isPlaying())
            _playerStateHolder.onPlaybackStateChanged(EENMediaPlayerPlaybackState.Playing);

        if (stopped)
            _videoView.restart();
        else
            _videoView.start();
    }

    public void pause() {
        // Paused is reported only if the video was playing, so repeated calls do not notify again.
        if (_videoView.isPlaying())
            _playerStateHolder.onPlaybackStateChanged(EENMediaPlayerPlaybackState.Paused);

        _videoView.pause();
    }

    public void destroy() {
        // Reports Unknown and Paused before releasing the VideoView.
        _playerStateHolder.onStatusChanged(EENMediaPlayerStatus.Unknown);
        _playerStateHolder.onPlaybackStateChanged(EENMediaPlayerPlaybackState.Paused);
        _videoView.release();
    }

    public void showControlBar() {
        // Set first so tap handling works even when the controls already exist. The controls are
        // built only once, and building them throws if no item has been started.
        _controlsBarShown.set(true);
        if (_videoView.getVideoControlsCore() == null)
            initVideoControls();
        _videoView.showControls();
    }

    public void hideControlBar() {
        VideoControlsCore videoControls = _videoView.getVideoControlsCore();
        // Does nothing when the controls were never built.
        if (videoControls != null)
            videoControls.hide(false);
    }

    private void init() {
        this._playerStateHolder = new PlayerStateHolder(this);
        addView(_videoView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Built from the item current at this moment. Later items do not change the title or the seek
     * visibility, because showControlBar builds the controls only once. When both times are null,
     * the seek bar and time labels are hidden and no seek listener is attached.
     */
    private void initVideoControls() {
        VideoControls controls = new VideoControlsMobile(getContext());
        controls.setTitle(_currentItem.getTitle());

        if (_currentItem.getStartTime() == null && _currentItem.getEndTime() == null) {
            controls.findViewById(R.id.exomedia_controls_video_seek).setVisibility(View.GONE);
            controls.findViewById(R.id.exomedia_controls_current_time).setVisibility(View.GONE);
            controls.findViewById(R.id.exomedia_controls_end_time).setVisibility(View.GONE);
        } else {
            controls.findViewById(R.id.exomedia_controls_video_seek).setVisibility(View.VISIBLE);
            controls.findViewById(R.id.exomedia_controls_current_time).setVisibility(View.VISIBLE);
            controls.findViewById(R.id.exomedia_controls_end_time).setVisibility(View.VISIBLE);
            initSeekBarListener(controls);
        }
        initButtonListener(controls);

        _videoView.setControls(controls);
        // The touch listener is installed only together with the controls, so taps before
        // showControlBar do nothing.
        initOnTouchListener();
    }

    private void initSeekBarListener(VideoControls controls) {
        controls.setSeekListener(new VideoControlsSeekListener() {
            @Override
            public boolean onSeekStarted() {
                // A seek is reported as Buffering. When it ends, the state comes from the
                // VideoView: Playing if it plays, otherwise Paused.
                _playerStateHolder.onPlaybackStateChanged(EENMediaPlayerPlaybackState.Buffering);
                return false;
            }

            @Override
            public boolean onSeekEnded(long seekTime) {
                _playerStateHolder.onPlaybackStateChanged(_videoView.isPlaying() ? EENMediaPlayerPlaybackState.Playing : EENMediaPlayerPlaybackState.Paused);
                return false;
            }
        });
    }

    private void initButtonListener(VideoControls controls) {
        controls.setButtonListener(new VideoControlsButtonListener() {
            @Override
            public boolean onPlayPauseClicked() {
                // In the Failed status a click only announces Failed again and returns true.
                // Otherwise the reported state is the opposite of the current one; for example, a
                // playing video reports Paused.
                if (_playerStateHolder.getStatus() == EENMediaPlayerStatus.Failed) {
                    _playerStateHolder.onStatusChanged(EENMediaPlayerStatus.Failed);
                    return true;
                }
                _playerStateHolder.onPlaybackStateChanged(_videoView.isPlaying() ? EENMediaPlayerPlaybackState.Paused : EENMediaPlayerPlaybackState.Playing);
                return false;
            }

            @Override
            public boolean onRewindClicked() {
                // The remaining buttons change no state and return false.
                return false;
            }

            @Override
            public boolean onFastForwardClicked() {
                return false;
            }

            @Override
            public boolean onPreviousClicked() {
                return false;
            }

            @Override
            public boolean onNextClicked() {
                return false;
            }
        });
    }

    private void initOnPreparedListener() {
        _videoView.setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Playback starts as soon as the source is prepared, without waiting for play().
                _videoView.start();
                _playerStateHolder.onPlaybackStateChanged(EENMediaPlayerPlaybackState.Playing);
            }
        });
    }

    private void initOnCompletionListener() {
        _videoView.setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion() {
                onStreamStopped();
            }
        });
    }

    private void initOnErrorListener() {
        _videoView.setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(Exception e) {
                // End-of-stream errors are handled like completion. Other errors are converted
                // into an SDK error, and Stopped is reported before the Failed status.
                if (ErrorUtils.isEndOfStreamException(e)) {
                    onStreamStopped();
                }
                else {
                    _failureReason = ErrorUtils.parseExoException(e);
                    _playerStateHolder.onPlaybackStateChanged(EENMediaPlayerPlaybackState.Stopped);
                    _playerStateHolder.onStatusChanged(EENMediaPlayerStatus.Failed);
                }
                return false;
            }
        });
    }

    private void initOnTouchListener() {
        this.setOnTouchListener(new PlayerTouchListener(getContext()));
    }

    private void onStreamStopped() {
        // After this reset, play() sees Stopped and restarts the stream.
        _videoView.reset();
        _playerStateHolder.onPlaybackStateChanged(EENMediaPlayerPlaybackState.Stopped);
    }

    private class PlayerTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
        private GestureDetector gestureDetector;

        private PlayerTouchListener(Context context) {
            this.gestureDetector = new GestureDetector(context, this);
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            gestureDetector.onTouchEvent(motionEvent);
            // Returns true so that every touch is consumed here.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            // Taps act only after showControlBar; each tap hides visible controls or shows hidden
            // ones.
            if (_controlsBarShown.get()) {
                VideoControlsCore videoControls = _videoView.getVideoControlsCore();
                if (videoControls != null && videoControls.isVisible())
                    videoControls.hide(false);
                else
                    _videoView.showControls();
            }
            return true;
        }
    }
}
