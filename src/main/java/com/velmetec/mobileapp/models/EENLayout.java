package com.velmetec.mobileapp.models;

import com.velmetec.mobileapp.pojo.EENLayoutDetails;

import io.realm.Realm;
import io.realm.RealmObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

/**
 * A stored dashboard layout: its id, name and place (index) among the layouts. Its full content is
 * the EENLayoutDetails with the same id. The server sends a layout as {"id", "name", "index",
 * "settings", "panes"} (see EENLayoutDetails).
 */
public class EENLayout extends RealmObject {
    private String id;
    private String name;
    private Integer index;

    public static EENLayout get(Realm realm, String id) {
        return realm.where(EENLayout.class).equalTo("id", id).findFirst();
    }

    /**
     * Makes the store match the layout list (url_list_layouts): each layout is stored or updated
     * with its details, every other stored layout is deleted with its details. Runs inside a
     * transaction.
     */
    public static void updateLayouts(Realm realm, JSONArray json) {
        Set<String> ids = new HashSet<>();
        for (int i = 0; i < json.length(); i++) {
            JSONObject layoutJson = json.optJSONObject(i);
            if (layoutJson == null) continue;
            ids.add(createOrUpdate(realm, layoutJson).id);
        }

        for (EENLayout layout : realm.where(EENLayout.class).findAll()) {
            if (ids.contains(layout.id)) continue;
            EENLayoutDetails details = layout.getDetails(realm);
            if (details != null) {
                details.realmGet$panes().deleteAllFromRealm();
                details.deleteFromRealm();
            }
            layout.deleteFromRealm();
        }
    }

    /** Stores or updates one layout and its details from the layout's JSON; runs inside a transaction. */
    public static EENLayout createOrUpdate(Realm realm, JSONObject json) {
        String id = json.optString("id");
        EENLayout layout = get(realm, id);
        if (layout == null) layout = realm.createObject(EENLayout.class, id);
        layout.name = json.optString("name");
        layout.index = json.optInt("index", layout.index == null ? 0 : layout.index);

        EENLayoutDetails details = layout.getDetails(realm);
        if (details == null) details = realm.createObject(EENLayoutDetails.class, id);
        details.init(json, realm);
        return layout;
    }

    public EENLayoutDetails getDetails(Realm realm) {
        return realm.where(EENLayoutDetails.class).equalTo("id", id).findFirst();
    }

    public String realmGet$name() {
        return name;
    }

    public Integer realmGet$index() {
        return index;
    }
}
