/*
 * Posts feedback to the URL from ConstantsHttp2.url_feedback with the caller's JSON body and
 * content type; the response goes to the OkHttp Callback.
 */
package com.velmetec.mobileapp.util.http;

import android.content.Context;

import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.constant.ConstantsHttp2;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

import okhttp3.Callback;

import org.json.JSONObject;

/**
 * Static wrapper around the feedback endpoint.
 */
public class UtilHttpFeedback implements ConstantsHttp {
    //region Constructor
    private UtilHttpFeedback() {
    }
    //endregion

    //region Public Methods
    public static void post(Context context, JSONObject params, String contentType, Callback responseHandler) {
        // The context, a null argument and the content type are handed to this
        // UtilAsyncHttpClient.post overload unchanged.
        UtilAsyncHttpClient.post(context, ConstantsHttp2.url_feedback(context), null, params, contentType, responseHandler);
    }
    //endregion
}
