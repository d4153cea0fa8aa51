/*
 * Feeds device lists, built from fixed entry arrays, through EENDeviceList inside one transaction
 * and checks the resulting list-device, bridge and camera records. Each test starts from an empty
 * Realm. A later update in the same test replaces the earlier list, so a test can check which
 * records survive, which are removed, and which camera fields carry over.
 */
package com.velmetec.mobileapp.pojo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.velmetec.mobileapp.models.EENBridge;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENListDevice;

import io.realm.Realm;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device list as the server sends it (one array per device) stored by updateDevices: which
 * devices become bridges and cameras, what a later list removes or keeps, and the per-device hash.
 */
@RunWith(RobolectricTestRunner.class)
public class EENDeviceListTest {
    /**
     * Entry positions as the tests read them: 0 id, 1 name, 2 type, 3 bridge ids, 4 status code, 5
     * device status, 6 timezone, 7 UTC offset, 8 shared flag, 9 permissions, 10 tags, 11 owner
     * account name, 12 unsupported flag.
     */
    private static final String BRIDGE = "[\"br1\",\"Bridge 1\",\"bridge\",[],\"ATTD\",3,\"US/Central\",-21600,0,null,[],\"\",0]";
    private static final String CAMERA = "[\"cam1\",\"Lobby\",\"camera\",[\"br1\"],\"ATTD\",1,\"Europe/Paris\",3600,0,"
            + "{\"can_viewPreviews\":true,\"can_download\":true},[\"front\",\"door\"],\"\",0]";
    private static final String AVAILABLE = "[\"cam2\",\"New one\",\"camera\",[\"br1\"],\"AVAL\",0,\"\",0,0,null,[],\"Other account\",1]";
    private static final String IGNORED = "[\"cam3\",\"Gone\",\"camera\",[],\"IGND\",0,\"\",0,0,null,[],\"\",0]";

    private Realm realm;

