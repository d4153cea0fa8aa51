package com.velmetec.mobileapp.activity.camerahistory;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilScreen;
import com.velmetec.mobileapp.util.eagleeye.UtilEECamera;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.joda.time.Seconds;
import org.json.JSONObject;

/**
 * Collects the annotations (ANNT events) the poll service delivers for the camera and shows the
 * one that belongs to the picture on screen, in a label at the bottom of the media window.
 * Annotations are on in portrait only: in landscape the picture has the screen to itself, and
 * none are collected or shown.
 */
public class HolderCHAnnotations {
    private static final String TAG = "HolderCHAnnotations";
    /**
     * A picture shows the newest annotation made at most this long before it.
     */
    private static final int MAX_AGE_SECONDS = 10;

    private final ActivityCameraHistory.CameraHistoryHandler _handler;
    private final TextView _tvAnnotation;
    /**
     * Annotation text by EEN timestamp; the fixed-width timestamps sort in time order as text.
     * Filled from the poll thread, read on the UI thread.
     */
    private final TreeMap<String, String> _annotations = new TreeMap<>();
    private volatile boolean _isOn;

    public HolderCHAnnotations(ActivityCameraHistory.CameraHistoryHandler handler) {
        _handler = handler;

        _tvAnnotation = new TextView(handler.getActivity());
        _tvAnnotation.setBackgroundColor(0x99000000);
        _tvAnnotation.setTextColor(Color.WHITE);
        _tvAnnotation.setMaxLines(4);
        _tvAnnotation.setVisibility(View.GONE);
        View videoFrame = handler.findViewById(R.id.activity_camerahistory_mediaWindow_framelayoutForVideo);
        ViewGroup mediaWindow = (ViewGroup) videoFrame.getParent();
        mediaWindow.addView(_tvAnnotation, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        onConfigurationChanged();
    }

    public boolean isOn() {
        return _isOn;
    }

    public void onConfigurationChanged() {
        _isOn = UtilScreen.isOrientationPortrait(_handler.getContext());
        if (!_isOn)
            _tvAnnotation.setVisibility(View.GONE);
    }

    /**
     * Keeps the annotation of this camera, if the poll has one, at the camera's picture time in
     * the same poll, or now when the poll has none.
     */
    public void processPoll(JSONObject response) {
        String cameraId = _handler.getCameraId();
        if (!UtilEECamera.containsCameraEventANNTMpack(response, cameraId)) return;

        String timestamp = UtilEECamera.getTimestamp(response, cameraId);
        if (TextUtils.isEmpty(timestamp))
            timestamp = UtilDateTime.getTimestampNowAsEEN();

        String text = toText(UtilEECamera.getCameraEventANNTMpack(response, cameraId));
        synchronized (_annotations) {
            _annotations.put(timestamp, text);
        }
    }

    /**
     * Shows the newest annotation at or before the timestamp, when it is at most MAX_AGE_SECONDS
     * older; otherwise the label goes away. Runs on the UI thread whatever thread calls it.
     */
    public void showAnnotation(String timestamp) {
        if (!_isOn || TextUtils.isEmpty(timestamp)) return;

        Map.Entry<String, String> entry;
        synchronized (_annotations) {
            entry = _annotations.floorEntry(timestamp);
        }

        final String text;
        if (entry != null && Seconds.secondsBetween(UtilDateTime.getDateTimeForTimestampEEN(entry.getKey()),
                UtilDateTime.getDateTimeForTimestampEEN(timestamp)).getSeconds() <= MAX_AGE_SECONDS)
            text = entry.getValue();
        else
            text = null;

        _tvAnnotation.post(() -> {
            _tvAnnotation.setText(text);
            _tvAnnotation.setVisibility(text == null ? View.GONE : View.VISIBLE);
        });
    }

    /**
     * One "key: value" line for each field of the annotation.
     */
    private static String toText(JSONObject mpack) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> it = mpack.keys(); it.hasNext(); ) {
            String key = it.next();
            if (sb.length() > 0) sb.append("\n");
            sb.append(key).append(": ").append(mpack.opt(key));
        }
        return sb.toString();
    }
}
