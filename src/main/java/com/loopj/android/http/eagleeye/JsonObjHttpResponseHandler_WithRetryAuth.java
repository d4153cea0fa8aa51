/*
 * Handles a 401 on the first attempt by signing in again, then sends the same request once more.
 * If the system holds an account of the app's type, it closes the 401 response and calls
 * authenticatePost with the stored name and password. It then calls authorizePost with the
 * returned token, calls onRetry_EE and enqueues the same request again with this handler. Every
 * result, including sign-in failures, goes through the overridden deliverSuccess and
 * deliverFailure. These call both the full and the short form of each callback.
 */
package com.loopj.android.http.eagleeye;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.http.UtilHttpAaa;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An EagleEyeHttpResponseHandler that, when the session has expired (401), signs in again once
 * with the account stored in the system (authenticate, then authorize), calls onRetry_EE and
 * sends the same request again. Without a stored account, or when that sign-in fails, the 401 is
 * delivered to onFailure_EE.
 */
public abstract class JsonObjHttpResponseHandler_WithRetryAuth extends EagleEyeHttpResponseHandler {
    //region Declaration
    private final Context _context;
    /**
     * Set before the sign-in starts and never reset, so one handler instance retries at most once
     * in its lifetime; a second 401 is delivered as a failure.
     */
    private boolean _retried = false;
    //endregion

    //region Constructor
    public JsonObjHttpResponseHandler_WithRetryAuth(Context context) {
        // Kept only for the AccountManager lookups, which run when a response arrives, possibly
        // after the calling screen is gone.
        _context = context.getApplicationContext();
    }
    //endregion

    //region Callback
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Only a 401 before any retry looks up an account. Any other status, or a 401 on the
        // retried call, gives null and takes the normal delivery path. Example: 401, sign-in, then
        // 401 again ends in onFailure_EE with 401.
        Account account = response.code() != 401 || _retried ? null : getStoredAccount();
        if (account == null) {
            super.onResponse(call, response);
            return;
        }
        // Set before the asynchronous sign-in so that a 401 on the re-sent request is delivered
        // instead of starting another sign-in.
        _retried = true;
        // super.onResponse, which reads the body, is skipped here, so the response is closed to
        // release it.
        response.close();
        // Taken now because an OkHttp Call runs only once; the retry makes a new call from this
        // request.
        final Request request = call.request();
        String password = AccountManager.get(_context).getPassword(account);
        UtilHttpAaa.authenticatePost(account.name, password, new EagleEyeHttpResponseHandlerResultOnly() {
            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // The token from the authenticate body is passed on, or an empty string when the
                // key is absent.
                UtilHttpAaa.authorizePost(response.optString("token"), null, new EagleEyeHttpResponseHandlerResultOnly() {
                    @Override
                    public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                        // Runs on the main thread just before the request is re-sent; the new
                        // response comes back through onResponse with _retried already true.
                        onRetry_EE();
                        UtilAsyncHttpClient.client.newCall(request).enqueue(JsonObjHttpResponseHandler_WithRetryAuth.this);
                    }

                    @Override
                    public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                        // The caller sees the status and body of the failed authorize step, not
                        // the original 401. onFinish_EE is called here because the result-only
                        // handler's own finish does nothing.
                        deliverFailure(statusCode, headers, response, responseArray, responseString, throwable);
                        onFinish_EE();
                    }
                });
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // Same as for authorize: the authenticate failure is reported, and the outer
                // handler's finish is triggered explicitly.
                deliverFailure(statusCode, headers, response, responseArray, responseString, throwable);
                onFinish_EE();
            }
        });
    }
    //endregion

    //region Public Methods
    public abstract void onRetry_EE();

    /**
     * The success in its JSON-only form, called after the full onSuccess_EE.
     */
    public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray) {
    }

    /**
     * The failure in its short form, called after the full onFailure_EE.
     */
    public void onFailure_EE(int statusCode, Header[] headers, Throwable throwable, String responseString, JSONObject response) {
    }
    //endregion

    //region Helper Methods
    @Override
    void deliverSuccess(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
        // The full form runs first, then the JSON-only form; a subclass may override either or
        // both.
        onSuccess_EE(statusCode, headers, response, responseArray, responseString);
        onSuccess_EE(statusCode, headers, response, responseArray);
    }

    @Override
    void deliverFailure(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
        onFailure_EE(statusCode, headers, response, responseArray, responseString, throwable);
        // The short form takes the throwable before the response text, unlike the full form.
        onFailure_EE(statusCode, headers, throwable, responseString, response);
    }

    private Account getStoredAccount() {
        // With several accounts of this type stored, only the first is used.
        Account[] accounts = AccountManager.get(_context).getAccountsByType(Constants.ACCOUNT_TYPE);
        return accounts.length == 0 ? null : accounts[0];
    }
    //endregion
}
