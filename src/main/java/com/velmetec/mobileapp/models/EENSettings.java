package com.velmetec.mobileapp.models;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * The app's own display settings, one stored object.
 */
public class EENSettings extends RealmObject {
    private boolean layoutMotionBoxesEnabled;
    private int layoutGridNumColumns;

    /** The stored settings; created with the defaults when there are none yet. */
    public static EENSettings get(Realm realm) {
        EENSettings settings = realm.where(EENSettings.class).findFirst();
        if (settings != null) return settings;

        if (realm.isInTransaction()) return create(realm);
        EENSettings[] created = new EENSettings[1];
        realm.executeTransaction(r -> created[0] = create(r));
        return created[0];
    }

    private static EENSettings create(Realm realm) {
        EENSettings settings = realm.createObject(EENSettings.class);
        settings.init();
        return settings;
    }

    /** Back to the defaults: motion boxes off, three grid columns. */
    public void init() {
        layoutMotionBoxesEnabled = false;
        layoutGridNumColumns = 3;
    }

    public boolean isLayoutMotionBoxesEnabled() {
        return layoutMotionBoxesEnabled;
    }

    public void setLayoutMotionBoxesEnabled(boolean layoutMotionBoxesEnabled) {
        this.layoutMotionBoxesEnabled = layoutMotionBoxesEnabled;
    }

    public int getLayoutGridNumColumns() {
        return layoutGridNumColumns;
    }
}
