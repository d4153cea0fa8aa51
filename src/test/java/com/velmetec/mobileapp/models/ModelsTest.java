/*
 * Stores model records built straight from JSON in the Realm database, then checks how each model
 * reads them back. The checks cover field values, what missing keys give, replacement versus
 * update of stored records, and how nested arrays and objects come out. Each test starts from an
 * empty database and writes inside executeTransaction. It then reads through the models' static
 * get methods, so it also checks that those lookups return the very objects just written.
 */
package com.velmetec.mobileapp.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velmetec.mobileapp.model.EENUser;

import io.realm.Realm;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's JSON as the screens read it from the models: the user and its permissions, the
 * account, a device record and its active settings and a managed switch.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    /**
     * One Realm instance per test, opened in setUp and closed in tearDown, used for all reads and
     * writes.
     */
    private Realm realm;

    @Before
    public void setUp() {
        realm = Realm.getDefaultInstance();
        // Deleting everything first keeps records from earlier tests out of lookups such as
        // EENUser.get.
        realm.executeTransaction(r -> r.deleteAll());
    }

    @After
    public void tearDown() {
        realm.close();
    }

    private static JSONObject user(String id, String permissions) throws Exception {
        return new JSONObject("{\"id\":\"" + id + "\",\"email\":\"" + id + "@mail.example\",\"active_account_id\":\"acc2\","
                + "\"owner_account_id\":\"acc1\",\"active_brand_subdomain\":\"carrier\",\"is_master\":1,"
                + "\"is_terms_noncompliant\":true,\"utc_offset\":-18000,\"show_AMPM\":true,"
                + "\"access_period\":[\"0-0900-1700\",\"1-0900-1700\"]" + (permissions == null ? "" : ",\"permissions\":" + permissions) + "}");
    }

    @Test
    public void userAndPermissionsAreReadAndAMissingPermissionIsDenied() throws Exception {
        EENUser user = EENUser.createFromJson(realm, user("u1",
                "{\"can_download\":true,\"can_showLiveVideo\":true,\"can_accessLayouts\":true,\"device_admin\":true,\"is_master_video_disabled\":true}"));

        // createFromJson stores the user, and get returns that same managed object.
        assertSame(user, EENUser.get(realm));
        assertEquals("u1", user.realmGet$id());
        assertEquals("u1@mail.example", user.getEmail());
        assertEquals("acc2", user.realmGet$active_account_id());
        assertEquals("acc1", user.realmGet$owner_account_id());
        assertEquals("carrier", user.realmGet$active_brand_subdomain());
        assertEquals(1, user.realmGet$is_master());
        assertTrue(user.realmGet$is_terms_noncompliant());
        assertEquals(-18000, user.realmGet$utc_offset());
        assertTrue(user.realmGet$show_AMPM());
        // access_period is kept as a list of its strings, in order.
        assertEquals(Arrays.asList("0-0900-1700", "1-0900-1700"), user.getAccessPeriod());

        assertTrue(user.can_download());
        assertTrue(user.can_showLiveVideo());
        // Permissions absent from the JSON read as false, and each one present as true reads true.
        assertFalse(user.can_accessHistory());
        assertFalse(user.can_editBilling());
        assertFalse(user.can_enableCameras());
        assertTrue(user.realmGet$permissions().can_accessLayouts());
        assertTrue(user.realmGet$permissions().isDeviceAdmin());
        assertFalse(user.realmGet$permissions().isEditAllandAdd());
        assertTrue(user.realmGet$permissions().realmGet$is_master_video_disabled());

        // A user sent without permissions may do nothing, and the screens still find an object.
        EENUser bare = EENUser.createFromJson(realm, user("u2", null));
        assertFalse(bare.can_viewPreviews());
        // With no permissions key a permissions object still exists, and every permission checked
        // on it is false.
        assertFalse(bare.realmGet$permissions().can_accessLayouts());
        // createFromJson replaces the stored user: the first object was deleted and is no longer
        // valid, and get now returns the bare one.
        assertFalse(user.isValid());
        assertSame(bare, EENUser.get(realm));
    }

    @Test
    public void anotherUsersRecordKeepsTheSignedInUserFirst() throws Exception {
        EENUser signedIn = EENUser.createFromJson(realm, user("u1", "{}"));
        // createFromJsonNoDelete stores a second user beside the signed-in one; get without an id
        // still returns the signed-in user, and get with "u9" returns the new one.
        EENUser other = EENUser.createFromJsonNoDelete(realm, user("u9", "{\"can_download\":true}"));

        assertSame(signedIn, EENUser.get(realm));
        assertSame(other, EENUser.get(realm, "u9"));
        assertTrue(other.can_download());

        // The same id again updates that record instead of adding one.
        EENUser again = EENUser.createFromJsonNoDelete(realm, user("u9", "{}"));
        // The update replaces the permissions with the empty object, so can_download turns false;
        // the record count stays at two.
        assertSame(other, again);
        assertFalse(other.can_download());
        assertEquals(2, realm.where(EENUser.class).findAll().size());

        // Reloading the signed-in user's data (as My Profile does) changes that record.
        JSONObject reloaded = user("u1", "{\"can_editShared\":true}");
        // loadData writes to the record, so it runs inside a transaction on the user fetched
        // through that transaction's Realm.
        realm.executeTransaction(r -> EENUser.get(r).loadData(reloaded, r));
        assertTrue(EENUser.get(realm).can_editShared());
    }

    @Test
    public void accountReadsWorkHoursAndCameraShares() throws Exception {
        JSONObject json = new JSONObject("{\"id\":\"acc2\",\"utc_offset\":3600,\"work_hours\":[\"0800\",\"1730\"],"
                + "\"camera_shares\":[[\"cam1\",\"a@mail.example\",\"b@mail.example\"],[\"cam2\"]]}");
        // getESN reads the id that becomes the record's primary key.
        assertEquals("acc2", EENAccount.getESN(json));
        // createObject with that key makes the empty record, and init fills it from the same JSON.
        realm.executeTransaction(r -> r.createObject(EENAccount.class, EENAccount.getESN(json)).init(json, r));

        EENAccount account = EENAccount.get(realm);
        assertEquals("acc2", account.realmGet$id());
        assertEquals(3600, account.realmGet$utc_offset());
        assertEquals(Arrays.asList("0800", "1730"), account.getWorkHours());
        // camera_shares becomes one list per share; a share holding only the camera id stays a
        // one-item list.
        assertEquals(Arrays.asList(Arrays.asList("cam1", "a@mail.example", "b@mail.example"), Arrays.asList("cam2")),
                account.getCameraShares());
    }

    @Test
    public void deviceRecordGivesItsActiveSettingsLocationAndCameraInfo() throws Exception {
        JSONObject json = new JSONObject("{\"id\":\"cam1\",\"name\":\"Lobby\",\"timezone\":\"US/Central\",\"utc_offset\":-21600,"
                + "\"tags\":[\"front\"],"
                + "\"settings\":{\"street_address\":null,\"latitude\":12.5,\"range\":0,\"floor\":2,\"username\":\"admin\",\"password\":\"secret\",\"notes\":\"n\"},"
                + "\"camera_info\":{\"make\":\"Acme\",\"camera_oldest\":\"20250101000000.000\",\"uuid\":\"g-1\"},"
                + "\"camera_parameters\":{\"active_settings\":{"
                + "\"retention_days\":{\"v\":30,\"min\":7,\"max\":365},"
                + "\"preview_resolution\":{\"v\":\"high\",\"min\":[\"low\",\"high\"]},"
                + "\"audio_enable\":{\"v\":true},"
                + "\"video_config\":{\"v\":{\"preview_quality_settings\":{\"high\":{\"w\":1280,\"h\":720}}}},"
                + "\"orientation\":{\"v\":180}},"
                + "\"user_settings\":{\"schedules\":{\"bandwidth_background\":{}}}}}");
        // A one-element array lets the transaction lambda hand the created device out.
        EENDevice[] device = new EENDevice[1];
        realm.executeTransaction(r -> {
            device[0] = r.createObject(EENDevice.class, "cam1");
            device[0].init(json, r);
        });

        assertSame(device[0], EENDevice.get("cam1", realm));
        assertEquals("Lobby", device[0].realmGet$name());
        assertEquals(-21600, device[0].realmGet$utcOffset());
        assertEquals(Arrays.asList("front"), device[0].getTags());
        // The stored hash is the hashCode of the JSON text, so initialising from different JSON
        // changes it, as the end of the test checks.
        assertEquals(json.toString().hashCode(), device[0].realmGet$hash());

        EENDevice.PojoActiveSettings_RangeInt retention = device[0].getPojoActiveSettings_RangeInt("retention_days");
        assertEquals(30, retention.v);
        assertEquals(7, retention.min);
        assertEquals(365, retention.max);
        // For an enum setting the allowed values come from its min array.
        EENDevice.PojoActiveSettings_Enum resolution = device[0].getPojoActiveSettings_Enum("preview_resolution");
        assertEquals("high", resolution.v);
        assertEquals(Arrays.asList("low", "high"), resolution.min);
        assertTrue(device[0].getPojoActiveSettings_Bool("audio_enable").v);
        assertTrue(device[0].containsActiveSettings("audio_enable"));
        assertFalse(device[0].containsActiveSettings("upnp_enable"));
        // A setting absent from active_settings gives false from containsActiveSettings and null
        // from the typed getter.
        assertNull(device[0].getPojoActiveSettings_RangeInt("upnp_enable"));
        assertEquals(1280, device[0].getVideoConfigAsJson().optJSONObject("v")
                .optJSONObject("preview_quality_settings").optJSONObject("high").optInt("w"));
        assertTrue(device[0].getJoUserSettings().optJSONObject("schedules").has("bandwidth_background"));
        // cameraParameters_AsJson keeps the raw camera_parameters object, so values without a
        // typed getter, such as orientation, are read from it.
        assertEquals(180, device[0].cameraParameters_AsJson.optJSONObject("active_settings").optJSONObject("orientation").optInt("v"));

        // Unset location values read as the screens expect: "null", NaN and 0.
        DeviceSettings settings = device[0].realmGet$settings();
        // A JSON null street address becomes the string "null". latitude 12.5 is kept, the absent
        // longitude and azimuth read NaN, and range 0 stays 0.
        assertEquals("null", settings.street_address);
        assertEquals(12.5f, settings.latitude, 0);
        assertTrue(Float.isNaN(settings.longitude));
        assertTrue(Float.isNaN(settings.azimuth));
        assertEquals(0, settings.range);
        assertEquals(2, settings.realmGet$floor());
        assertEquals("secret", settings.realmGet$password());
        assertEquals("Acme", device[0].realmGet$cameraInfo().realmGet$make());
        assertEquals("20250101000000.000", device[0].cameraInfo.camera_oldest);

        // A record without camera parameters still answers: no settings, empty user settings.
        JSONObject bare = new JSONObject("{\"id\":\"cam1\"}");
        // Initialising the same record again with only an id clears the parsed parameters rather
        // than keeping the old ones.
        realm.executeTransaction(r -> device[0].init(bare, r));
        assertNull(device[0].cameraParameters_AsJson);
        assertFalse(device[0].containsActiveSettings("retention_days"));
        // With no camera parameters, getJoUserSettings returns an empty object, not null.
        assertEquals(0, device[0].getJoUserSettings().length());
        assertNotEquals(json.toString().hashCode(), device[0].realmGet$hash());
    }

    @Test
    public void switchPortsComeFromTheirKeysAndAreReplacedOnEachUpdate() throws Exception {
        JSONObject json = new JSONObject("{\"guid\":\"sw1\",\"name\":\"PoE\",\"device_status\":1,\"ports\":{"
                + "\"port_2\":{\"camera_esn\":\"cam1\",\"camera_guid\":\"g-1\",\"enabled\":true,\"power\":3.5},"
                + "\"port_1\":{\"camera_esn\":null,\"camera_guid\":null,\"enabled\":false,\"power\":0}}}");
        // getGUID reads guid, the key the switch record is created under.
        assertEquals("sw1", EENManagedSwitch.getGUID(json));
        realm.executeTransaction(r -> r.createObject(EENManagedSwitch.class, "sw1").init(json, r));

        EENManagedSwitch managedSwitch = EENManagedSwitch.get("sw1", realm);
        assertEquals("PoE", managedSwitch.realmGet$name());
        // device_status 1 indexes SWITCH_STATE to ONLINE.
        assertEquals(EENManagedSwitch.SWITCH_STATE.ONLINE, EENManagedSwitch.SWITCH_STATE.values()[managedSwitch.realmGet$deviceStatus()]);
        assertEquals(json.toString().hashCode(), managedSwitch.realmGet$hash());
        // port_2 comes first in the JSON, yet sorting by portNumber gives 1 first, so each number
        // comes from its port_N key.
        assertEquals(1, managedSwitch.realmGet$ports().sort("portNumber").get(0).realmGet$portNumber());

        EENManagedSwitchPort port2 = managedSwitch.getPort(2, realm);
        assertEquals("cam1", port2.realmGet$cameraESN());
        assertTrue(port2.realmGet$enabled());
        assertEquals(3.5f, port2.realmGet$power(), 0);
        EENManagedSwitchPort port1 = managedSwitch.getPort(1, realm);
        // A JSON null camera_guid is stored as the string "null".
        assertEquals("null", port1.realmGet$cameraGUID());
        // A port number the switch does not have gives null.
        assertNull(managedSwitch.getPort(3, realm));

        JSONObject onePort = new JSONObject("{\"guid\":\"sw1\",\"ports\":{\"port_1\":{}}}");
        // The update sends only port_1, so the port list is rebuilt: the old port_2 record is
        // deleted from the Realm, and one port record exists in total.
        realm.executeTransaction(r -> managedSwitch.init(onePort, r));
        assertEquals(1, managedSwitch.realmGet$ports().size());
        assertFalse(port2.isValid());
        assertEquals(1, realm.where(EENManagedSwitchPort.class).findAll().size());
    }

    @Test
    public void settingsAreCreatedWithTheDefaultsOnFirstUse() {
        // get creates the settings on first use, with motion boxes off and a 3-column grid.
        EENSettings settings = EENSettings.get(realm);
        assertFalse(settings.isLayoutMotionBoxesEnabled());
        assertEquals(3, settings.getLayoutGridNumColumns());

        realm.executeTransaction(r -> EENSettings.get(r).setLayoutMotionBoxesEnabled(true));
        // Later calls return the same record, so a change made through one reference is seen
        // through the other.
        assertSame(settings, EENSettings.get(realm));
        assertTrue(settings.isLayoutMotionBoxesEnabled());
        // init puts the defaults back on the existing record.
        realm.executeTransaction(r -> EENSettings.get(r).init());
        assertFalse(settings.isLayoutMotionBoxesEnabled());
    }
}
