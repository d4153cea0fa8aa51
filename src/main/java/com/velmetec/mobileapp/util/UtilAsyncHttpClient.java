/*
 * Sends requests asynchronously through one shared OkHttp client. The public overloads build a
 * Request, with query parameters for get and delete and a JSON or form body for post and put, and
 * hand it to enqueue, which calls onStart_EE on EagleEye handlers before queuing. An interceptor
 * on the client moves each request to the server-address system property when it is set. The
 * cookie jar keeps cookies by name across hosts and sends each unexpired one, and getAuthToken
 * reads auth_key from the same store. The Context arguments are not used.
 */
package com.velmetec.mobileapp.util;

import android.content.Context;

import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.velmetec.mobileapp.constant.ConstantsHttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * The app's one HTTP client: get, post, put and delete on a shared OkHttp client whose cookie jar
 * keeps the session cookies (auth_key) for every request.
 */
public class UtilAsyncHttpClient implements ConstantsHttp {
    //region Declaration
    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Declared before client because static fields initialise in textual order; placed after it,
     * the builder would receive null.
     */
    private static final EECookieStore _cookieStore = new EECookieStore();
    /**
     * Every call made on this client goes through redirectToServer before it is sent, and the
     * cookie jar then adds the stored cookies.
     */
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .cookieJar(_cookieStore)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(chain -> chain.proceed(redirectToServer(chain.request())))
            .build();
    //endregion

    //region Constructor
    private UtilAsyncHttpClient() {
    }
    //endregion

    //region Public Methods
    public static EECookieStore getCookieStore() {
        return _cookieStore;
    }

    /**
     * A mutable one-entry map for the params overloads, e.g. makeParams("id", "abc") gives
     * {id=abc}.
     */
    public static Map<String, String> makeParams(String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    /**
     * Copies OkHttp's headers in order into Apache Header objects, keeping repeated names such as
     * several Set-Cookie lines as separate entries, which UtilHeader's readers scan.
     */
    public static Header[] getHeaders(Response response) {
        Header[] headers = new Header[response.headers().size()];
        for (int i = 0; i < headers.length; i++) {
            headers[i] = new BasicHeader(response.headers().name(i), response.headers().value(i));
        }
        return headers;
    }

    /**
     * Cancels every queued and running call of the shared client, whichever screen started it.
     */
    public static void cancelAllRequests() {
        client.dispatcher().cancelAll();
    }

    public static void get(String url, Callback responseHandler) {
        get(url, null, responseHandler);
    }

    public static void get(Context context, String url, Callback responseHandler) {
        get(url, null, responseHandler);
    }

    public static void get(Context context, String url, Map<String, String> params, Callback responseHandler) {
        get(url, params, responseHandler);
    }

    /**
     * A null params map adds no query parameters.
     */
    public static void get(String url, Map<String, String> params, Callback responseHandler) {
        enqueue(new Request.Builder().url(withQuery(url, params)).get(), responseHandler);
    }

    /**
     * Posts an empty body with no content type.
     */
    public static void post(String url, Callback responseHandler) {
        enqueue(new Request.Builder().url(url).post(RequestBody.create(null, new byte[0])), responseHandler);
    }

    /**
     * A null params object posts "{}" as application/json; charset=utf-8.
     */
    public static void post(String url, JSONObject params, Callback responseHandler) {
        enqueue(new Request.Builder().url(url).post(jsonBody(params, null)), responseHandler);
    }

    /**
     * The given headers are added to the request; a null contentType falls back to JSON.
     */
    public static void post(Context context, String url, Header[] headers, JSONObject params, String contentType, Callback responseHandler) {
        Request.Builder builder = new Request.Builder().url(url).post(jsonBody(params, contentType));
        if (headers != null) {
            for (Header header : headers) {
                builder.addHeader(header.getName(), header.getValue());
            }
        }
        enqueue(builder, responseHandler);
    }

    public static void put(Context context, String url, JSONObject params, String contentType, Callback responseHandler) {
        enqueue(new Request.Builder().url(url).put(jsonBody(params, contentType)), responseHandler);
    }

    /**
     * The params go as a form-encoded body.
     */
    public static void put(Context context, String url, Map<String, String> params, Callback responseHandler) {
        // Unlike get and delete, params must not be null here, since entrySet is read directly.
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.add(param.getKey(), param.getValue());
        }
        enqueue(new Request.Builder().url(url).put(form.build()), responseHandler);
    }

    /**
     * Params go in the query string, as with get, and the request has no body.
     */
    public static void delete(Context context, String url, Map<String, String> params, Callback responseHandler) {
        enqueue(new Request.Builder().url(withQuery(url, params)).delete(), responseHandler);
    }
    //endregion

    //region Helper Methods
    private static void enqueue(Request.Builder builder, Callback responseHandler) {
        // Runs on the calling thread before the call is queued, so the handler sees its start
        // before any response callback.
        if (responseHandler instanceof EagleEyeHttpResponseHandler) {
            ((EagleEyeHttpResponseHandler) responseHandler).onStart_EE();
        }
        // Returns at once; the handler's onResponse or onFailure runs later on an OkHttp
        // dispatcher thread.
        client.newCall(builder.build()).enqueue(responseHandler);
    }

    private static RequestBody jsonBody(JSONObject params, String contentType) {
        // MediaType.parse gives null for a malformed content type, and the body is then sent
        // without one.
        MediaType mediaType = contentType == null ? MEDIA_TYPE_JSON : MediaType.parse(contentType);
        return RequestBody.create(mediaType, params == null ? "{}" : params.toString());
    }

    private static HttpUrl withQuery(String url, Map<String, String> params) {
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse, so a bad url
        // fails here, on the caller's thread, before anything is queued.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Values are percent-encoded and appended after any query already in the url, e.g.
                // {q=a b} adds q=a%20b.
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.build();
    }

    /**
     * With the server-address setting, every request (fixed hosts and websockets included) goes to
     * that address, keeping its path and query.
     */
    private static Request redirectToServer(Request request) {
        // Read on every request, so a changed property applies to the next call without rebuilding
        // the client.
        String server = System.getProperty(PROPERTY_SERVER_URL);
        if (server == null || server.isEmpty()) {
            return request;
        }
        HttpUrl target = HttpUrl.get(server);
        HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
        return request.newBuilder().url(url).build();
    }
    //endregion

    //region Helper Classes
    /**
     * The session's cookies by name. Every request carries all of them: the session spans the
     * login host and the account's hosts.
     */
    public static class EECookieStore implements CookieJar {
        /**
         * Keyed by name alone, so a cookie of the same name from another host or path replaces the
         * stored one.
         */
        public HashMap<String, Cookie> cookieStore = new HashMap<>();

        @Override
        public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            // Within one response, a later cookie overwrites an earlier one of the same name.
            for (Cookie cookie : cookies) {
                cookieStore.put(cookie.name(), cookie);
            }
        }

        @Override
        public synchronized List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> cookies = new ArrayList<>();
            long now = System.currentTimeMillis();
            for (Cookie cookie : cookieStore.values()) {
                // Expired cookies stay in the map and are filtered out only here.
                if (cookie.expiresAt() > now) {
                    cookies.add(cookie);
                }
            }
            return cookies;
        }

        /**
         * The auth_key cookie's value, or null before a login.
         */
        public synchronized String getAuthToken() {
            // This lookup does not check expiry, unlike loadForRequest.
            Cookie authKey = cookieStore.get("auth_key");
            return authKey == null ? null : authKey.value();
        }
    }
    //endregion
}
