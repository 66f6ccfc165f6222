// Stand-in for Realm (io.realm): called with the stored file's schema when its version is older
// than the configured one.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
