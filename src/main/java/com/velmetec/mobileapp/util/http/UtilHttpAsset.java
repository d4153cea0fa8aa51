/*
 * Requests camera image assets and video listings, and asks the server to prepare clip downloads.
 * The asset, previous and next lookups each build a query map of device id, timestamp, asset class
 * and a fixed high quality, then go through the local get helpers. Those helpers run on a
 * dedicated OkHttpClient built once in the static block, with an SNI-aware TLS socket factory, no
 * cache and the cookie jar taken from UtilAsyncHttpClient, so both clients send the same cookies.
 * Video listing and clip downloads go through UtilAsyncHttpClient instead. Every call is
 * asynchronous and reports only through the Callback.
 */
package com.velmetec.mobileapp.util.http;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.velmetec.mobileapp.TlsSniSocketFactory;
import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.constant.ConstantsHttp2;
import com.velmetec.mobileapp.enum_ee.http.E_Asset_AssetClass;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilHttpAsset implements ConstantsHttp {
    //region Declaration
    protected static final String TAG = "UtilHttpAsset";
    /**
     * Assigned once when the class loads; it stays null if either exception below is caught while
     * the client is being built.
     */
    public static OkHttpClient client;
    //endregion

    //region Constructor
    static {
        try {
            TlsSniSocketFactory tlsSniSocketFactory = new TlsSniSocketFactory();
            // The pool keeps up to 16 idle connections for 90 seconds each, and a connection
            // attempt gives up after 8 seconds.
            client = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(16, 90, TimeUnit.SECONDS))
                    .connectTimeout(8, TimeUnit.SECONDS)
                    .cache(null)
                    .cookieJar(UtilAsyncHttpClient.getCookieStore())
                    .sslSocketFactory(tlsSniSocketFactory, tlsSniSocketFactory.getTrustManager())
                    .build();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    private UtilHttpAsset() {
    }
    //endregion

    //region Public Methods
    public static synchronized void assetGet(Context context, boolean isMbx, String deviceId, String time, E_Asset_AssetClass asset, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        params.put("timestamp", time);
        params.put("asset_class", asset.toString());
        params.put("quality", "high");
        if (isMbx) {
            // The flag is sent as a key with an empty value, so the query gets "mbx=" and only the
            // key's presence carries meaning.
            params.put("mbx", "");
        }

        get(context, ConstantsHttp2.url_asset_asset(context), params, responseHandler);
    }

    /**
     * Same query as assetGet; only the endpoint differs.
     */
    public static void prevGet(Context context, boolean isMbx, String deviceId, String time, E_Asset_AssetClass asset, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        params.put("timestamp", time);
        params.put("asset_class", asset.toString());
        params.put("quality", "high");
        if (isMbx) {
            params.put("mbx", "");
        }

        get(context, ConstantsHttp2.url_asset_prev(context), params, responseHandler);
    }

    public static void prevGetWithToken(Context context, boolean isMbx, String deviceId, String time, E_Asset_AssetClass asset, String token, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        params.put("timestamp", time);
        params.put("asset_class", asset.toString());
        params.put("quality", "high");
        // The token goes into the query string under key "A", so it is part of the request URL.
        params.put("A", token);
        if (isMbx) {
            params.put("mbx", "");
        }

        get(context, ConstantsHttp2.url_asset_prev(context), params, responseHandler);
    }

    public static void afterGet(Context context, boolean isMbx, String deviceId, String time, E_Asset_AssetClass asset, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("id", deviceId);
        params.put("timestamp", time);
        params.put("asset_class", asset.toString());
        params.put("quality", "high");
        if (isMbx) {
            params.put("mbx", "");
        }

        get(context, ConstantsHttp2.url_asset_after(context), params, responseHandler);
    }

    public static void listVideoGet(Context context, String cameraID, String startTimestamp, int count, Callback responseHandler) {
        Map<String, String> params = new HashMap<>();
        params.put("t", startTimestamp);
        params.put("c", cameraID);
        // count is sent as decimal text, e.g. 25 becomes "25"; the "o" value is fixed.
        params.put("count", String.valueOf(count));
        params.put("o", "coalesce");

        // The whole query map, camera ID included, is written to the debug log.
        Log.d("LIST_VIDEO", params.toString());
        UtilAsyncHttpClient.get(context, ConstantsHttp2.url_asset_list_video(context), params, responseHandler);
    }

    public static void downloadClip(Context context, String cameraId, String beginTimestampISO, String endTimestampISO, String downloadType, String description, String notes, boolean isTimestampEnable, int speed, Callback responseHandler) {
        try {
            JSONObject params = new JSONObject();
            params.put("camera_id", cameraId);
            params.put("download_type", downloadType);
            params.put("start_timestamp", beginTimestampISO);
            params.put("end_timestamp", endTimestampISO);
            params.put("video_description", description);
            params.put("notes", notes);
            params.put("video_format", "mp4");
            params.put("is_timestamp_enabled", isTimestampEnable);
            // playback_speed is sent only for the timelapse type, matched case-insensitively; for
            // other types the speed argument is ignored. downloadType must be non-null.
            if (downloadType.equalsIgnoreCase("timelapse")) {
                params.put("playback_speed", speed);
            }

            // The body goes as JSON in a PUT request rather than as query parameters.
            UtilAsyncHttpClient.put(context, "https://login.camvendor.example/g//video_download", params, "application/json", responseHandler);
        } catch (JSONException e) {
            // On a JSON error nothing is sent and the callback never fires.
            e.printStackTrace();
        }
    }
    //endregion

    //region Helper Methods
    public static void get(String url, Map<String, String> params, Callback responseHandler) {
        // The query is built by hand; each value is URL-encoded, so an "&", "=" or "+" inside a
        // value stays in it. A null value appears as the text "null". An empty map leaves a
        // trailing "?".
        String urlWithQuery = url + "?";

        // HashMap gives no key order, so parameter order in the URL can vary: {id=7, quality=high}
        // may give "url?id=7&quality=high" or "url?quality=high&id=7".
        String[] keys = new String[params.keySet().size()];
        params.keySet().toArray(keys);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            urlWithQuery += String.format("%s=%s", key, Uri.encode(params.get(key)));
            // Skipping the separator after the last pair keeps the query from ending in "&".
            if (i < keys.length - 1) {
                urlWithQuery += "&";
            }
        }

        Request request = new Request.Builder().url(urlWithQuery).build();
        // enqueue runs the request on OkHttp's dispatcher threads, so the callback is not called
        // on the calling thread.
        Call call = client.newCall(request);
        call.enqueue(responseHandler);
    }

    public static void get(String url, Callback responseHandler) {
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(responseHandler);
    }

    public static void get(Context context, String url, Callback responseHandler) {
        Request request = new Request.Builder().url(url).build();
        Call call = client.newCall(request);
        call.enqueue(responseHandler);
    }

    public static void get(Context context, String url, Map<String, String> params, Callback responseHandler) {
        get(url, params, responseHandler);
    }
    //endregion
}
