/*
 * Runs the app's storing code against a local MockWebServer and an emptied default Realm. Fetching
 * the managed switch list replaces the stored switches and their ports with what the server
 * reports. Fetching the account after sign-in keeps only the user's active account. Each case
 * queues one canned response, starts the real fetch, then checks the request path the server
 * recorded and the rows now in Realm. Results can arrive through the main looper, so the cases
 * idle the Robolectric main looper in a loop capped at ten seconds until the stored data or
 * callback shows up.
 */
package com.velmetec.mobileapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velmetec.mobileapp.authenticator.AuthenticatorEagleEye;
import com.velmetec.mobileapp.constant.ConstantsHttp;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENAccount;
import com.velmetec.mobileapp.models.EENManagedSwitch;
import com.velmetec.mobileapp.models.EENManagedSwitchPort;

import io.realm.Realm;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's own code storing server data: the managed-switch refresh and the account fetch after
 * sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoringTest {
    private MockWebServer server;
    private Realm realm;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.start();
        // The trailing slash is stripped so the base ends without one. tearDown clears the
        // property again, so later cases do not reach a server that has been shut down.
        System.setProperty(ConstantsHttp.PROPERTY_SERVER_URL, server.url("/").toString().replaceAll("/$", ""));
        realm = Realm.getDefaultInstance();
        // Emptying Realm first means the counts below see only what this case stores.
        realm.executeTransaction(r -> r.deleteAll());
    }

    @After
    public void tearDown() throws Exception {
        realm.close();
        System.clearProperty(ConstantsHttp.PROPERTY_SERVER_URL);
        server.shutdown();
    }

    private void fetchSwitches(String body) throws Exception {
        server.enqueue(new MockResponse().setBody(body));
        // Only success counts the latch down. A failure leaves it at one, so the wait runs to its
        // ten-second limit and the final assertion fails.
        CountDownLatch done = new CountDownLatch(1);
        ManagedSwitchManager.get().fetchSwitches(new ManagedSwitchManager.ListSwitchCallbacks() {
            @Override
            public void success() {
                done.countDown();
            }

            @Override
            public void failure() {
            }
        });
        long end = System.currentTimeMillis() + 10000;
        // Waiting in 10 ms slices and idling the paused main looper between them lets work posted
        // to the main thread run, until success is seen or ten seconds pass.
        while (!done.await(10, TimeUnit.MILLISECONDS) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(0, done.getCount());
    }

    @Test
    public void switchRefreshStoresTheReportedSwitchesAndDropsTheOthers() throws Exception {
        fetchSwitches("[{\"guid\":\"sw1\",\"name\":\"Hall\",\"device_status\":1,\"ports\":{\"port_1\":{\"camera_esn\":\"cam1\",\"enabled\":true,\"power\":2}}},"
                + "{\"guid\":\"sw2\",\"name\":\"Yard\",\"device_status\":0,\"ports\":{\"port_1\":{},\"port_2\":{}}}]");
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/g/managed_switch/list?is_detailed=true", request.getPath());
        assertEquals("Hall", EENManagedSwitch.get("sw1", realm).realmGet$name());
        assertEquals("cam1", EENManagedSwitch.get("sw1", realm).getPort(1, realm).realmGet$cameraESN());
        // Three ports: one under sw1 and two under sw2. The empty port objects of sw2 are still
        // stored as ports.
        assertEquals(3, realm.where(EENManagedSwitchPort.class).findAll().size());

        // A switch the server no longer reports goes, with its ports; a changed one is read again.
        fetchSwitches("[{\"guid\":\"sw1\",\"name\":\"Hall 2\",\"device_status\":1,\"ports\":{}}]");
        assertNull(EENManagedSwitch.get("sw2", realm));
        assertEquals("Hall 2", EENManagedSwitch.get("sw1", realm).realmGet$name());
        // sw1's empty ports object leaves it with none, and sw2's ports went with sw2, so the
        // count drops to zero.
        assertEquals(0, realm.where(EENManagedSwitchPort.class).findAll().size());

        fetchSwitches("[]");
        assertTrue(realm.where(EENManagedSwitch.class).findAll().isEmpty());
    }

    @Test
    public void accountFetchKeepsOnlyTheUsersActiveAccount() throws Exception {
        // A stale account is stored beforehand. The size check at the end proves it is gone and
        // only acc2 remains.
        realm.executeTransaction(r -> r.createObject(EENAccount.class, "old").init(new JSONObject(), r));
        EENUser user = EENUser.createFromJson(realm, new JSONObject("{\"id\":\"u1\",\"active_account_id\":\"acc2\"}"));
        server.enqueue(new MockResponse().setBody("{\"id\":\"acc2\",\"utc_offset\":-3600,\"work_hours\":[\"0900\",\"1800\"]}"));

        // The request path shows that the account is chosen by the user's active_account_id.
        AuthenticatorEagleEye.fetchAccount(RuntimeEnvironment.getApplication(), user);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/g/account?id=acc2", request.getPath());
        long end = System.currentTimeMillis() + 10000;
        // The account can be stored after fetchAccount returns, so the loop idles the main looper
        // and sleeps until the stored id becomes acc2 or ten seconds pass. idOf covers the time
        // before any account is stored.
        while (!"acc2".equals(idOf(EENAccount.get(realm))) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        EENAccount account = EENAccount.get(realm);
        assertNotNull(account);
        assertEquals("acc2", account.realmGet$id());
        assertEquals(-3600, account.realmGet$utc_offset());
        assertEquals(1, realm.where(EENAccount.class).findAll().size());
        // The work_hours array of two strings must come back from getWorkHours as a non-empty
        // list.
        assertFalse(account.getWorkHours().isEmpty());
    }

    private static String idOf(EENAccount account) {
        return account == null ? null : account.realmGet$id();
    }
}
