// Stand-in for ExoMedia's VideoView (library not served): a plain FrameLayout that decodes nothing. It keeps the playback state a player would (prepared, playing, position) and reports to the listeners set on it: setVideoURI and restart post onPrepared (onError for a missing address); a host that plays the decoder's part ends or breaks playback with reportCompletion/reportError.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnErrorListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;

public class VideoView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private VideoControls controls;

    private Uri uri;
    private boolean prepared;
    private boolean playing;
    private long positionMs;
    private long playingSinceMs;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    /**
     * Drops the previous stream and prepares this one. The report is posted, so listeners set
     * right after this call receive it.
     */
    public void setVideoURI(Uri uri, MediaSource mediaSource) {
        handler.removeCallbacksAndMessages(null);
        this.uri = uri;
        prepared = false;
        playing = false;
        positionMs = 0;
        prepare();
    }

    public void start() {
        if (!prepared || playing)
            return;
        playing = true;
        playingSinceMs = SystemClock.uptimeMillis();
    }

    public void pause() {
        if (!playing)
            return;
        positionMs = getCurrentPosition();
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getCurrentPosition() {
        return playing ? positionMs + SystemClock.uptimeMillis() - playingSinceMs : positionMs;
    }

    public void seekTo(long milliseconds) {
        positionMs = milliseconds;
        playingSinceMs = SystemClock.uptimeMillis();
    }

    /**
     * Stops and rewinds; the stream stays set but must be prepared again, so start() does nothing
     * until restart().
     */
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        prepared = false;
        playing = false;
        positionMs = 0;
    }

    /**
     * Prepares the current stream again from the beginning and plays it. False without a stream.
     */
    public boolean restart() {
        if (uri == null)
            return false;
        reset();
        prepare();
        handler.post(this::start);
        return true;
    }

    public void release() {
        reset();
        uri = null;
    }

    public void setControls(VideoControls controls) {
        if (this.controls != null)
            removeView(this.controls);
        this.controls = controls;
        controls.setVideoView(this);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public VideoControlsCore getVideoControlsCore() {
        return controls;
    }

    public void showControls() {
        if (controls != null)
            controls.show();
    }

    /**
     * The host's part: the stream ended.
     */
    public void reportCompletion() {
        positionMs = getCurrentPosition();
        playing = false;
        if (onCompletionListener != null)
            onCompletionListener.onCompletion();
    }

    /**
     * The host's part: playback broke with this exception.
     */
    public void reportError(Exception e) {
        positionMs = getCurrentPosition();
        playing = false;
        prepared = false;
        if (onErrorListener != null)
            onErrorListener.onError(e);
    }

    private void prepare() {
        handler.post(() -> {
            if (uri == null) {
                reportError(new IOException("No video address set"));
                return;
            }
            prepared = true;
            if (onPreparedListener != null)
                onPreparedListener.onPrepared();
        });
    }
}
