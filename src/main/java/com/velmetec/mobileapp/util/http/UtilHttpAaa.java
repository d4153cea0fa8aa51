/*
 * Static wrappers that send sign-in, two-factor, account-creation, password, account-switch and
 * session requests, each building a small JSON body (or none) and handing it with the caller's
 * OkHttp Callback to UtilAsyncHttpClient. Some endpoints are fixed absolute URLs, while the ones
 * taking a Context get their URL from ConstantsHttp2. authorizeTwoFactor and authorizePost both
 * take a token string, and authorizePost adds a two-factor code only when one is given. Nothing
 * here waits for a reply; every result reaches the caller only through the callback.
 */
package com.velmetec.mobileapp.util.http;

import android.content.Context;

import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.constant.ConstantsHttp2;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UtilHttpAaa implements ConstantsHttp {
    //region Constructor
    private UtilHttpAaa() {
    }
    //endregion

    //region Public Methods
    public static void authenticatePost(String username, String password, Callback responseHandler) {
        // The realm entry is a fixed value, so only username and password vary between calls.
        JSONObject params = new JSONObject();
        try {
            params.put("username", username);
            params.put("password", password);
            params.put("realm", "camvendor");
        } catch (JSONException e) {
            e.printStackTrace();
            // If the body cannot be built the request is never sent and the callback is never
            // called, so a caller waiting on it gets no signal at all.
            return;
        }
        UtilAsyncHttpClient.post("https://login.camvendor.example/g/aaa/authenticate", params, responseHandler);
    }

    public static void authorizeTwoFactor(String token, String value, Callback responseHandler) {
        JSONObject jsonParams = new JSONObject();
        try {
            jsonParams.put("token", token);
            jsonParams.put("two_factor_authentication_type", value);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        UtilAsyncHttpClient.post("https://login.camvendor.example/g/aaa/two_factor_authenticate", jsonParams, responseHandler);
    }

    public static void authorizePost(String token, String twoFactor, Callback responseHandler) {
        JSONObject params = new JSONObject();
        try {
            params.put("token", token);
            // A null code leaves the key out entirely rather than sending a JSON null, so such a
            // call carries only the token.
            if (twoFactor != null) {
                params.put("two_factor_authentication_code", twoFactor);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        UtilAsyncHttpClient.post("https://login.camvendor.example/g/aaa/authorize", params, responseHandler);
    }

    public static void createAccount(String email, String password, Callback responseHandler) {
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
            params.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        UtilAsyncHttpClient.post("https://login.camvendor.example/g/aaa/create_account", params, responseHandler);

    }

    /**
     * The body is sent exactly as the caller built it; no fields are added here.
     */
    public static void changePasswordPost(Context context, JSONObject params, Callback responseHandler) {
        UtilAsyncHttpClient.post(ConstantsHttp2.url_aaa_changepassword(context), params, responseHandler);
    }

    public static void forgotPasswordPost(JSONObject params, Callback responseHandler) {
        UtilAsyncHttpClient.post("https://login.camvendor.example/g/aaa/forgot_password", params, responseHandler);
    }

    public static void switchAccountPost(Context context, String account, Callback responseHandler) {
        JSONObject params = new JSONObject();
        try {
            params.put("account_id", account);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        UtilAsyncHttpClient.post(ConstantsHttp2.url_aaa_switch_account(context), params, responseHandler);
    }

    public static void isAuthGet(Callback responseHandler) {
        UtilAsyncHttpClient.get("https://login.camvendor.example/g/aaa/isauth", responseHandler);
    }

    public static void logoutPost(Context context, Callback responseHandler) {
        UtilAsyncHttpClient.post(ConstantsHttp2.url_aaa_logout(context), responseHandler);
    }

    public static void isAuth(Context context, final Callback callback) {
        // With a null context nothing is sent and the callback is never invoked.
        if(context == null) {
            return;
        }

        // The inner onFailure is empty, so an I/O failure reaches no one; the caller's callback
        // hears only about a 401.
        UtilAsyncHttpClient.get(ConstantsHttp2.url_is_auth(context), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            // Only an unauthorized response is reported to the caller
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Closing first releases the body, which is never read; the status code is held in
                // the Response object and stays readable after close.
                response.close();
                // The caller's onFailure receives a null exception here, so it must not assume the
                // IOException argument is non-null.
                if (response.code() == 401) {
                    callback.onFailure(call, null);
                }
            }
        });
    }
    //endregion
}
