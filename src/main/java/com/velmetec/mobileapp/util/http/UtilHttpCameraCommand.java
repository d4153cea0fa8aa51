package com.velmetec.mobileapp.util.http;

import android.content.Context;

import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.constant.ConstantsHttp2;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static wrapper around the camera command endpoint.
 */
public class UtilHttpCameraCommand implements ConstantsHttp {
    //region Constructor
    private UtilHttpCameraCommand() {
    }
    //endregion

    //region Public Methods
    /**
     * Sends a PTZ command, a Base64-encoded JSON array such as ["status"] or ["rel", {...}].
     */
    public static void PTZ(Context context, String cameraId, String commandBase64, Callback responseHandler) {
        JSONObject params = new JSONObject();
        try {
            params.put("id", cameraId);
            params.put("command", commandBase64);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        UtilAsyncHttpClient.post(ConstantsHttp2.url_camera_command(context), params, responseHandler);
    }
    //endregion
}
