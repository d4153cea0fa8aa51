/*
 * Sends layout requests to the one URL from ConstantsHttp2.url_layout, picking the HTTP method per
 * call; bodies are JSON objects, a delete names the layout by id, and results go to the OkHttp
 * Callback.
 */
package com.velmetec.mobileapp.util.http;

import android.content.Context;

import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.constant.ConstantsHttp2;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Callback;

import org.json.JSONObject;

/**
 * Static wrappers around the layout endpoint: put creates a layout, post updates one.
 */
public class UtilHttpLayout implements ConstantsHttp {
    //region Constructor
    private UtilHttpLayout() {
    }
    //endregion

    //region Public Methods
    public static void put(Context context, JSONObject params, Callback responseHandler) {
        // The content type is fixed here to application/json and the context is passed on, neither
        // of which post does.
        UtilAsyncHttpClient.put(context, ConstantsHttp2.url_layout(context), params, "application/json", responseHandler);
    }

    public static void post(Context context, JSONObject params, Callback responseHandler) {
        UtilAsyncHttpClient.post(ConstantsHttp2.url_layout(context), params, responseHandler);
    }

    public static void delete(Context context, String layoutId, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        // The id goes as a request parameter, not as a JSON body.
        params.put("id", layoutId);
        UtilAsyncHttpClient.delete(context, ConstantsHttp2.url_layout(context), params, responseHandler);
    }
    //endregion
}
