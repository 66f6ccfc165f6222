// Stand-in for Realm (io.realm): base class of the stored models; objects are plain Java objects
// kept in the process-wide store.
package io.realm;

public abstract class RealmObject {

    /**
     * Removes this object from the store; like Realm, only inside a write transaction on this
     * thread.
     */
    public final void deleteFromRealm() {
        Realm realm = Realm.threadInstance();
        if (realm == null || !realm.isInTransaction()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        if (!realm.store.remove(this)) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
    }
}
