// Stand-in for Realm (io.realm): one Realm per thread over the process-wide store of the default
// configuration's file. A write transaction holds the store's write lock, cancelTransaction puts
// back the state of beginTransaction, and commitTransaction writes the store to the file.
package io.realm;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

public final class Realm {

    private static final ThreadLocal<Realm> INSTANCES = new ThreadLocal<>();
    private static RealmConfiguration defaultConfiguration;
    private static RealmStore defaultStore;

    final RealmStore store;
    private int references;
    private RealmStore.Snapshot undo;

    private Realm(RealmStore store) {
        this.store = store;
    }

    // MARK: - Configuration and instances

    /**
     * A configuration for another file opens that file on next use; the same file keeps its
     * objects.
     */
    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        if (defaultStore != null && !defaultStore.file.equals(configuration.file)) {
            defaultStore = null;
        }
        defaultConfiguration = configuration;
    }

    /**
     * The first call after setDefaultConfiguration reads the file and runs the migration when the
     * file's schema version is older than the configured one.
     */
    public static Realm getDefaultInstance() {
        RealmStore store = openDefaultStore();
        Realm realm = INSTANCES.get();
        if (realm == null || realm.store != store) {
            realm = new Realm(store);
            INSTANCES.set(realm);
        }
        realm.references++;
        return realm;
    }

    private static synchronized RealmStore openDefaultStore() {
        if (defaultConfiguration == null) {
            throw new NullPointerException("No default RealmConfiguration was found. Call setDefaultConfiguration() first");
        }
        if (defaultStore == null) {
            defaultStore = RealmStore.open(defaultConfiguration);
        }
        return defaultStore;
    }

    static Realm threadInstance() {
        return INSTANCES.get();
    }

    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        if (defaultStore != null && defaultStore.file.equals(configuration.file)) {
            defaultStore = null;
        }
        File file = configuration.file;
        return !file.exists() || file.delete();
    }

    public boolean isClosed() {
        return references <= 0;
    }

    public void close() {
        if (references > 0) {
            references--;
        }
    }

    // MARK: - Transactions

    public void beginTransaction() {
        if (undo != null) {
            throw new IllegalStateException("Nested transactions are not allowed. Use commitTransaction() after each beginTransaction().");
        }
        store.writeLock.lock();
        undo = store.snapshot();
    }

    public void commitTransaction() {
        checkInTransaction();
        try {
            store.save();
        } catch (IOException e) {
            throw new IllegalStateException("Could not write " + store.file, e);
        } finally {
            undo = null;
            store.writeLock.unlock();
        }
    }

    public void cancelTransaction() {
        checkInTransaction();
        try {
            store.restore(undo);
        } finally {
            undo = null;
            store.writeLock.unlock();
        }
    }

    public boolean isInTransaction() {
        return undo != null;
    }

    private void checkInTransaction() {
        if (undo == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // MARK: - Objects

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object = RealmStore.newInstance(clazz);
        store.add(object);
        return object;
    }

    /**
     * Finds the stored object by the JSON's primary key (or creates it) and sets the fields named
     * by the JSON keys; fields the JSON lacks keep their values, unknown keys are ignored.
     */
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) {
        checkInTransaction();
        if (json == null) {
            return null;
        }
        try {
            return store.createOrUpdate(clazz, json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Could not map Json", e);
        }
    }
}
