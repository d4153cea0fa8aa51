// Stand-in for Realm (whose native library cannot load on the JVM): the result of a query.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

/** A snapshot list of stored objects, taken when the query ran. */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> objects) {
        super(objects);
    }

    public boolean deleteAllFromRealm() {
        for (E object : this) object.deleteFromRealm();
        boolean any = !isEmpty();
        clear();
        return any;
    }
}
