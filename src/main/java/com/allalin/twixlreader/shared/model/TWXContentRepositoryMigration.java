package com.allalin.twixlreader.shared.model;

import android.content.Context;

import com.allalin.twixlreader.shared.core.TWXLogger;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Date;

/**
 * Type:    Class
 * Extends: None
 *
 * About:
 *
 * A database migration class that updates the fields of the Realm classes when the schema
 * version of the Realm repository changes.
 *
 * Reference:
 * https://realm.io/docs/java/#migrations
 *
 */
public class TWXContentRepositoryMigration implements RealmMigration {

    // MARK: - Instance Management -----------------------------------------------------------------------------------------------------------------------------------------

    private Context context;

    public Context getContext() {
        return context;
    }

    /**
     * Set before the configuration is built, so the context is available whenever Realm runs the
     * migration.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    // MARK: - Migration routine -------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * Perform the migration, each if block adds or removes a field when needed.
     * Realm invokes this method at runtime when the schema version changed.
     *
     * @param realm Realm
     * @param oldVersion long
     * @param newVersion long
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        // Every step is guarded by hasField and none checks oldVersion. The routine can therefore
        // run against a file of any older version, and running it twice changes nothing. New
        // fields need the same guard.
        RealmSchema schema = realm.getSchema();

        // Log when an upgrade is taking place
        if (oldVersion != newVersion) {
            TWXLogger.info("Migrating DB from version " + oldVersion + " to " + newVersion);
        }


        // MARK: Schemas ------------------------------------------------------------------------------------------------------------------------------------------------

        RealmObjectSchema collectionStyleSchema = schema.get("TWXCollectionStyle");
        RealmObjectSchema projectSchema = schema.get("TWXProject");
        RealmObjectSchema collectionSchema = schema.get("TWXCollection");
        RealmObjectSchema contentItemSchema = schema.get("TWXContentItem");


        // MARK: Project -------------------------------------------------------------------------------------------------------------------------------------------------

        // ADDED:
        if (!projectSchema.hasField("mode")) {
            projectSchema.addField("mode", String.class);
        }


        // MARK: Content item --------------------------------------------------------------------------------------------------------------------------------------------

        // REMOVED:
        if (contentItemSchema.hasField("isDownloading")) {
            contentItemSchema.removeField("isDownloading");
        }


        // MARK: Project -------------------------------------------------------------------------------------------------------------------------------------------------

        // ADDED (nextFullReload moves from the collection to the project):
        if (!projectSchema.hasField("googleAnalyticsKeyAndroid")) {
            projectSchema.addField("googleAnalyticsKeyAndroid", String.class);
        }
        if (!projectSchema.hasField("nextFullReload")) {
            projectSchema.addField("nextFullReload", Date.class);
        }
        if (collectionSchema.hasField("nextFullReload")) {
            collectionSchema.removeField("nextFullReload");
        }
        if (!projectSchema.hasField("promptForAppStoreRating")) {
            // Primitive boolean fields are added as not-null, and existing rows get false. The
            // same holds for the entitlement flags below.
            projectSchema.addField("promptForAppStoreRating", boolean.class);
        }
        if (!projectSchema.hasField("entitlementsUrl")) {
            projectSchema.addField("entitlementsUrl", String.class);
        }
        if (!projectSchema.hasField("entitlementsUrlStyle")) {
            projectSchema.addField("entitlementsUrlStyle", String.class);
        }
        if (!projectSchema.hasField("entitlementsRequired")) {
            projectSchema.addField("entitlementsRequired", boolean.class);
        }
        if (!projectSchema.hasField("entitlementsAutoLogout")) {
            projectSchema.addField("entitlementsAutoLogout", boolean.class);
        }
        if (!projectSchema.hasField("entitlementsLoginTitle")) {
            projectSchema.addField("entitlementsLoginTitle", String.class);
        }
        if (!projectSchema.hasField("entitlementsLogoutTitle")) {
            projectSchema.addField("entitlementsLogoutTitle", String.class);
        }


        // MARK: Collection style ----------------------------------------------------------------------------------------------------------------------------------------

        // REMOVED:
        if (collectionStyleSchema.hasField("spacingHorizontal_tmp")) {
            collectionStyleSchema.removeField("spacingHorizontal_tmp");
        }
        if (collectionStyleSchema.hasField("spacingVertical_tmp")) {
            collectionStyleSchema.removeField("spacingVertical_tmp");
        }


        // MARK: Project -------------------------------------------------------------------------------------------------------------------------------------------------

        // ADDED:
        if (!projectSchema.hasField("entitlementToken")) {
            projectSchema.addField("entitlementToken", String.class);
        }


        // ------------------------------------------------------
        // ----------------- ALL DEPRECATED ---------------------
        // ------------------------------------------------------

        // REMOVED:
        if (realm.getSchema().get("TWXProject").hasField("projectUrl")) {
            realm.getSchema().get("TWXProject").removeField("projectUrl");
        }

    }
}
