// Stand-in data for ApiServer, the plain stand-in for the service's API server: the users, accounts,
// cameras, bridges, layouts and switches it answers from, with the sessions it has opened.
package com.velmetec.mobileapp.stubs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The data file's lists ("users", "accounts", "devices", "layouts", "switches", "notices"; the
 * server adds "exports" and "feedback") kept as JSON and changed in place by writes, plus the
 * sessions. Not thread-safe: ApiServer holds its lock around every use.
 */
class ApiData {
    //region Declaration
    static final int STATUS_REGISTERED = 0x01;
    static final int STATUS_ONLINE = 0x02;
    static final int STATUS_RECORDING = 0x04;
    static final int STATUS_OFF = 0x08;
    static final int STATUS_PASSWORD_NEEDED = 0x10;
    /** Keys of a stored user the server never sends. */
    private static final String[] PRIVATE_USER_KEYS = {"password", "two_factor", "two_factor_code", "accepted_notices", "push_tokens"};
    /** User permission → the device permission it grants, in the device list. */
    private static final String[][] DEVICE_PERMISSIONS = {
            {"can_viewPreviews", "can_viewPreviews"}, {"can_showLiveVideo", "can_viewLive"},
            {"can_accessHistory", "can_viewHistory"}, {"can_download", "can_download"},
            {"can_editBilling", "can_editBilling"}, {"can_enableCameras", "can_enableCams"},
            {"can_controlPTZ", "can_editPtz"}};

    final JSONObject root;
    /** Session key (the auth_key cookie) → session. */
    final Map<String, Session> sessions = new HashMap<>();
    /** Authenticate token → user id. */
    final Map<String, String> tokens = new HashMap<>();
    //endregion

    //region Constructor
    ApiData(JSONObject root) {
        this.root = root;
    }
    //endregion

    //region Lists
    JSONArray list(String name) {
        JSONArray list = root.optJSONArray(name);
        if (list == null) {
            list = new JSONArray();
            put(root, name, list);
        }
        return list;
    }

