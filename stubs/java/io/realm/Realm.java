// Stand-in for Realm (whose native library cannot load on the JVM): an in-memory object store.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One store per configuration name, shared by every instance of that name in the process. Stored
 * objects are the model instances themselves, kept by class; writes to their fields are seen by all
 * instances at once. A write transaction holds the store's lock, so writes from two threads take
 * turns; cancelTransaction ends it without undoing field writes. Primary key: the field named "id",
 * or for a model without one the field named by its static String PRIMARY_KEY.
 */
public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    static final class Store {
        final Map<Class<?>, List<RealmObject>> objects = new HashMap<>();
        final ReentrantLock lock = new ReentrantLock();

        synchronized List<RealmObject> of(Class<?> cls) {
            List<RealmObject> list = objects.get(cls);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                objects.put(cls, list);
            }
            return list;
        }

        void checkInTransaction() {
            if (!lock.isHeldByCurrentThread()) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }

        void remove(RealmObject object) {
            of(object.getClass()).remove(object);
            object.deleted = true;
        }
    }

    private static final Map<String, Store> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        synchronized (stores) {
            Store s = stores.get(configuration.name);
            if (s == null) {
                s = new Store();
                stores.put(configuration.name, s);
            }
            store = s;
        }
    }

    /**
     * Does nothing here, unlike Realm, where init must run before any instance can be opened.
     */
    public static void init(Context context) {
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
        return new Realm(defaultConfiguration);
    }

    /**
     * Each call gives a new instance over the shared store, unlike Realm, which hands back one
     * reference-counted instance per thread and configuration.
     */
    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm(configuration);
    }

    /** Nothing to compact in memory. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        return true;
    }

    /**
     * Drops the store even while instances of that name are open; those instances keep their own
     * reference to it. Realm instead throws IllegalStateException while any instance is open.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        synchronized (stores) {
            return stores.remove(configuration.name) != null;
        }
    }

    @Override
    public void close() {
        if (inTransaction) cancelTransaction();
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    //region Transactions
    public void beginTransaction() {
        // A second begin on the same instance is not refused, unlike Realm, which throws. The
        // reentrant lock is then held twice, but one commit releases it only once.
        store.lock.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) throw new IllegalStateException("Not in a transaction.");
        inTransaction = false;
        store.lock.unlock();
    }

    public void cancelTransaction() {
        commitTransaction();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (inTransaction) cancelTransaction();
            throw e;
        }
        commitTransaction();
    }
    //endregion

    public <E extends RealmObject> RealmQuery<E> where(Class<E> cls) {
        return new RealmQuery<>(this, cls);
    }

    @SuppressWarnings("unchecked")
    <E extends RealmObject> List<E> all(Class<E> cls) {
        return (List<E>) store.of(cls);
    }

    /**
     * A class with a primary key is accepted here with its key left unset, unlike Realm, which
     * throws and asks for the overload that takes the key.
     */
    public <E extends RealmObject> E createObject(Class<E> cls) {
        checkInTransaction();
        try {
            E object = cls.getDeclaredConstructor().newInstance();
            object.store = store;
            store.of(cls).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A key value that is already stored is added again as a second object, unlike Realm, which
     * throws on a duplicate primary key.
     */
    public <E extends RealmObject> E createObject(Class<E> cls, Object primaryKeyValue) {
        E object = createObject(cls);
        try {
            Field key = field(cls, "id");
            if (key == null) {
                Field name = cls.getDeclaredField("PRIMARY_KEY");
                name.setAccessible(true);
                key = field(cls, (String) name.get(null));
            }
            key.set(object, primaryKeyValue);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    /** A detached shallow copy of a stored object. */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        // Unmanaged and deleted objects are copied too, unlike Realm, which accepts only valid
        // managed objects.
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Class<?> c = object.getClass(); c != RealmObject.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    f.setAccessible(true);
                    f.set(copy, f.get(object));
                }
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void delete(Class<? extends RealmObject> cls) {
        checkInTransaction();
        for (RealmObject object : new ArrayList<>(store.of(cls))) store.remove(object);
    }

    public void deleteAll() {
        checkInTransaction();
        List<Class<?>> classes;
        synchronized (store) {
            classes = new ArrayList<>(store.objects.keySet());
        }
        for (Class<?> cls : classes) {
            for (RealmObject object : new ArrayList<>(store.of(cls))) store.remove(object);
        }
    }

    void checkInTransaction() {
        store.checkInTransaction();
    }

    /** The named field of cls or a superclass, made accessible; null if there is none. */
    static Field field(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException ignored) {
            }
        }
        return null;
    }

    static Object value(Object object, String fieldName) {
        try {
            return field(object.getClass(), fieldName).get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
