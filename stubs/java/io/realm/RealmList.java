// Stand-in for Realm (whose native library cannot load on the JVM): a list field of a model.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {

    /** The elements ordered by the named field, ascending. */
    public RealmResults<E> sort(String fieldName) {
        RealmResults<E> results = new RealmResults<>(this);
        results.sort(RealmQuery.byField(fieldName));
        return results;
    }

    /** Deletes every element from the store and empties the list. */
    public void deleteAllFromRealm() {
        for (E object : this) object.deleteFromRealm();
        clear();
    }
}