    @Before
    public void setUp() {
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.deleteAll());
    }

    @After
    public void tearDown() {
        realm.close();
    }

    /**
     * Parses and stores the list in a single transaction, so each call is one complete list
     * update; returns the parsed list so its order can be checked.
     */
    private EENDeviceList update(String... entries) throws Exception {
        JSONArray list = new JSONArray("[" + String.join(",", entries) + "]");
        EENDeviceList[] deviceList = new EENDeviceList[1];
        realm.executeTransaction(r -> {
            deviceList[0] = new EENDeviceList(list, r);
            deviceList[0].updateDevices(r);
        });
        return deviceList[0];
    }

    @Test
    public void bridgesAndAttachedCamerasAreStoredFromTheirIndexes() throws Exception {
        EENDeviceList list = update(BRIDGE, CAMERA, AVAILABLE, IGNORED);

        // devices keeps the entries' order, so index 1 is the second entry.
        assertEquals("cam1", list.devices.get(1).realmGet$id());
        // Every entry gets a list-device record, whatever its status or type.
        assertEquals(4, EENListDevice.getAll(realm).size());
        assertTrue(EENListDevice.get("br1", realm).isBridge());
        assertTrue(EENListDevice.get("cam3", realm).isServiceStatusIgnored());
        assertEquals(Arrays.asList("front", "door"), EENListDevice.get("cam1", realm).getTags());
        assertEquals(Collections.emptyList(), EENListDevice.get("cam2", realm).getTags());
        assertEquals("Other account", EENListDevice.get("cam2", realm).realmGet$owner_account_name());
        assertEquals(1, EENListDevice.get("cam2", realm).realmGet$is_unsupported());

        EENBridge bridge = EENBridge.get("br1", realm);
        assertEquals("Bridge 1", bridge.realmGet$name());
        assertEquals(-21600, bridge.realmGet$utc_offset());
        assertEquals(3, bridge.realmGet$device_status());

        EENCamera camera = EENCamera.get(realm, "cam1");
        assertEquals("Lobby", camera.realmGet$name());
        assertEquals("Europe/Paris", camera.realmGet$timezone());
        assertEquals(3600, camera.realmGet$timezone_utc_offset());
        assertEquals(1, camera.realmGet$device_status());
        assertFalse(camera.realmGet$is_shared());
        assertEquals("Bridge 1", camera.getBridges(realm).get(0).realmGet$name());
        // A new camera starts with an empty timestamp.
        assertEquals("", camera.realmGet$timestamp());

        // Cameras only available to add, or ignored, keep no camera record; a bridge is no camera.
        assertNull(EENCamera.get(realm, "cam2"));
        assertNull(EENCamera.get(realm, "cam3"));
        assertNull(EENCamera.get(realm, "br1"));
        assertEquals(1, EENCamera.getAll(realm).size());
    }

    @Test
    public void devicePermissionsComeFromTheEntryAndMissingOnesAreDenied() throws Exception {
        // cam4 has shared flag 1 at position 8 and null permissions at position 9.
        update(BRIDGE, CAMERA, "[\"cam4\",\"Yard\",\"camera\",[],\"ATTD\",1,\"\",0,1,null,[],\"Owner\",0]");

        EENCamera camera = EENCamera.get(realm, "cam1");
        assertTrue(camera.realmGet$device_permissions().can_viewPreviews());
        assertTrue(camera.realmGet$device_permissions().can_download());
        assertFalse(camera.realmGet$device_permissions().can_viewLive());
        assertFalse(camera.realmGet$device_permissions().can_accessSettings());

        // An entry without permissions stores none, which the history screen takes as "fetch again".
        EENCamera shared = EENCamera.get(realm, "cam4");
        assertTrue(shared.realmGet$is_shared());
        assertNull(shared.realmGet$device_permissions());
    }

    @Test
    public void aLaterListRemovesMissingDevicesAndKeepsThePreviewOfTheOthers() throws Exception {
        update(BRIDGE, CAMERA, AVAILABLE);
        realm.executeTransaction(r -> {
            EENCamera camera = EENCamera.get(r, "cam1");
            camera.realmSet$timestamp("20260101120000.000");
            camera.realmSet$isHold(true);
        });
        EENCamera before = EENCamera.get(realm, "cam1");

        // The second list drops the bridge, renames cam1 and gives it no bridges, and turns cam2's
        // status code to ATTD.
        update(CAMERA.replace("Lobby", "Hall").replace("[\"br1\"]", "[]"), AVAILABLE.replace("AVAL", "ATTD"));

        assertNull(EENListDevice.get("br1", realm));
        assertNull(EENBridge.get("br1", realm));
        EENCamera camera = EENCamera.get(realm, "cam1");
        assertEquals("Hall", camera.realmGet$name());
        // timestamp and isHold are not part of the entry, so the update keeps the values set
        // above.
        assertEquals("20260101120000.000", camera.realmGet$timestamp());
        assertTrue(camera.realmGet$isHold());
        assertTrue(camera.getBridges(realm).isEmpty());
        // The newly attached camera gets a record; a camera dropped from the list loses its own.
        assertEquals("New one", EENCamera.get(realm, "cam2").realmGet$name());

        // A list holding only cam2 deletes cam1's camera record, and the object read before is no
        // longer valid.
        update(AVAILABLE);
        assertNull(EENCamera.get(realm, "cam1"));
        assertFalse(before.isValid());
    }

    @Test
    public void theHashChangesOnlyWhenTheDevicesEntryChanges() throws Exception {
        update(CAMERA);
        EENListDevice device = EENListDevice.get("cam1", realm);
        Integer hash = device.getHash();
        // hashedValue is the entry's text as JSONArray writes it out, and the hash is that text's
        // hashCode.
        assertEquals(new JSONArray(CAMERA).toString(), device.realmGet$hashedValue());
        assertEquals((Integer) device.realmGet$hashedValue().hashCode(), hash);

        update(CAMERA);
        // An identical entry leaves the hash unchanged.
        assertEquals(hash, EENListDevice.get("cam1", realm).getHash());

        // Changing only the device status from 1 to 2 changes the text and so the hash.
        update(CAMERA.replace("\"ATTD\",1,", "\"ATTD\",2,"));
        assertNotEquals(hash, EENListDevice.get("cam1", realm).getHash());
    }
}
