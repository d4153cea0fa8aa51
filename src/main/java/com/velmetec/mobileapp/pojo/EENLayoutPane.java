package com.velmetec.mobileapp.pojo;

import io.realm.Realm;
import io.realm.RealmObject;

import org.json.JSONObject;

/**
 * A stored pane of a layout: one entry of the layout's "panes", {"camera_id", "size"}, size being
 * the number of grid cells per side.
 */
public class EENLayoutPane extends RealmObject {
    private String camera_id;
    private int size;

    /** Stores the pane of this JSON entry; runs inside a transaction. */
    public static EENLayoutPane create(Realm realm, JSONObject json) {
        EENLayoutPane pane = realm.createObject(EENLayoutPane.class);
        pane.camera_id = json.optString("camera_id");
        pane.size = json.optInt("size", 1);
        return pane;
    }

    public String realmGet$camera_id() {
        return camera_id;
    }

    public int realmGet$size() {
        return size;
    }
}
