package com.velmetec.mobileapp.stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.eagleeye.EagleEyeHttpResponseHandler;
import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENListDevice;
import com.velmetec.mobileapp.pojo.EENDeviceList;
import com.velmetec.mobileapp.pojo.PojoAaaAuthenticatePost;
import com.velmetec.mobileapp.util.UtilAsyncHttpClient;
import com.velmetec.mobileapp.util.UtilHeader;
import com.velmetec.mobileapp.util.http.UtilHttpAaa;
import com.velmetec.mobileapp.util.http.UtilHttpDevice;
import com.velmetec.mobileapp.util.http.UtilHttpList;

import io.realm.Realm;

import java.io.File;
import java.util.function.Consumer;

import okhttp3.Callback;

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
 * The app's own HTTP layer against the API stand-in started with the sample data: a login, the
 * device list it stores, a saved name read back, and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServerTest {
    private ApiServer server;
    private Context context;
    private Realm realm;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(new File("stubs/data/sample.json"));
        System.setProperty(ConstantsHttp.PROPERTY_SERVER_URL, server.url());
        context = RuntimeEnvironment.getApplication();
        UtilAsyncHttpClient.getCookieStore().cookieStore.clear();
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.deleteAll());
    }

    @After
    public void tearDown() throws Exception {
        realm.close();
        System.clearProperty(ConstantsHttp.PROPERTY_SERVER_URL);
        server.shutdown();
    }

    @Test
    public void loginThenTheDeviceListIsStoredAndASavedNameReadsBack() throws Exception {
        Result authenticate = call(h -> UtilHttpAaa.authenticatePost("Admin@mail.example", "harbor-admin-1", h));
        assertEquals(200, authenticate.status);
        String token = new PojoAaaAuthenticatePost(authenticate.object).token;

        Result authorize = call(h -> UtilHttpAaa.authorizePost(token, null, h));
        assertEquals(200, authorize.status);
        String session = UtilAsyncHttpClient.getCookieStore().getAuthToken();
        assertNotNull(session);
        assertEquals(session, UtilHeader.getVideoBankSessionId(authorize.headers));
        EENUser user = EENUser.createFromJson(realm, authorize.object);
        assertEquals("a0001", user.realmGet$active_account_id());
        assertEquals(1, user.realmGet$is_master());
        assertFalse(user.realmGet$is_terms_noncompliant());
        assertTrue(user.can_controlPTZ());

        Result list = call(h -> UtilHttpList.devicesGet(context, h));
        assertEquals(200, list.status);
        realm.executeTransaction(r -> new EENDeviceList(list.array, r).updateDevices(r));
        assertTrue(EENListDevice.get("b0001", realm).isBridge());
        assertFalse(EENListDevice.get("c0004", realm).isAttached());
        assertNull(EENCamera.get(realm, "c0004"));
        assertNull(EENListDevice.get("c0005", realm));
        EENCamera camera = EENCamera.get(realm, "c0001");
        assertEquals("Front gate", camera.realmGet$name());
        assertEquals("b0001", camera.getBridges(realm).get(0).realmGet$id());
        assertTrue(camera.realmGet$device_permissions().can_viewPreviews());
        assertEquals(7, camera.realmGet$device_status());

        JSONObject save = new JSONObject().put("id", "c0001").put("name", "Main gate");
        assertEquals(200, call(h -> UtilHttpDevice.post(context, save, h)).status);
        Result device = call(h -> UtilHttpDevice.get(context, "c0001", h));
        assertEquals("Main gate", device.object.getString("name"));
    }

    @Test
    public void aWrongPasswordAndARequestWithoutSessionAreRefused() throws Exception {
        Result authenticate = call(h -> UtilHttpAaa.authenticatePost("admin@mail.example", "wrong", h));
        assertEquals(401, authenticate.status);
        assertFalse(authenticate.object.has("token"));

        assertEquals(401, call(h -> UtilHttpList.devicesGet(context, h)).status);
        assertNull(UtilAsyncHttpClient.getCookieStore().getAuthToken());
    }

    /** What one request gave its handler, on the main thread. */
    private static class Result {
        int status = -1;
        Header[] headers;
        JSONObject object;
        JSONArray array;
    }

    private static Result call(Consumer<Callback> request) throws InterruptedException {
        Result result = new Result();
        request.accept(new EagleEyeHttpResponseHandler() {
            @Override
            public void onStart_EE() {
            }

            @Override
            public void onFinish_EE() {
            }

            @Override
            public void onSuccess_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString) {
                set(statusCode, headers, response, responseArray);
            }

            @Override
            public void onFailure_EE(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray, String responseString, Throwable throwable) {
                set(statusCode, headers, response, responseArray);
            }

            private void set(int statusCode, Header[] headers, JSONObject response, JSONArray responseArray) {
                result.headers = headers;
                result.object = response;
                result.array = responseArray;
                result.status = statusCode;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (result.status < 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result;
    }
}
