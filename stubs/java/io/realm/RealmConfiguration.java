// Stand-in for Realm (io.realm): where the Realm file lives (files dir/default.realm), its schema
// version and the migration that upgrades older files.
package io.realm;

import android.content.Context;

import java.io.File;

public final class RealmConfiguration {

    static final String DEFAULT_REALM_NAME = "default.realm";

    final File file;
    final RealmMigration migration;
    private final long schemaVersion;

    private RealmConfiguration(Builder builder) {
        // The file name is fixed here, whereas Realm's Builder can also choose another file name
        // or folder.
        this.file = new File(builder.folder, DEFAULT_REALM_NAME);
        this.migration = builder.migration;
        this.schemaVersion = builder.schemaVersion;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public static class Builder {

        private final File folder;
        private long schemaVersion;
        private RealmMigration migration;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("A non-null Context must be provided");
            }
            this.folder = context.getFilesDir();
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) {
                throw new IllegalArgumentException("A non-null migration must be provided");
            }
            this.migration = migration;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
