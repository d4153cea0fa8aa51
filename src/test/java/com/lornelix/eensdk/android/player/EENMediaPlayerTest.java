/*
 * Robolectric tests that drive EENMediaPlayer through its public calls and through errors and
 * completion fed to its inner VideoView. Each listener callback is recorded as a string, so the
 * exact order of status and playback-state events can be compared. Runs of the main looper decide
 * which events arrive at once and which arrive only after queued work, such as preparing the
 * stream, has run.
 */
package com.lornelix.eensdk.android.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.lornelix.eensdk.android.listener.EENMediaPlayerListener;
import com.lornelix.eensdk.android.model.EENMediaItem;
import com.lornelix.eensdk.android.model.EENMediaPlayerPlaybackState;
import com.lornelix.eensdk.android.model.EENMediaPlayerStatus;
import com.lornelix.eensdk.android.util.ErrorUtils;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The player's status and playback state as its listener hears them, from start to end of a
 * stream, on errors, and when the API key is missing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EENMediaPlayerTest {
    private EENMediaPlayer player;
    private VideoView videoView;
    /**
     * Each callback appends "status:X" or "playback:Y", and the tests clear the list before the
     * step they check.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        player = new EENMediaPlayer(RuntimeEnvironment.getApplication());
        // The tests rely on the player's first child view being its VideoView.
        videoView = (VideoView) player.getChildAt(0);
        player.setListener(new EENMediaPlayerListener() {
            @Override
            public void onStatusChanged(EENMediaPlayer p, EENMediaPlayerStatus status) {
                events.add("status:" + status);
            }

            @Override
            public void onPlaybackStateChanged(EENMediaPlayer p, EENMediaPlayerPlaybackState playbackState) {
                events.add("playback:" + playbackState);
            }

            @Override
            public void donePressed(EENMediaPlayer p) {
            }
        });
    }

    /**
     * A live item whose only varying part is the API key.
     */
    private static EENMediaItem item(String apiKey) {
        return EENMediaItem.Builder.builderForLiveItem("100abcde", "https://carrier.videocloud.example")
                .setAuthToken("token")
                .setApiKey(apiKey)
                .build();
    }

    @Test
    public void emptyOrMissingApiKey_isRefusedWithoutLoading() {
        // Empty and null keys are both checked, each against a cleared event list.
        for (String apiKey : new String[]{"", null}) {
            events.clear();
            player.startWithMediaItem(item(apiKey));
            // Running the queued main-thread work first shows that no loading or playback event
            // follows the failure.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Arrays.asList("status:Failed"), events);
            assertEquals(EENMediaPlayerStatus.Failed, player.getStatus());
            assertEquals(ErrorUtils.CODE_NOT_AUTHORIZED, player.getFailureReason().getCode());
            assertTrue(player.getFailureReason().toString().contains("API Key must not be empty"));
            assertFalse(videoView.isPlaying());
        }
    }

    @Test
    public void start_reportsReadyAndBuffering_thenPlaysWhenPrepared_andPauses() {
        player.startWithMediaItem(item("key"));
        // Both events arrive synchronously, before the looper runs.
        assertEquals(Arrays.asList("status:ReadyToPlay", "playback:Buffering"), events);

        // Only after the queued work runs does the video prepare and play.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EENMediaPlayerPlaybackState.Playing, player.getPlaybackState());
        assertTrue(videoView.isPlaying());
        assertNull(player.getFailureReason());

        events.clear();
        player.pause();
        // A second pause adds no event, because an unchanged playback state is not reported again.
        player.pause();
        assertEquals(Arrays.asList("playback:Paused"), events);
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void newStart_clearsEarlierFailure() {
        player.startWithMediaItem(item(""));
        // Restarting right after a refused key, with no looper run, already clears the failure.
        player.startWithMediaItem(item("key"));

        assertNull(player.getFailureReason());
        assertEquals(EENMediaPlayerStatus.ReadyToPlay, player.getStatus());
    }

    @Test
    public void streamEnd_andEndOfStreamError_stopWithoutFailure() {
        player.startWithMediaItem(item("key"));
        shadowOf(Looper.getMainLooper()).idle();

        events.clear();
        // The end of the stream reports only Stopped, with no status event.
        videoView.reportCompletion();
        assertEquals(Arrays.asList("playback:Stopped"), events);
        // play() after the end starts the stream again.
        player.play();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(videoView.isPlaying());

        // A fresh start, so that the next error hits a playing stream.
        player.startWithMediaItem(item("key"));
        shadowOf(Looper.getMainLooper()).idle();
        events.clear();
        // An IOException caused by an EOFException is treated as the end of the stream, not as a
        // failure.
        videoView.reportError(new IOException("source", new EOFException()));
        assertEquals(Arrays.asList("playback:Stopped"), events);
        assertEquals(EENMediaPlayerStatus.ReadyToPlay, player.getStatus());
        assertNull(player.getFailureReason());
    }

    @Test
    public void playbackError_stopsThenFails_withParsedReason() {
        player.startWithMediaItem(item("key"));
        shadowOf(Looper.getMainLooper()).idle();

        events.clear();
        // Any other IOException stops playback and then fails with CODE_SOURCE, keeping the
        // exception's message.
        videoView.reportError(new IOException("connection reset"));

        assertEquals(Arrays.asList("playback:Stopped", "status:Failed"), events);
        assertEquals(ErrorUtils.CODE_SOURCE, player.getFailureReason().getCode());
        assertTrue(player.getFailureReason().toString().contains("connection reset"));
    }

    @Test
    public void refusedStream_failsAsNotAuthorized_otherHttpErrorsAsSource() {
        player.startWithMediaItem(item("key"));
        shadowOf(Looper.getMainLooper()).idle();

        // HTTP 403 from the source maps to CODE_NOT_AUTHORIZED.
        videoView.reportError(ExoPlaybackException.createForSource(httpError(403)));
        assertEquals(EENMediaPlayerStatus.Failed, player.getStatus());
        assertEquals(ErrorUtils.CODE_NOT_AUTHORIZED, player.getFailureReason().getCode());

        player.startWithMediaItem(item("key"));
        shadowOf(Looper.getMainLooper()).idle();
        // Other response codes, such as 404, map to CODE_SOURCE, with the code in the reason text.
        videoView.reportError(ExoPlaybackException.createForSource(httpError(404)));
        assertEquals(ErrorUtils.CODE_SOURCE, player.getFailureReason().getCode());
        assertTrue(player.getFailureReason().toString().contains("HTTP 404"));

        player.startWithMediaItem(item("key"));
        shadowOf(Looper.getMainLooper()).idle();
        // A non-IO exception, such as an IllegalStateException, maps to CODE_PLAYBACK.
        videoView.reportError(new IllegalStateException("decoder"));
        assertEquals(ErrorUtils.CODE_PLAYBACK, player.getFailureReason().getCode());
    }

    private static IOException httpError(int code) {
        // ExoPlayer's exception for a bad response code, with no message and no headers; only its
        // code matters to these tests.
        return new HttpDataSource.InvalidResponseCodeException(code, null, Collections.emptyMap(),
                new DataSpec(Uri.parse("https://carrier.videocloud.example/asset/play/video.flv")));
    }

    @Test
    public void destroy_reportsUnknownAndPaused() {
        player.startWithMediaItem(item("key"));
        shadowOf(Looper.getMainLooper()).idle();

        events.clear();
        // Destroy resets the status to Unknown before the playback-state event, in that order.
        player.destroy();

        assertEquals(Arrays.asList("status:Unknown", "playback:Paused"), events);
        assertFalse(videoView.isPlaying());
    }
}
