/*
 * Stores device entries from the compact server list through EENDeviceList.updateDevices and adds
 * a user whose permissions allow or forbid adding devices. It then checks the rows
 * AdapterListDashboardSecondary builds from the given id lists. Each row is flattened to its type,
 * text and an indent mark, so a whole list compares in one assertion. Bridges come first, each
 * followed by its cameras indented, then cameras without a bridge, managed switches, shared
 * cameras and available cameras, each under a header. An empty section shows no header, and
 * available cameras appear only when the user may add devices.
 */
package com.velmetec.mobileapp.adapter.miscellaneous;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.velmetec.mobileapp.R;
import com.velmetec.mobileapp.model.EENUser;
import com.velmetec.mobileapp.models.EENManagedSwitch;
import com.velmetec.mobileapp.pocu.DashboardRowData;
import com.velmetec.mobileapp.pocu.DashboardRowData.Type;
import com.velmetec.mobileapp.pojo.EENDeviceList;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The sections of the device list: bridges each followed by their cameras, cameras without a
 * bridge, managed switches, shared cameras and cameras available to add.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdapterListDashboardSecondaryTest {
    /**
     * Each entry is a positional array. Between these constants the id and name come first, the
     * type third and the bridge id list fourth. The ninth value is 1 only in CAMERA_SHARED, and
     * AVAILABLE carries the text that becomes its row's subtext.
     */
    private static final String BRIDGE = "[\"br1\",\"Bridge 1\",\"bridge\",[],\"ATTD\",3,\"\",0,0,null,[],\"\",0]";
    private static final String CAMERA_ON_BRIDGE = "[\"cam1\",\"Lobby\",\"camera\",[\"br1\"],\"ATTD\",1,\"\",0,0,null,[],\"\",0]";
    private static final String CAMERA_ALONE = "[\"cam2\",\"Yard\",\"camera\",[],\"ATTD\",1,\"\",0,0,null,[],\"\",0]";
    private static final String CAMERA_SHARED = "[\"cam3\",\"Shop\",\"camera\",[],\"ATTD\",1,\"\",0,1,null,[],\"\",0]";
    private static final String AVAILABLE = "[\"cam4\",\"New one\",\"camera\",[\"br1\"],\"AVAL\",0,\"\",0,0,null,[],\"Other account\",0]";

    private final Context context = RuntimeEnvironment.getApplication();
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
     * The list is stored in one write transaction. The user is then created with only an id and
     * the can_addRemoveDevice permission, which decides whether available cameras appear.
     */
    private void store(boolean canAddRemoveDevice, String... entries) throws Exception {
        JSONArray list = new JSONArray("[" + String.join(",", entries) + "]");
        realm.executeTransaction(r -> new EENDeviceList(list, r).updateDevices(r));
        EENUser.createFromJson(realm, new JSONObject()
                .put("id", "u1")
                .put("permissions", new JSONObject().put("can_addRemoveDevice", canAddRemoveDevice)));
    }

    private static List<String> rows(AdapterListDashboardSecondary adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            DashboardRowData row = adapter.getItem(i);
            // Flattening each row to type:text, with :indented added when needed, lets a whole
            // section order be compared in one assertion.
            rows.add(row.type + ":" + row.text + (row.indented ? ":indented" : ""));
        }
        return rows;
    }

    @Test
    public void bridgesListTheirCamerasThenSwitchesSharedAndAvailable() throws Exception {
        store(true, BRIDGE, CAMERA_ON_BRIDGE, CAMERA_SHARED, AVAILABLE);
        JSONObject sw = new JSONObject().put("name", "Switch 1").put("device_status", 1);
        realm.executeTransaction(r -> r.createObject(EENManagedSwitch.class, "sw1").init(sw, r));

        // The id lists are passed as attached cameras, available cameras, bridges and switches, in
        // that order. cam3 is passed only among the attached ids, yet it is listed as shared.
        AdapterListDashboardSecondary adapter = new AdapterListDashboardSecondary(context, realm,
                Arrays.asList("cam1", "cam3"), Collections.singletonList("cam4"),
                Collections.singletonList("br1"), Collections.singletonList("sw1"));

        assertEquals(Arrays.asList(
                "HEADER:" + context.getString(R.string.dashboardsecondary_programmatic_lv_bridges),
                "BRIDGE:Bridge 1",
                "CAMERA_ATTACHED:Lobby:indented",
                "HEADER:" + context.getString(R.string.managed_switches),
                "MANAGED_SWITCH:Switch 1",
                "HEADER:" + context.getString(R.string.dashboardsecondary_programmatic_lv_sharedCameras),
                "CAMERA_SHARED:Shop",
                "HEADER:" + context.getString(R.string.dashboardsecondary_programmatic_lv_availableCameras),
                "CAMERA_AVAILABLE:New one"), rows(adapter));

        // Index 8 is the last row, the available camera. Its subtext is the text from the entry's
        // second-to-last field.
        DashboardRowData available = adapter.getItem(8);
        assertEquals("Other account", available.subtext);
        // The getters map a row back to its stored object: row 6 is the shared camera and row 1 is
        // the bridge.
        assertEquals("cam4", adapter.getAvailableCamera(available).realmGet$id());
        assertEquals("cam3", adapter.getSharedCamera(adapter.getItem(6)).realmGet$id());
        assertEquals("br1", adapter.getBridge(adapter.getItem(1)).realmGet$id());
    }

    @Test
    public void withoutBridgesTheCamerasHaveTheirOwnSection() throws Exception {
        // With no bridge stored, the lone camera gets the cameras header and is not indented.
        store(true, CAMERA_ALONE);

        AdapterListDashboardSecondary adapter = new AdapterListDashboardSecondary(context, realm,
                Collections.singletonList("cam2"), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());

        assertEquals(Arrays.asList(
                "HEADER:" + context.getString(R.string.dashboardsecondary_programmatic_lv_cameras),
                "CAMERA_ATTACHED:Yard"), rows(adapter));
        assertEquals("cam2", adapter.getAttachedCamera(adapter.getItem(1)).realmGet$id());
    }

    @Test
    public void camerasWithoutABridgeFollowTheBridges() throws Exception {
        store(true, BRIDGE, CAMERA_ON_BRIDGE, CAMERA_ALONE);

        AdapterListDashboardSecondary adapter = new AdapterListDashboardSecondary(context, realm,
                Arrays.asList("cam1", "cam2"), Collections.emptyList(), Collections.singletonList("br1"), Collections.emptyList());

        // cam1, tied to br1, is listed indented under its bridge. cam2 has an empty bridge list
        // and goes into a cameras section that follows.
        assertEquals(Arrays.asList(
                "HEADER:" + context.getString(R.string.dashboardsecondary_programmatic_lv_bridges),
                "BRIDGE:Bridge 1",
                "CAMERA_ATTACHED:Lobby:indented",
                "HEADER:" + context.getString(R.string.dashboardsecondary_programmatic_lv_cameras),
                "CAMERA_ATTACHED:Yard"), rows(adapter));
    }

    @Test
    public void availableCamerasNeedThePermissionToAddDevices() throws Exception {
        store(false, AVAILABLE);

        AdapterListDashboardSecondary adapter = new AdapterListDashboardSecondary(context, realm,
                Collections.emptyList(), Collections.singletonList("cam4"), Collections.emptyList(), Collections.emptyList());

        // Without the permission the available section is dropped altogether, header included,
        // leaving no rows at all.
        assertEquals(0, adapter.getCount());
    }
}
