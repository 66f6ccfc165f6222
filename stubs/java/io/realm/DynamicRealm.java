// Stand-in for Realm (io.realm): the untyped view of a stored file that a migration receives.
package io.realm;

public final class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
