package com.velmetec.mobileapp.util.http;

import android.content.Context;

import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.constant.ConstantsHttp2;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

import okhttp3.Callback;

/**
 * Static wrappers around the actions on all of the account's cameras.
 */
public class UtilHttpAction implements ConstantsHttp {
    //region Constructor
    private UtilHttpAction() {
    }
    //endregion

    //region Public Methods
    public static void allOnPost(Context context, Callback responseHandler) {
        UtilAsyncHttpClient.post(ConstantsHttp2.url_all_on_off(context, true), responseHandler);
    }

    public static void allOffPost(Context context, Callback responseHandler) {
        UtilAsyncHttpClient.post(ConstantsHttp2.url_all_on_off(context, false), responseHandler);
    }
    //endregion
}
