// Stand-in for Realm (io.realm): the sort directions of findAllSorted and RealmResults.sort.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