    /** The first object of the list whose key equals value, ignoring case, or null. */
    JSONObject find(String listName, String key, String value) {
        JSONArray list = list(listName);
        for (int i = 0; value != null && i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && value.equalsIgnoreCase(item.optString(key, null))) {
                return item;
            }
        }
        return null;
    }

    List<JSONObject> all(String listName, String key, String value) {
        List<JSONObject> result = new ArrayList<>();
        JSONArray list = list(listName);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null && (key == null || value.equals(item.optString(key)))) {
                result.add(item);
            }
        }
        return result;
    }

    void remove(String listName, JSONObject item) {
        JSONArray list = list(listName);
        for (int i = 0; i < list.length(); i++) {
            if (list.opt(i) == item) {
                list.remove(i);
                return;
            }
        }
    }

    static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }
    //endregion

    //region Users and accounts
    /** The user as url_user returns it, seen from a session in the given active account. */
    JSONObject userJson(JSONObject user, String activeAccountId) {
        JSONObject json = copy(user);
        for (String key : PRIVATE_USER_KEYS) {
            json.remove(key);
        }
        String ownAccountId = user.optString("account_id");
        put(json, "owner_account_id", ownAccountId);
        put(json, "active_account_id", activeAccountId != null ? activeAccountId : ownAccountId);
        put(json, "is_master", all("accounts", "parent_id", ownAccountId).isEmpty() ? 0 : 1);
        put(json, "is_terms_noncompliant", pendingNotices(user).length() > 0);
        if (!json.has("active_brand_subdomain")) {
            put(json, "active_brand_subdomain", root.optString("subdomain", "c001"));
        }
        return json;
    }

    /** The notices the user has not accepted yet. */
    JSONArray pendingNotices(JSONObject user) {
        JSONArray pending = new JSONArray();
        JSONArray notices = list("notices");
        for (int i = 0; i < notices.length(); i++) {
            if (!contains(user.optJSONArray("accepted_notices"), notices.optString(i))) {
                pending.put(notices.optString(i));
            }
        }
        return pending;
    }

    /** The user's own account and its sub-accounts. */
    List<JSONObject> accountsOf(JSONObject user) {
        List<JSONObject> accounts = new ArrayList<>();
        JSONObject own = find("accounts", "id", user.optString("account_id"));
        if (own != null) {
            accounts.add(own);
        }
        accounts.addAll(all("accounts", "parent_id", user.optString("account_id")));
        return accounts;
    }
    //endregion

    //region Devices
    /** The devices of the session's account, then the cameras other accounts share with it. */
    List<JSONObject> devicesOf(Session session) {
        List<JSONObject> devices = all("devices", "account_id", session.accountId);
        for (JSONObject device : all("devices", null, null)) {
            if (isSharedWith(device, session) && !devices.contains(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    /** The device if the session may see it, else null. */
    JSONObject visibleDevice(Session session, String id) {
        JSONObject device = find("devices", "id", id);
        return device != null && devicesOf(session).contains(device) ? device : null;
    }

    /** Shared: its account lists an e-mail of a user of the session's account for this camera. */
    boolean isSharedWith(JSONObject device, Session session) {
        if (session.accountId.equals(device.optString("account_id"))) {
            return false;
        }
        JSONObject owner = find("accounts", "id", device.optString("account_id"));
        JSONArray shares = owner == null ? null : owner.optJSONArray("camera_shares");
        for (int i = 0; shares != null && i < shares.length(); i++) {
            JSONArray share = shares.optJSONArray(i);
            if (share == null || !device.optString("id").equals(share.optString(0))) {
                continue;
            }
            for (JSONObject user : all("users", "account_id", session.accountId)) {
                for (int j = 1; j < share.length(); j++) {
                    if (share.optString(j).equalsIgnoreCase(user.optString("email"))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * One device-list entry: [id, name, type, bridges, service_status, status, timezone,
     * utc_offset, is_shared, permissions, tags, owner_account_name, is_unsupported]; a camera
     * only available to add is attached to no account, so its owner name is "".
     */
    JSONArray listEntry(JSONObject device, Session session) {
        boolean shared = isSharedWith(device, session);
        JSONObject user = find("users", "id", session.userId);
        JSONObject userPermissions = user == null ? null : user.optJSONObject("permissions");
        JSONObject permissions = new JSONObject();
        for (String[] pair : DEVICE_PERMISSIONS) {
            put(permissions, pair[1], userPermissions != null && userPermissions.optBoolean(pair[0]));
        }
        put(permissions, "can_accessSettings", !shared);
        merge(permissions, device.optJSONObject("permissions"));
        JSONObject owner = find("accounts", "id", device.optString("account_id"));
        return new JSONArray()
                .put(device.optString("id"))
                .put(device.optString("name"))
                .put(device.optString("type", "camera"))
                .put(orEmpty(device.optJSONArray("bridges")))
                .put(device.optString("service_status", "ATTD"))
                .put(device.optInt("status"))
                .put(device.optString("timezone"))
                .put(device.optInt("utc_offset"))
                .put(shared ? 1 : 0)
                .put(permissions)
                .put(orEmpty(device.optJSONArray("tags")))
                .put(owner == null || !"ATTD".equals(device.optString("service_status", "ATTD")) ? "" : owner.optString("name"))
                .put(device.optInt("is_unsupported"));
    }

    /** Turns a camera on or off: its camera_on setting and the status bits follow. */
    static void setCameraOn(JSONObject device, boolean on) {
        setActiveSetting(device, "camera_on", on ? 1 : 0);
        int status = device.optInt("status", STATUS_REGISTERED);
        if ((status & STATUS_PASSWORD_NEEDED) != 0) {
            return;
        }
        put(device, "status", on
                ? (status & ~STATUS_OFF) | STATUS_ONLINE | STATUS_RECORDING
                : (status & ~(STATUS_ONLINE | STATUS_RECORDING)) | STATUS_OFF);
    }

    /** camera_parameters.active_settings.&lt;key&gt;.v = value, keeping min and max. */
    static void setActiveSetting(JSONObject device, String key, Object value) {
        JSONObject active = child(child(device, "camera_parameters"), "active_settings");
        put(child(active, key), "v", value);
    }
    //endregion

    //region JSON helpers
    static JSONObject child(JSONObject parent, String key) {
        JSONObject child = parent.optJSONObject(key);
        if (child == null) {
            child = new JSONObject();
            put(parent, key, child);
        }
        return child;
    }

    /** Copies source's keys into target; nested objects are merged, not replaced. */
    static void merge(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = source.opt(key);
            if (value instanceof JSONObject && target.opt(key) instanceof JSONObject) {
                merge(target.optJSONObject(key), (JSONObject) value);
            } else {
                put(target, key, value);
            }
        }
    }

    /** Removes from target each leaf key named in source. */
    static void unmerge(JSONObject target, JSONObject source) {
        for (Iterator<String> keys = source.keys(); target != null && keys.hasNext(); ) {
            String key = keys.next();
            if (source.opt(key) instanceof JSONObject && ((JSONObject) source.opt(key)).length() > 0) {
                unmerge(target.optJSONObject(key), source.optJSONObject(key));
            } else {
                target.remove(key);
            }
        }
    }

    /** An object sent as itself or as JSON text (the device saves send both), or null. */
    static JSONObject objectOrText(JSONObject json, String key) {
        Object value = json.opt(key);
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        try {
            return value instanceof String ? new JSONObject((String) value) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static boolean contains(JSONArray array, String value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (value.equals(array.optString(i))) {
                return true;
            }
        }
        return false;
    }

    private static JSONArray orEmpty(JSONArray array) {
        return array != null ? array : new JSONArray();
    }
    //endregion

    //region Timestamps
    /** EEN timestamp: yyyyMMddHHmmss.SSS in UTC. */
    static String timestamp(long millis) {
        return format().format(new Date(millis));
    }

    /** Millis of an EEN timestamp, or -1 when it is not one. */
    static long millis(String timestamp) {
        try {
            return format().parse(timestamp).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss.SSS", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }
    //endregion

    /** A signed-in user and the account it is in. */
    static class Session {
        final String userId;
        String accountId;

        Session(String userId, String accountId) {
            this.userId = userId;
            this.accountId = accountId;
        }
    }
}
