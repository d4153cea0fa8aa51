// Stand-in for Realm (whose native library cannot load on the JVM): base class of stored models.
package io.realm;

/**
 * A model is managed once a Realm has created it; it is then the stored object itself. Deleting
 * it takes it out of the store and makes it invalid.
 */
public abstract class RealmObject {
    Realm.Store store;
    boolean deleted;

    public final boolean isValid() {
        return !deleted;
    }

    public final void deleteFromRealm() {
        if (store == null) throw new IllegalArgumentException("Object not managed by Realm.");
        store.checkInTransaction();
        store.remove(this);
    }
}
