// Stand-in for Realm (whose native library cannot load on the JVM): a query over one model class.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/** Conditions read the model's field of that name; not() negates the next condition. */
public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> cls;
    private final List<Predicate<E>> conditions = new ArrayList<>();
    private boolean negateNext;
    private String sortField;

    RealmQuery(Realm realm, Class<E> cls) {
        this.realm = realm;
        this.cls = cls;
    }

    private RealmQuery<E> add(Predicate<E> condition) {
        conditions.add(negateNext ? condition.negate() : condition);
        negateNext = false;
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(o -> Objects.equals(Realm.value(o, fieldName), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return add(o -> !Objects.equals(Realm.value(o, fieldName), value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        List<String> list = Arrays.asList(values);
        return add(o -> list.contains(Realm.value(o, fieldName)));
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        sortField = fieldName;
        return this;
    }

    /**
     * An unknown field name fails only when a condition or the sort reads it, as a
     * NullPointerException from Realm.value. Realm rejects it when the condition is added. The
     * result is a fixed list, unlike Realm's results, which follow later changes to the store.
     */
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        for (E object : realm.all(cls)) {
            if (conditions.stream().allMatch(c -> c.test(object))) found.add(object);
        }
        if (sortField != null) found.sort(byField(sortField));
        return new RealmResults<>(found);
    }

    public E findFirst() {
        List<E> found = findAll();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Ascending by the named field, nulls first. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static <E> Comparator<E> byField(String fieldName) {
        return (a, b) -> {
            Comparable x = (Comparable) Realm.value(a, fieldName);
            Comparable y = (Comparable) Realm.value(b, fieldName);
            if (x == null || y == null) return x == y ? 0 : x == null ? -1 : 1;
            return x.compareTo(y);
        };
    }
}
