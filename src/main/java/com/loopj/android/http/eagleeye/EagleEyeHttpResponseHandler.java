package com.loopj.android.http.eagleeye;

import android.os.Handler;
import android.os.Looper;

import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Turns OkHttp callbacks into onSuccess_EE for 2xx responses and onFailure_EE for every other
 * status and for transport errors, each followed by onFinish_EE, all on the main thread. The body
 * is handed over as a JSONObject or a JSONArray (whichever it parses to, else both null) and as
 * text. onStart_EE is called when the request is sent.
 */
public abstract class EagleEyeHttpResponseHandler implements Callback {
    //region Declaration
    private final Handler _mainThread = new Handler(Looper.getMainLooper());
    //endregion

    //region Callback
    @Override
    public void onFailure(Call call, final IOException e) {
        _mainThread.post(() -> {
            deliverFailure(0, null, null, null, null, e);
            onFinish_EE();
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        final int statusCode = response.code();
        final Header[] headers = UtilAsyncHttpClient.getHeaders(response);
        final String body = response.body() == null ? "" : response.body().string();
        Object json = parse(body);
        final JSONObject jsonObject = json instanceof JSONObject ? (JSONObject) json : null;
        final JSONArray jsonArray = json instanceof JSONArray ? (JSONArray) json : null;
        _mainThread.post(() -> {
            if (statusCode >= 200 && statusCode < 300) {
                deliverSuccess(statusCode, headers, jsonObject, jsonArray, body);
            } else {
                deliverFailure(statusCode, headers, jsonObject, jsonArray, body, null);
            }
            onFinish_EE();
        });
    }
    //endregion

    //region Abstract Methods
    public abstract void onStart_EE();

    public abstract void onFinish_EE();

    public abstract void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString);

    public abstract void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable);
    //endregion

    //region Helper Methods
    void deliverSuccess(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
        onSuccess_EE(statusCode, headers, response, responseArray, responseString);
    }

    void deliverFailure(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
        onFailure_EE(statusCode, headers, response, responseArray, responseString, throwable);
    }

    private static Object parse(String body) {
        try {
            return new JSONTokener(body).nextValue();
        } catch (JSONException e) {
            return null;
        }
    }
    //endregion
}
