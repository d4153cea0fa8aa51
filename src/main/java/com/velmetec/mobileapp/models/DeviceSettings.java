package com.velmetec.mobileapp.models;

import io.realm.RealmObject;

import org.json.JSONObject;

/**
 * The "settings" object of a device: its location, the camera's login and the notes. An unset
 * coordinate or azimuth is NaN, an unset range 0; a street address the server sends as null reads
 * "null".
 */
public class DeviceSettings extends RealmObject {
    public String street_address;
    public float latitude;
    public float longitude;
    public float azimuth;
    public int range;
    public int floor;
    private String username;
    private String password;
    private String notes;

    public DeviceSettings(JSONObject json) {
        street_address = json.optString("street_address", null);
        latitude = (float) json.optDouble("latitude");
        longitude = (float) json.optDouble("longitude");
        azimuth = (float) json.optDouble("azimuth");
        range = json.optInt("range");
        floor = json.optInt("floor");
        username = json.optString("username");
        password = json.optString("password");
        notes = json.optString("notes");
    }

    //region Realm Accessors
    public String realmGet$street_address() {
        return street_address;
    }

    public float realmGet$latitude() {
        return latitude;
    }

    public float realmGet$longitude() {
        return longitude;
    }

    public int realmGet$floor() {
        return floor;
    }

    public String realmGet$username() {
        return username;
    }

    public String realmGet$password() {
        return password;
    }

    public String realmGet$notes() {
        return notes;
    }
    //endregion
}
