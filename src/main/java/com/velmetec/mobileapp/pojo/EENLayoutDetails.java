package com.velmetec.mobileapp.pojo;

import com.velmetec.mobileapp.enum_ee.E_AspectRatio;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stored content of one dashboard layout, under the layout's id: its name, index, the
 * "settings" {"aspect_ratio" ("16x9" or "4x3"), "show_header", "show_border"} and the "panes" in
 * grid order.
 */
public class EENLayoutDetails extends RealmObject {
    private static final String ASPECT_RATIO_PREFIX = "RATIO_";

    private String id;
    private String name;
    private Integer index;
    private String aspect_ratio;
    private boolean show_header;
    private boolean show_border;
    private RealmList<EENLayoutPane> panes = new RealmList<>();

    /** Fills everything but the id from the layout's JSON, replacing the stored panes; runs inside a transaction. */
    public void init(JSONObject json, Realm realm) {
        name = json.optString("name");
        index = json.optInt("index", index == null ? 0 : index);

        JSONObject settings = json.optJSONObject("settings");
        if (settings == null) settings = new JSONObject();
        aspect_ratio = settings.optString("aspect_ratio", getAspectRatioJson(E_AspectRatio.RATIO_16x9));
        show_header = settings.optBoolean("show_header", true);
        show_border = settings.optBoolean("show_border", false);

        panes.deleteAllFromRealm();
        JSONArray panesJson = json.optJSONArray("panes");
        for (int i = 0; panesJson != null && i < panesJson.length(); i++) {
            JSONObject paneJson = panesJson.optJSONObject(i);
            if (paneJson != null) panes.add(EENLayoutPane.create(realm, paneJson));
        }
    }

    /** The JSON form of a ratio, e.g. "16x9"; null for none. */
    public static String getAspectRatioJson(E_AspectRatio aspectRatio) {
        return aspectRatio == null ? null : aspectRatio.name().substring(ASPECT_RATIO_PREFIX.length());
    }

    /** 16x9 for a ratio the app does not know. */
    public E_AspectRatio getAspectRatio() {
        for (E_AspectRatio aspectRatio : E_AspectRatio.values()) {
            if (aspectRatio.name().equals(ASPECT_RATIO_PREFIX + aspect_ratio)) return aspectRatio;
        }
        return E_AspectRatio.RATIO_16x9;
    }

    public String realmGet$id() {
        return id;
    }

    public String realmGet$name() {
        return name;
    }

    public Integer realmGet$index() {
        return index;
    }

    public boolean realmGet$show_header() {
        return show_header;
    }

    public boolean realmGet$show_border() {
        return show_border;
    }

    public RealmList<EENLayoutPane> realmGet$panes() {
        return panes;
    }
}
