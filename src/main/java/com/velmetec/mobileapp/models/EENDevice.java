package com.velmetec.mobileapp.models;

import io.realm.Realm;
import io.realm.RealmObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A camera's or bridge's full record from url_device: "id", "name", "timezone", "utc_offset"
 * (seconds), "tags", "settings" (see DeviceSettings), "camera_info" and "camera_parameters". The
 * active settings live in camera_parameters.active_settings, one object per setting: {"v": value}
 * plus "min" and "max" for a range, or "min" holding the list of choices for an enum. The video
 * configuration is the active setting "video_config"; the user settings (schedules) are
 * camera_parameters.user_settings.
 */
public class EENDevice extends RealmObject {
    //region Fields
    private String id;
    private String name;
    private String timezone;
    private int utcOffset;
    /** Hash of the record's JSON text, to tell whether a fetch changed anything. */
    private int hash;
    private List<String> tags = new ArrayList<>();
    public DeviceSettings settings;
    public CameraInfo cameraInfo;
    public JSONObject cameraParameters_AsJson;
    //endregion

    public static EENDevice get(String id, Realm realm) {
        return realm.where(EENDevice.class).equalTo("id", id).findFirst();
    }

    public void init(JSONObject json, Realm realm) {
        name = json.optString("name");
        timezone = json.optString("timezone");
        utcOffset = json.optInt("utc_offset");
        hash = json.toString().hashCode();

        tags = new ArrayList<>();
        JSONArray tagsJson = json.optJSONArray("tags");
        for (int i = 0; tagsJson != null && i < tagsJson.length(); i++) {
            tags.add(tagsJson.optString(i));
        }

        settings = new DeviceSettings(optObject(json, "settings"));
        cameraInfo = new CameraInfo(optObject(json, "camera_info"));
        cameraParameters_AsJson = json.optJSONObject("camera_parameters");
    }

    private static JSONObject optObject(JSONObject json, String key) {
        JSONObject value = json == null ? null : json.optJSONObject(key);
        return value != null ? value : new JSONObject();
    }

    //region Active Settings
    private JSONObject getActiveSetting(String key) {
        return optObject(cameraParameters_AsJson, "active_settings").optJSONObject(key);
    }

    public boolean containsActiveSettings(String key) {
        return getActiveSetting(key) != null;
    }

    /** Null when the device has no such setting. */
    public PojoActiveSettings_RangeInt getPojoActiveSettings_RangeInt(String key) {
        JSONObject setting = getActiveSetting(key);
        return setting == null ? null : new PojoActiveSettings_RangeInt(setting);
    }

    public PojoActiveSettings_Enum getPojoActiveSettings_Enum(String key) {
        JSONObject setting = getActiveSetting(key);
        return setting == null ? null : new PojoActiveSettings_Enum(setting);
    }

    public PojoActiveSettings_Bool getPojoActiveSettings_Bool(String key) {
        JSONObject setting = getActiveSetting(key);
        return setting == null ? null : new PojoActiveSettings_Bool(setting);
    }

    /** The "video_config" active setting; its "v" holds the quality settings. */
    public JSONObject getVideoConfigAsJson() {
        return getActiveSetting("video_config");
    }

    /** camera_parameters.user_settings, or an empty object. */
    public JSONObject getJoUserSettings() {
        return optObject(cameraParameters_AsJson, "user_settings");
    }
    //endregion

    public List<String> getTags() {
        return tags;
    }

    //region Realm Accessors
    public String realmGet$name() {
        return name;
    }

    public String realmGet$timezone() {
        return timezone;
    }

    public int realmGet$utcOffset() {
        return utcOffset;
    }

    public int realmGet$hash() {
        return hash;
    }

    public DeviceSettings realmGet$settings() {
        return settings;
    }

    public CameraInfo realmGet$cameraInfo() {
        return cameraInfo;
    }
    //endregion

    //region Helper Classes
    /** The "camera_info" object: the hardware and the oldest recording (EEN timestamp). */
    public static class CameraInfo extends RealmObject {
        public String camera_oldest;
        private String make;
        private String model;
        private String version;
        private String mac;
        private String ipaddr;
        private String esn;
        private String uuid;
        private String admin_user;
        private String admin_password;

        CameraInfo(JSONObject json) {
            camera_oldest = json.optString("camera_oldest");
            make = json.optString("make");
            model = json.optString("model");
            version = json.optString("version");
            mac = json.optString("mac");
            ipaddr = json.optString("ipaddr");
            esn = json.optString("esn");
            uuid = json.optString("uuid");
            admin_user = json.optString("admin_user");
            admin_password = json.optString("admin_password");
        }

        public String realmGet$make() {
            return make;
        }

        public String realmGet$model() {
            return model;
        }

        public String realmGet$version() {
            return version;
        }

        public String realmGet$mac() {
            return mac;
        }

        public String realmGet$ipaddr() {
            return ipaddr;
        }

        public String realmGet$esn() {
            return esn;
        }

        public String realmGet$uuid() {
            return uuid;
        }

        public String realmGet$admin_user() {
            return admin_user;
        }

        public String realmGet$admin_password() {
            return admin_password;
        }
    }

    /** A numeric setting: its value and the range it may take. */
    public static class PojoActiveSettings_RangeInt {
        public int v;
        public int min;
        public int max;

        PojoActiveSettings_RangeInt(JSONObject json) {
            v = json.optInt("v");
            min = json.optInt("min");
            max = json.optInt("max");
        }
    }

    /** A choice setting: its value and, in "min", the values it may take. */
    public static class PojoActiveSettings_Enum {
        public String v;
        public List<String> min = new ArrayList<>();

        PojoActiveSettings_Enum(JSONObject json) {
            v = json.optString("v");
            JSONArray choices = json.optJSONArray("min");
            for (int i = 0; choices != null && i < choices.length(); i++) {
                min.add(choices.optString(i));
            }
        }
    }

    public static class PojoActiveSettings_Bool {
        public boolean v;

        PojoActiveSettings_Bool(JSONObject json) {
            v = json.optBoolean("v");
        }
    }
    //endregion
}
