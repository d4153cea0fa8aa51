/*
 * Requests bandwidth metrics, one GET for a camera and one for a bridge over a time range;
 * parameters go as a string map and each URL comes from ConstantsHttp2 on each call.
 */
package com.velmetec.mobileapp.util.http;

import android.content.Context;

import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.constant.ConstantsHttp2;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

/**
 * Static wrappers around the metric endpoints.
 */
public class UtilHttpMetric implements ConstantsHttp {
    //region Constructor
    private UtilHttpMetric() {
    }
    //endregion

    //region Public Methods
    public static void cameraBandwidthGet(Context context, String cameraId, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        // Only the camera id is sent, with no time range.
        params.put("id", cameraId);
        UtilAsyncHttpClient.get(context, ConstantsHttp2.url_metric_camera_bandwidth(context), params, responseHandler);
    }

    /**
     * Timestamps are EEN timestamps (yyyyMMddHHmmss.SSS, UTC).
     */
    public static void bridgeBandwidthGet(Context context, String bridgeId, String startTimestamp, String endTimestamp, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", bridgeId);
        // The caller must format both timestamps; they are sent exactly as given.
        params.put("start_timestamp", startTimestamp);
        params.put("end_timestamp", endTimestamp);
        UtilAsyncHttpClient.get(context, ConstantsHttp2.url_metric_bridge_bandwidth(context), params, responseHandler);
    }
    //endregion
}
