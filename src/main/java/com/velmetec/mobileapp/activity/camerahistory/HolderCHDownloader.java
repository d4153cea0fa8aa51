package com.velmetec.mobileapp.activity.camerahistory;

import android.app.Activity;
import android.util.Log;

import com.velmetec.mobileapp.ActivityCameraHistory;
import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.util.UtilDateTime;
import com.velmetec.mobileapp.util.UtilToast;
import com.velmetec.mobileapp.util.http.UtilHttpAsset;
import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the service to export a clip of the camera as a video file. The file itself is fetched
 * later from the downloads screen.
 */
public class HolderCHDownloader {
    private static final String TAG = "HolderCHDownloader";

    private final ActivityCameraHistory.CameraHistoryHandler _handler;
    private final Activity _activity;

    /**
     * The outcome of an export is toasted only while this screen is in front.
     */
    private boolean _isResumed;

    public HolderCHDownloader(ActivityCameraHistory.CameraHistoryHandler handler, Activity activity) {
        _handler = handler;
        _activity = activity;
    }

    public void onResume() {
        _isResumed = true;
    }

    public void onPause() {
        _isResumed = false;
    }

    /**
     * Exports the range with the defaults of the download dialog: the first download type, the
     * camera name and the clip start (camera time) as description, no notes, no timestamp overlay,
     * normal speed.
     */
    public void downloadClip(String timestampStart, String timestampEnd) {
        String downloadType = _activity.getResources().getStringArray(R.array.download_type)[0];
        String description = _handler.getCameraName() + " " + UtilDateTime.getTimestampHumanReadable(timestampStart, _handler.getCameraUtcOffset());

        UtilHttpAsset.downloadClip(_handler.getContext(), _handler.getCameraId(), timestampStart, timestampEnd, downloadType, description, "", false, 1, new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onFinish_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                if (_isResumed)
                    UtilToast.showToast(_activity, _activity.getString(R.string.download_started));
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                Log.w(TAG, "downloadClip()::onFailure_EE()::" + statusCode, throwable);
                if (_isResumed)
                    UtilToast.showToast(_activity, _activity.getString(R.string.error_download_failed));
            }
        });
    }
}
