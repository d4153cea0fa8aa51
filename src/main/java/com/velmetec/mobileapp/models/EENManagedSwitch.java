package com.velmetec.mobileapp.models;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * A managed (PoE) switch as url_managed_switch_list?is_detailed=true reports it: "guid", "name",
 * "device_status" (a SWITCH_STATE ordinal) and "ports", an object with one entry per port keyed
 * "port_&lt;number&gt;" (see EENManagedSwitchPort).
 */
public class EENManagedSwitch extends RealmObject {
    /** The Realm stand-in's primary key: this model has no "id". */
    static final String PRIMARY_KEY = "guid";

    /** The switch's state; device_status is its ordinal. */
    public enum SWITCH_STATE {
        OFFLINE, ONLINE, CONNECTING, AUTH_NEEDED
    }

    //region Fields
    private String guid;
    private String name;
    private int deviceStatus;
    /** Hash of the switch's JSON text, to tell whether the server changed it. */
    private int hash;
    private RealmList<EENManagedSwitchPort> ports = new RealmList<>();
    //endregion

    //region Static Methods
    public static String getGUID(JSONObject json) {
        return json.optString("guid");
    }

    public static EENManagedSwitch get(String guid, Realm realm) {
        return realm.where(EENManagedSwitch.class).equalTo("guid", guid).findFirst();
    }
    //endregion

    /** Fills the switch and replaces its stored ports; runs inside a transaction. */
    public void init(JSONObject json, Realm realm) {
        name = json.optString("name");
        deviceStatus = json.optInt("device_status");
        hash = json.toString().hashCode();

        ports.deleteAllFromRealm();
        JSONObject portsJson = json.optJSONObject("ports");
        if (portsJson == null) return;
        for (Iterator<String> keys = portsJson.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject portJson = portsJson.optJSONObject(key);
            if (portJson == null) continue;
            EENManagedSwitchPort port = realm.createObject(EENManagedSwitchPort.class);
            port.init(Integer.parseInt(key.substring(key.indexOf('_') + 1)), portJson);
            ports.add(port);
        }
    }

    /** The port with this number, or null. */
    public EENManagedSwitchPort getPort(int portNumber, Realm realm) {
        for (EENManagedSwitchPort port : ports) {
            if (port.realmGet$portNumber() == portNumber) return port;
        }
        return null;
    }

    //region Realm Accessors
    public String realmGet$guid() {
        return guid;
    }

    public String realmGet$name() {
        return name;
    }

    public int realmGet$deviceStatus() {
        return deviceStatus;
    }

    public int realmGet$hash() {
        return hash;
    }

    public RealmList<EENManagedSwitchPort> realmGet$ports() {
        return ports;
    }
    //endregion
}
