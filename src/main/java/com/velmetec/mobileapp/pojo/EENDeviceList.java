package com.velmetec.mobileapp.pojo;

import com.velmetec.mobileapp.models.EENBridge;
import com.velmetec.mobileapp.models.EENCamera;
import com.velmetec.mobileapp.models.EENListDevice;

import io.realm.Realm;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The device list the server returns: a JSON array with one array per device (layout in
 * {@link EENListDevice}). Both the constructor and updateDevices write to Realm, so they run inside a
 * transaction.
 */
public class EENDeviceList {
    /** One stored list device per entry, in the order of the response. */
    public List<EENListDevice> devices = new ArrayList<>();

    /** Stores each entry as an EENListDevice, updating the one with the same id. */
    public EENDeviceList(JSONArray jsonArray, Realm realm) {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONArray entry = jsonArray.optJSONArray(i);
            if (entry == null) continue;

            String id = EENListDevice.getId(entry);
            EENListDevice device = EENListDevice.get(id, realm);
            if (device == null) device = realm.createObject(EENListDevice.class, id);
            device.init(entry);
            devices.add(device);
        }
    }

    /**
     * Makes the store match this list: every device not in it is deleted (list entry, camera and
     * bridge), each bridge gets an EENBridge and each attached camera an EENCamera. A camera that
     * is ignored or only available to add keeps no EENCamera.
     */
    public void updateDevices(Realm realm) {
        Set<String> ids = new HashSet<>();
        for (EENListDevice device : devices) {
            ids.add(device.realmGet$id());
        }

        for (EENListDevice device : EENListDevice.getAll(realm)) {
            if (!ids.contains(device.realmGet$id())) device.deleteFromRealm();
        }
        for (EENCamera camera : EENCamera.getAll(realm)) {
            if (!ids.contains(camera.realmGet$id())) camera.deleteFromRealm();
        }
        for (EENBridge bridge : realm.where(EENBridge.class).findAll()) {
            if (!ids.contains(bridge.realmGet$id())) bridge.deleteFromRealm();
        }

        for (EENListDevice device : devices) {
            String id = device.realmGet$id();
            if (device.isBridge()) {
                EENBridge bridge = EENBridge.get(id, realm);
                if (bridge == null) bridge = realm.createObject(EENBridge.class, id);
                bridge.init(device);
                continue;
            }

            EENCamera camera = EENCamera.get(realm, id);
            if (device.isAttached()) {
                if (camera == null) camera = realm.createObject(EENCamera.class, id);
                camera.init(device);
            } else if (camera != null) {
                camera.deleteFromRealm();
            }
        }
    }
}
