/*
 * Runs the history video panel: a media player view inside a frame layout with pan-and-zoom touch
 * handling, a delegate that drives playback, a buffering progress dialog, and listeners told about
 * playback events. play(timestamp) asks the asset API for the recording around a timestamp, picks
 * a start inside it and calls play(start, end), which stores the interval and hands it to the
 * delegate. The delegate reports back through the inner HolderCHVideoHandler. Its play event
 * starts a main-thread ticker that advances a millisecond counter and reports the estimated
 * current timestamp while the video plays. Hiding moves the frame off screen rather than changing
 * its visibility, and isInView checks that position.
 */
package com.velmetec.mobileapp.activity.camerahistory;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.activity.camerahistory.employees.EmpCHVideoNative;
import com.velmetec.mobileapp.activity.camerahistory.employees.EmpCHVideo_Base;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.constant.UtilConstants;
import com.velmetec.mobileapp.enum_ee.E_VideoFormat;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilScreen;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.eagleeye.UtilEEVideo;
import com.velmetec.mobileapp.util.http.UtilHttpAsset;
import com.velmetec.mobileapp.view.android.PanAndZoomListener;
import com.velmetec.mobileapp.view.progressdialog.ProgressDialog_EE;
import com.lornelix.eensdk.android.player.EENMediaPlayer;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolderCHVideo {
    private static final String TAG = "HolderCHVideo";
    private ActivityCameraHistory.CameraHistoryHandler _handlerActivity;
    private HolderCHVideoHandler _handlerHolder;
    private List<IListenerOf_CHVideo> _listeners;
    private PanAndZoomListener _panAndZoomListener;
    private ProgressDialog_EE _progressDialog;
    private E_VideoFormat _videoFormat;
    private EmpCHVideo_Base _empVideo;
    /**
     * Bound to the constructing thread's Looper and used only to schedule the playback ticker.
     */
    private Handler _handler;
    private FrameLayout _videoFrameLayout;
    private String _urlForVideo, _timestampStart, _timestampEnd;
    /**
     * Elapsed playback counted from ticks, not read from the player; reset to 0 on every play
     * event.
     */
    private int _currentPositionMs;

    public HolderCHVideo(ActivityCameraHistory.CameraHistoryHandler handler) {
        _listeners = new ArrayList<>();
        _videoFormat = E_VideoFormat.DEFAULT;
        _handler = new Handler();
        _urlForVideo = "";
        _timestampStart = "";
        _timestampEnd = "";
        _currentPositionMs = 0;

        _handlerActivity = handler;
        _handlerHolder = new HolderCHVideoHandler();
        _progressDialog = new ProgressDialog_EE(handler.getActivity(), handler.getResourceString(R.string.camerahistory_programmatic_bufferingVideo));
        // No cancel listener is set, so dismissing the dialog does not stop a pending lookup or
        // the load.
        _progressDialog.setCancelable(true);

        // setup Video View
        EENMediaPlayer eenMediaPlayer = new EENMediaPlayer(handler.getContext());
        _videoFrameLayout = (FrameLayout) handler.findViewById(R.id.activity_camerahistory_mediaWindow_framelayoutForVideo);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        _videoFrameLayout.addView(eenMediaPlayer, params);
        _panAndZoomListener = new PanAndZoomListener(_videoFrameLayout, eenMediaPlayer, 0);
        _videoFrameLayout.setOnTouchListener(_panAndZoomListener);

        // Receives _handlerHolder so its playback callbacks come back into this class; it is built
        // after the player view is in the layout.
        _empVideo = new EmpCHVideoNative(handler, _handlerHolder, eenMediaPlayer);

        // Starts off screen, so isInView is false until the delegate reports the video is
        // prepared.
        hide();
    }

    public void onPause() {
        _empVideo.onPause();

        // stop the chain of timelinings in the ui
        _handler.removeCallbacks(_runnableTickerForWhenVideoIsPlaying);
    }

    public boolean isPlaying() {
        return _empVideo.isPlaying();
    }
    public boolean isInView() {
        return (_videoFrameLayout.getX() == 0);
    }
    public void hide() {
        showProgressDialog(false);
        _handler.removeCallbacks(_runnableTickerForWhenVideoIsPlaying);

        // The larger screen dimension moves the frame clear of the screen in either orientation.
        int xMax = Math.max(UtilScreen.getWidthInPx(_handlerActivity.getContext()), UtilScreen.getHeightInPx(_handlerActivity.getContext()));
        _videoFrameLayout.setX(xMax);

        _empVideo.hide();
    }
    public void showView() {
        _videoFrameLayout.setX(0);
        _empVideo.showView();
    }

    /**
     * Looks up the recording segment first; every exit path that does not reach play(start, end)
     * dismisses the dialog itself.
     */
    public void play(String timestamp) {
        showProgressDialog(true);

        // look up the recorded segment around the timestamp, then play from within it
        final String cameraId = _handlerActivity.getCameraId();
        long start_time = System.currentTimeMillis();

        UtilHttpAsset.listVideoGet(_handlerActivity.getContext(), cameraId, timestamp, 1
                , new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
                Log.d("LIST_VIDEO", "onStart");
            }

            @Override
            public void onFinish_EE() {
                Log.d("LIST_VIDEO", "onFinish");
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject jsonObjectResponse, JSONArray jsonArrayResponse, String responseString) {
                Log.d("LIST_VIDEO", "SUCCESS TOOK " + (System.currentTimeMillis() - start_time));
                // An empty reply only closes the dialog; no listener is told that nothing was
                // found.
                if (responseString.length() == 0 || jsonArrayResponse.length() == 0) {
                    showProgressDialog(false);
                    return;
                }

                try {
                    JSONObject json = jsonArrayResponse.getJSONObject(0);
                    String s = json.getString("s");
                    String e = json.getString("e");

                    // This is a lexicographic string comparison, so it orders times correctly only
                    // while both strings share the same fixed-width layout.
                    int compareToStart = timestamp.compareTo(s);
                    int compareToEnd = timestamp.compareTo(e);

                    String startPlay = s;
                    // Example: a segment s..e with the timestamp strictly inside starts at the
                    // timestamp; a timestamp equal to s, before s, or at or after e starts at s.
                    if (compareToStart > 0 && compareToEnd < 0) {
                        startPlay = timestamp;
                    }

                    DateTime start = UtilDateTime.getDateTimeForTimestampEEN(s);
                    DateTime end = UtilDateTime.getDateTimeForTimestampEEN(e);

                    Interval interval = new Interval(start, end);
                    long duration_seconds = interval.toDurationMillis() / Constants.NUM_MILLISECONDS_PER_SECOND;

                    play(startPlay, e);

                } catch (JSONException jsonExcept) {
                    Log.e(TAG, "play()::listVideoGet()::onSuccess_EE()::Failed", jsonExcept);
                    showProgressDialog(false);
                }
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject jsonObjectResponse, JSONArray jsonArrayResponse, String responseString, Throwable throwable) {
                showProgressDialog(false);
            }
        });
    }
    /**
     * The stored start is the base the ticker adds elapsed milliseconds to, and the stored end is
     * what completion reports.
     */
    public void play(String timestampStart, String timestampEnd) {
        showProgressDialog(true);

        _timestampStart = timestampStart;
        _timestampEnd = timestampEnd;

        int cameraUtcOffset = _handlerActivity.getCameraUtcOffset();
        String timestampStartHumanReadable = UtilDateTime.getTimestampHumanReadable(timestampStart, cameraUtcOffset, true, false);
        String timestampEndHumanReadable = UtilDateTime.getTimestampHumanReadable(timestampEnd, cameraUtcOffset, true, false);

        // assemble url
        String cameraId = _handlerActivity.getCameraId();
        _urlForVideo = "https://" + UtilConstants.getUrlSubdomain(_handlerActivity.getContext()) + ".videocloud.example";

        _empVideo.startWithInterval(cameraId, _urlForVideo, timestampStart, timestampEnd);
    }

    public String getTimestampStart() {
        return _timestampStart;
    }
    public String getTimestampEnd() {
        return _timestampEnd;
    }

    /**
     * Runs the same completion path as the delegate, so the panel hides and listeners receive
     * onVideoEnd with the stored end timestamp.
     */
    public void onCompletionEarly() {
        _handlerHolder.videoViewOnCompletion();
    }

    public void registerListener(IListenerOf_CHVideo listener) {
        _listeners.add(listener);
    }







    // Private Methods
    private String getVideoFormatAsString() {
        switch (_videoFormat) {
            case DEFAULT:
                return UtilEEVideo.getVideoFormat(_handlerActivity.getContext());

            case FLV:
                return "flv";

            case M3U8:
                return "m3u8";

            case WEBM:
                return "webm";

            default:
                return "";
        }
    }

    private void showProgressDialog(boolean shouldShow) {
        // Repeated shows are allowed; dismiss runs only if the dialog is showing.
        if (shouldShow) {
            _progressDialog.show();
        }
        else {
            if (_progressDialog.isShowing()) {
                _progressDialog.dismiss();
            }
        }
    }

    private void listeners_onVideoPrepared() {
        for (IListenerOf_CHVideo l : _listeners) {
            l.onVideoPrepared();
        }
    }
    private void listeners_onVideoStart() {
        for (IListenerOf_CHVideo l : _listeners) {
            l.onVideoStart();
        }
    }
    private void listeners_onVideoPlaying(String timestampCurrent) {
        for (IListenerOf_CHVideo l : _listeners) {
            l.onVideoPlaying(timestampCurrent);
        }
    }
    private void listeners_onVideoEnd(String timestampCurrent) {
        for (IListenerOf_CHVideo l : _listeners) {
            l.onVideoEnd(timestampCurrent);
        }
    }

    /**
     * The counter is advanced before the check, so with a tick of T ms the third run reports start
     * + 3T. Once the delegate stops playing, the chain ends and the counter keeps its value until
     * the next play event resets it.
     */
    private Runnable _runnableTickerForWhenVideoIsPlaying = new Runnable() {
        @Override
        public void run() {
            _currentPositionMs += Constants.UI_TICK_FREQUENCY_IN_MILLI_TIMELINE_FOR_VIDEOPLAYING;

            if (isPlaying()) {
                String timestampCurrent = UtilDateTime.getTimestampPlusXMilliseconds(_timestampStart, _currentPositionMs);

                listeners_onVideoPlaying(timestampCurrent);

                _handler.postDelayed(_runnableTickerForWhenVideoIsPlaying, Constants.UI_TICK_FREQUENCY_IN_MILLI_TIMELINE_FOR_VIDEOPLAYING);
            }
        }
    };

    /**
     * Inner, non-static class so the delegate's callbacks can reach this holder's state and
     * listeners.
     */
    public class HolderCHVideoHandler {
        public void videoViewOnCompletion() {
            hide();

            listeners_onVideoEnd(_timestampEnd);
        }

        public void videoViewOnPrepared(int width, int height) {
            showView();

            listeners_onVideoPrepared();
        }

        /**
         * Errors hide the panel and show a toast; no listener is notified.
         */
        public void videoViewOnError() {
            hide();

            UtilToast.showToast(_handlerActivity.getContext(), _handlerActivity.getResourceString(R.string.camerahistory_programmatic_errorRetrievingVideo));
        }

        public void videoViewOnPlay() {
            showProgressDialog(false);

            _currentPositionMs = 0;

            // Clears every pending message on _handler so that at most one ticker chain runs, even
            // if play events repeat.
            _handler.removeCallbacksAndMessages(null);
            _handler.postDelayed(_runnableTickerForWhenVideoIsPlaying, Constants.UI_TICK_FREQUENCY_IN_MILLI_TIMELINE_FOR_VIDEOPLAYING);

            listeners_onVideoStart();
        }
    }
}
