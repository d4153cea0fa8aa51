package com.velmetec.mobileapp.models;

import io.realm.Realm;

/**
 * One camera's pane on a dashboard page; size is the number of grid cells per side.
 */
public class EENLayoutPane {
    private final String cameraId;
    private int size;

    public EENLayoutPane(EENCamera camera, int size) {
        this.cameraId = camera.realmGet$id();
        this.size = size;
    }

    public String getCameraId() {
        return cameraId;
    }

    /** The stored camera, or null when it is gone. */
    public EENCamera getCamera(Realm realm) {
        return EENCamera.get(realm, cameraId);
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
