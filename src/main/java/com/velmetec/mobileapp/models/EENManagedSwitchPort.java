package com.velmetec.mobileapp.models;

import io.realm.RealmObject;

import org.json.JSONObject;

/**
 * One port of a managed switch: "camera_esn" and "camera_guid" of the device on it (null when
 * none), "enabled" and "power" (watts).
 */
public class EENManagedSwitchPort extends RealmObject {
    //region Fields
    private int portNumber;
    private String cameraESN;
    /** The text "null" when no camera is on the port. */
    private String cameraGUID;
    private boolean enabled;
    private float power;
    //endregion

    public void init(int portNumber, JSONObject json) {
        this.portNumber = portNumber;
        cameraESN = String.valueOf(json.opt("camera_esn"));
        cameraGUID = String.valueOf(json.opt("camera_guid"));
        enabled = json.optBoolean("enabled");
        power = (float) json.optDouble("power", 0);
    }

    //region Realm Accessors
    public int realmGet$portNumber() {
        return portNumber;
    }

    public String realmGet$cameraESN() {
        return cameraESN;
    }

    public String realmGet$cameraGUID() {
        return cameraGUID;
    }

    public boolean realmGet$enabled() {
        return enabled;
    }

    public void realmSet$enabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float realmGet$power() {
        return power;
    }
    //endregion
}
