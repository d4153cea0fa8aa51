/*
 * Sends account requests to the URL from ConstantsHttp2.url_account, looked up on each call: a GET
 * with the account id as the "id" parameter, or a POST with a JSON body; the outcome goes to the
 * OkHttp Callback.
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
 * Static wrappers around the account endpoint.
 */
public class UtilHttpAccount implements ConstantsHttp {
    //region Constructor
    private UtilHttpAccount() {
    }
    //endregion

    //region Public Methods
    public static void get(Context context, String accountId, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", accountId);
        UtilAsyncHttpClient.get(context, ConstantsHttp2.url_account(context), params, responseHandler);
    }

    public static void post(Context context, JSONObject params, Callback responseHandler) {
        // Unlike get, the context here only builds the URL and is not passed to the client.
        UtilAsyncHttpClient.post(ConstantsHttp2.url_account(context), params, responseHandler);
    }
    //endregion
}
