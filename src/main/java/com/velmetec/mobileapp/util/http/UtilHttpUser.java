/*
 * Wrappers for user, push-token and terms-notice requests. Each one resolves its URL from the
 * Context through ConstantsHttp2 and sends through UtilAsyncHttpClient with the caller's Callback.
 * Push-token registration and removal send the same platform and token pair, using PUT and DELETE
 * respectively. noticePut builds its JSON body from a list of notice IDs before sending, and
 * cancelRequest passes straight through to UtilAsyncHttpClient.cancelAllRequests.
 */
package com.velmetec.mobileapp.util.http;

import android.content.Context;
import android.util.Log;

import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.constant.ConstantsHttp2;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Callback;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilHttpUser implements ConstantsHttp {
    //region Constructor
    private UtilHttpUser() {
    }
    //endregion

    //region Public Methods
    public static void addToken(Context context, String token, Callback responseHandler) {
        Log.i("FIREBASE", "Registering push token");

        HashMap<String, String> params = new HashMap<String, String>();
        // The platform is fixed, so a token registered here is always tagged as android.
        params.put("platform", "android");
        params.put("token", token);
        UtilAsyncHttpClient.put(context, ConstantsHttp2.url_push_token(context), params, responseHandler);
    }

    public static void removeToken(Context context, String token, Callback responseHandler) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("platform", "android");
        params.put("token", token);
        UtilAsyncHttpClient.delete(context, ConstantsHttp2.url_push_token(context), params, responseHandler);
    }

    public static void get(Context context, Callback responseHandler) {
        // Without an id the user URL is requested with no query.
        UtilAsyncHttpClient.get(context, ConstantsHttp2.url_user(context), responseHandler);
    }

    public static void get(Context context, String userId, Callback responseHandler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", userId);
        UtilAsyncHttpClient.get(context, ConstantsHttp2.url_user(context), params, responseHandler);
    }

    public static void post(Context context, JSONObject params, Callback responseHandler) {
        // The body is sent unchanged as application/json.
        UtilAsyncHttpClient.post(context, ConstantsHttp2.url_user(context), null, params, "application/json", responseHandler);
    }

    public static void put(Context context, JSONObject params, Callback responseHandler) {
        UtilAsyncHttpClient.put(context, ConstantsHttp2.url_user(context), params, "application/json", responseHandler);
    }

    public static void delete(Context context, String userId, Callback responseHandler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", userId);
        UtilAsyncHttpClient.delete(context, ConstantsHttp2.url_user(context), params, responseHandler);
    }

    public static void noticeGet(Context context, String userId, Callback responseHandler) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", userId);
        UtilAsyncHttpClient.get(context, ConstantsHttp2.url_users_terms(context), params, responseHandler);
    }

    public static void noticePut(Context context, List<String> noticeIDs, Callback responseHandler) {
        String quotedIds = "";
        // Working on a copy keeps the caller's list unchanged when remove(0) runs below.
        List<String> ids = new ArrayList<String>();

        for (String noticeId : noticeIDs) {
            ids.add(noticeId);
        }

        if (!ids.isEmpty()) {
            // JSONObject.quote adds the surrounding quotes and escapes quotes and backslashes, so
            // every ID stays a valid JSON string. The first ID is taken alone so that only later
            // IDs get a leading comma.
            quotedIds = JSONObject.quote(ids.get(0));
            ids.remove(0);
        }

        for (String noticeId : ids) {
            quotedIds += "," + JSONObject.quote(noticeId);
        }

        // ["a","b"] yields {"urls":["a","b"]}; an empty list yields {"urls":[]} and is still sent.
        String urlsJSON = String.format("{\"urls\":[%s]}", quotedIds);
        try {
            JSONObject params = new JSONObject(urlsJSON);
            UtilAsyncHttpClient.put(context, ConstantsHttp2.url_users_terms(context), params, "application/json", responseHandler);
        } catch (JSONException e) {
            // Reaching here means the body was not valid JSON; nothing is sent and the callback
            // never fires.
            e.printStackTrace();
        }
    }

    public static void cancelRequest() {
        // Delegates to the shared client, so this is not limited to requests sent from this class.
        UtilAsyncHttpClient.cancelAllRequests();
    }
    //endregion
}
