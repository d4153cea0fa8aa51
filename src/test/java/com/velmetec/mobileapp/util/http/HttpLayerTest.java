/*
 * Drives the HTTP helpers against a local MockWebServer whose address is passed through a system
 * property, and records each handler callback as a short string in events. Callbacks are delivered
 * on the main looper, which Robolectric runs only when idled, so each request is followed by
 * awaitMain before the events are read. The cookie store is static and shared by the API and asset
 * clients, so setUp clears it before every test, and the recorded Cookie headers show which
 * session each request carried. The server answers requests in the order its responses were
 * enqueued, one response per request.
 */
package com.velmetec.mobileapp.util.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.loopj.android.http.eagleeye.JsonObjHttpResponseHandler_WithRetryAuth;
import com.velmetec.mobileapp.EENResponseHandler;
import com.velmetec.mobileapp.constant.Constants;
import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.enum_ee.http.E_Asset_AssetClass;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The HTTP layer against a local server: the address setting, the response handlers' success and
 * failure paths, the session cookie and the re-login on 401.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private MockWebServer server;
    private Context context;
    /**
     * Each callback appends one entry, so the list's size counts callbacks and its order is the
     * order in which they ran.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // url("/") ends in a slash; stripping it lets request paths such as /g/aaa/authenticate be
        // appended without a double slash.
        System.setProperty(ConstantsHttp.PROPERTY_SERVER_URL, server.url("/").toString().replaceAll("/$", ""));
        context = RuntimeEnvironment.getApplication();
        // The cookie store outlives each test, so without this a session from an earlier test
        // would be sent.
        UtilAsyncHttpClient.getCookieStore().cookieStore.clear();
    }

    @After
    public void tearDown() throws Exception {
        // Removing the address keeps later code from reaching this server once it is stopped.
        System.clearProperty(ConstantsHttp.PROPERTY_SERVER_URL);
        server.shutdown();
    }

    @Test
    public void fixedLoginHostGoesToTheSetServerAndTheSessionCookieIsKept() throws Exception {
        // Two responses, the login and the device list; the Set-Cookie on the login response is
        // the session that the later requests must carry.
        server.enqueue(new MockResponse().setBody("{\"token\":\"t1\"}")
                .addHeader("Set-Cookie", "auth_key=k1; Path=/"));
        server.enqueue(new MockResponse().setBody("[]"));

        UtilHttpAaa.authenticatePost("a@b.example", "secret", recorder());
        // The three events are start, success and finish for the login alone.
        awaitMain(() -> events.size() == 3);
        assertEquals("[start, success 200 t1, finish]", events.toString());

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/g/aaa/authenticate", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("secret", body.getString("password"));
        // The auth_key cookie from the login response is what the cookie store reports as the auth
        // token.
        assertEquals("k1", UtilAsyncHttpClient.getCookieStore().getAuthToken());

        // The next request, to an address built from the subdomain, carries the session cookie.
        UtilHttpList.devicesGet(context, "h", recorder());
        awaitMain(() -> events.size() == 6);
        request = server.takeRequest(5, TimeUnit.SECONDS);
        // The argument after the context becomes the e query parameter.
        assertEquals("/g/list/devices?e=h", request.getPath());
        assertEquals("auth_key=k1", request.getHeader("Cookie"));
        // The list body [] is an array, so recorder reports its length instead of a token.
        assertEquals("success 200 array 0", events.get(4));

        // Images come through the asset client, which shares the cookie jar.
        server.enqueue(new MockResponse().setBody("jpeg"));
        // Only the request is checked here; no events are awaited for this call.
        UtilHttpAsset.prevGet(context, false, "cam1", "20260101000000.000", E_Asset_AssetClass.PRE, recorder());
        request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getPath(), request.getPath().startsWith("/asset/prev/image.jpeg?"));
        assertTrue(request.getPath(), request.getPath().contains("asset_class=pre"));
        assertEquals("auth_key=k1", request.getHeader("Cookie"));
    }

    @Test
    public void failuresReachOnFailureButEenResponseHandlerTakesEveryStatusAsSuccess() throws Exception {
        // A 404 with a JSON error body, then a 500 with a plain body that goes to
        // EENResponseHandler.
        server.enqueue(new MockResponse().setResponseCode(404).setBody("{\"error\":\"x\"}"));
        server.enqueue(new MockResponse().setResponseCode(500).setBody("oops"));

        UtilHttpUser.get(context, recorder());
        awaitMain(() -> events.size() == 3);
        // Index 1 sits between start and finish; the error field of the JSON body reaches
        // onFailure_EE.
        assertEquals("failure 404 x", events.get(1));

        // EENResponseHandler adds a single event, so the count goes from 3 to 4.
        UtilHttpUser.get(context, new EENResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                events.add("een success " + statusCode + " " + new String(responseBody));
            }
        });
        awaitMain(() -> events.size() == 4);
        assertEquals("een success 500 oops", events.get(3));

        // With the server stopped the connection fails, so the status is 0 and a throwable is
        // passed; events 4 to 6 are start, failure and finish.
        server.shutdown();
        UtilHttpUser.get(context, recorder());
        awaitMain(() -> events.size() == 7);
        assertTrue(events.get(5), events.get(5).startsWith("failure 0 exception"));
    }

    @Test
    public void expiredSessionSignsInAgainWithTheStoredAccountAndRetries() throws Exception {
        // The stored account holds the password used for the automatic login.
        Account account = new Account("a@b.example", Constants.ACCOUNT_TYPE);
        AccountManager.get(context).addAccountExplicitly(account, "secret", null);
        // Four responses in order: the 401 on the first try, the authenticate reply with a token,
        // the reply to the token step that sets the new session cookie, and the retried user
        // request.
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse().setBody("{\"token\":\"t2\"}"));
        server.enqueue(new MockResponse().setBody("{}").addHeader("Set-Cookie", "auth_key=k2; Path=/"));
        server.enqueue(new MockResponse().setBody("{\"id\":\"u1\"}"));

        UtilHttpUser.get(context, retrying());
        awaitMain(() -> events.contains("finish"));
        // Start and finish fire once around the whole exchange, retry comes before the final
        // success, and the 401 never reaches onFailure_EE.
        assertEquals("[start, retry, success 200 u1, finish]", events.toString());
        // Discards the original request; the next three are the login, the token step and the
        // retry.
        server.takeRequest();
        assertEquals("/g/aaa/authenticate", server.takeRequest().getPath());
        // The token from the authenticate reply is posted back as the body of the next request.
        assertEquals("{\"token\":\"t2\"}", server.takeRequest().getBody().readUtf8());
        // The retry carries the session from the token step's cookie, k2.
        assertEquals("auth_key=k2", server.takeRequest().getHeader("Cookie"));
    }

    @Test
    public void unauthorizedWithoutStoredAccountIsAFailure() throws Exception {
        // Only one response is queued; with no stored account there is no login attempt, which the
        // request count below confirms.
        server.enqueue(new MockResponse().setResponseCode(401));

        UtilHttpUser.get(context, retrying());
        awaitMain(() -> events.contains("finish"));
        // This handler prints the response object itself, so the missing JSON body of a bare 401
        // shows as null.
        assertEquals("[start, failure 401 null, finish]", events.toString());
        assertEquals(1, server.getRequestCount());
        // No session is stored after the failed call.
        assertNull(UtilAsyncHttpClient.getCookieStore().getAuthToken());
    }

    private EagleEyeHttpResponseHandler recorder() {
        return new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
                events.add("start");
            }

            @Override
            public void onFinish_EE() {
                events.add("finish");
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                // An object response is shown by its token field, an array by its length.
                events.add("success " + statusCode + " " + (response != null ? response.optString("token") : "array " + responseArray.length()));
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                // A throwable marks a transport failure; otherwise the error field of the JSON
                // body is used.
                events.add("failure " + statusCode + " " + (throwable != null ? "exception" : response.optString("error")));
            }
        };
    }

    private JsonObjHttpResponseHandler_WithRetryAuth retrying() {
        return new JsonObjHttpResponseHandler_WithRetryAuth(context) {
            @Override
            public void onRetry_EE() {
                events.add("retry");
            }

            @Override
            public void onStart_EE() {
                events.add("start");
            }

            @Override
            public void onFinish_EE() {
                events.add("finish");
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                events.add("success " + statusCode + " " + response.optString("id"));
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                events.add("failure " + statusCode + " " + response);
            }
        };
    }

    /**
     * Runs posted main-looper tasks until done holds or 10 seconds pass; it does not fail on
     * timeout and leaves that to the assertions that follow. The last idle runs anything posted
     * after the condition became true, such as finish right after success.
     */
    private static void awaitMain(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
