/*
 * Wraps the default Realm store with static helpers for startup, shutdown, lookups, one write and
 * collection preloading. performStartupTasks first compares the schema version saved in the
 * preferences with the one built into the code and wipes the database file on a downgrade. It then
 * installs the default configuration together with TWXContentRepositoryMigration. The lookups
 * depend on that configuration because each one opens Realm.getDefaultInstance() and returns
 * managed results tied to the calling thread. Content item lists are reordered by the owning
 * collection's sort settings, and preloading walks those lists to start downloads and image
 * fetches.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;

import com.squareup.picasso.Picasso;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.Date;

/**
 * Type:    Class
 * Extends: None
 *
 * About:
 *
 * Access to the Realm data store holding the projects, collections, content items, fonts and
 * templates, plus the schema setup and the preloading of collection content.
 *
 */
public final class TWXContentRepository {

    // MARK: - Instance Management ---------------------------------------------------------------------------------------------------------------------------------------

    private TWXContentRepository() {
        // EMPTY ON PURPOSE, PREVENTS INSTANTIATION
    }


    // MARK: - Lifecycle Management ----------------------------------------------------------------------------------------------------------------------------------------

    public static void performStartupTasks(Context c) throws Exception {

        // Check if the stored schema is newer than the one of this build
        TWXContentRepository.checkSchemaVersion(c);

        // Configure Realm with the current schema version and the migration handler
        TWXContentRepository.migrate(c);

    }


    public static void performShutdownTasks(Context c) {

        // Close the default Realm instance if it is still open
        Realm realm = Realm.getDefaultInstance();
        // Errors raised while closing are logged rather than passed on, so shutdown carries on.
        if (!realm.isClosed()) {
            try {
                realm.close();
            } catch (Exception e) {
                TWXLogger.error(e);
            }
        }

    }


    // MARK: - Schema Migration --------------------------------------------------------------------------------------------------------------------------------------------

    public static long schemaVersion() {
        // Realm compares this number with the version stored in the file to decide whether to run
        // TWXContentRepositoryMigration. migrate also saves it to the preferences, where
        // checkSchemaVersion reads it on the next start.
        return 10;
    }


    public static void checkSchemaVersion(Context c) throws Exception {

        // Compare the schema version stored in the preferences with the one of this build
        long storedSchemaVersion = TWXPreferences.schemaVersion(c);
        long targetSchemaVersion = TWXContentRepository.schemaVersion();
        TWXLogger.info("Stored schema version: " + storedSchemaVersion + ", target schema version: " + targetSchemaVersion);

        // A downgrade of the application was detected, clear the local database
        if (targetSchemaVersion < storedSchemaVersion) {
            TWXLogger.warn("Detected downgrade of the database, clearing the database content");
            // This has to happen before migrate installs the configuration, which is the order
            // performStartupTasks keeps.
            TWXContentRepository.deleteFromDisk(c);
        }
    }


    /**
     * No migration runs here; Realm calls the handler lazily the first time the default instance
     * is opened.
     */
    private static void migrate(Context c) {

        // Setup the migration handler (performed when Realm.getDefaultInstance() is called for the first time across all threads)
        TWXContentRepositoryMigration migration = new TWXContentRepositoryMigration();
        // The handler is given the context before the configuration is built.
        migration.setContext(c);

        RealmConfiguration config = new RealmConfiguration.Builder(c)
                .schemaVersion(TWXContentRepository.schemaVersion())
                .migration(migration)
                .build();
        // The version is written to the preferences right after this line, before Realm has
        // actually opened the file or run the migration.
        Realm.setDefaultConfiguration(config);

        // Update the internal stored schema version
        TWXPreferences.setSchemaVersion(config.getSchemaVersion(), c);
    }


    // MARK: - Domain specific -----------------------------------------------------------------------------------------------------------------------------------------------

    public static void deleteFromDisk(Context c) throws Exception {
        TWXLogger.info("Deleting Realm database from the file system");
        // The bare builder only locates the default file so it can be removed. Any exception from
        // deleteRealm reaches the callers of checkSchemaVersion and performStartupTasks.
        RealmConfiguration config = new RealmConfiguration.Builder(c).build();
        Realm.deleteRealm(config);
    }

    public static TWXCollection rootCollectionForProjectId(String projectId) {
        Realm realm = Realm.getDefaultInstance();
        // Returns null when the project has no root collection.
        return realm.where(TWXCollection.class)
                .equalTo("isRoot", true)
                .equalTo("projectId", projectId)
                .findFirst();
    }

    public static RealmResults<TWXCollection> allCollectionsForProjectId(String projectId) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(TWXCollection.class).equalTo("projectId", projectId).findAll();
    }

    public static RealmResults<TWXCustomFont> allCustomFontsForProjectId(String projectId) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(TWXCustomFont.class).equalTo("projectId", projectId).findAll();
    }

    public static RealmResults<TWXProject> allProjects(String filter) {
        Realm realm = Realm.getDefaultInstance();
        // The filter must match exactly, and results come back ordered by name from A to Z.
        return realm.where(TWXProject.class).equalTo("filter", filter).findAllSorted("name", Sort.ASCENDING);
    }

    public static RealmResults<TWXContentItem> leastVisitedContentItems() {
        Realm realm = Realm.getDefaultInstance();
        // Only items that currently use disk space are returned, and the item with the oldest
        // lastVisit comes first.
        return realm.where(TWXContentItem.class).greaterThan("diskUsage", 0).findAllSorted("lastVisit", Sort.ASCENDING);
    }

    public static TWXProject projectById(String projectId) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(TWXProject.class).equalTo("id", projectId).findFirst();
    }

    public static TWXCollection collectionById(String collectionId) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(TWXCollection.class).equalTo("id", collectionId).findFirst();
    }

    public static RealmResults<TWXContentItem> allContentItemsForCollectionId(String collectionId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<TWXContentItem> result = realm.where(TWXContentItem.class).equalTo("collectionId", collectionId).findAll();
        // Items come back in the order their collection prescribes, not in the order of the query.
        return sortContentItemsWithCollection(result, collectionId);
    }

    public static RealmResults<TWXContentItem> allDetailContentItemsForCollectionId(String collectionId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<TWXContentItem> result = realm.where(TWXContentItem.class)
                .equalTo("collectionId", collectionId)
                .equalTo("showInDetail", true)
                .findAll();
        return sortContentItemsWithCollection(result, collectionId);
    }

    public static RealmResults<TWXContentItem> allTocContentItemsForCollectionId(String collectionId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<TWXContentItem> result = realm.where(TWXContentItem.class)
                .equalTo("collectionId", collectionId)
                .equalTo("showInDetail", true)
                .equalTo("showInToc", true)
                .findAll();
        return sortContentItemsWithCollection(result, collectionId);
    }

    /**
     * Returns the input unchanged when it is null or when the collection id matches no collection.
     */
    private static RealmResults<TWXContentItem> sortContentItemsWithCollection(RealmResults<TWXContentItem> result, String collectionId) {
        // Secondary sort field is always createdOn (included to ensure consistency of the list).
        if (result != null) {
            TWXCollection collection = TWXContentRepository.collectionById(collectionId);
            if (collection != null) {
                // Example: with sortField "title" and descending order, two items both titled "B"
                // fall back to ascending createdOn, which keeps their order stable.
                result = result.sort(collection.sortField(), collection.sortDirection(), "createdOn", Sort.ASCENDING);
            }
        }
        return result;
    }

    public static RealmResults<TWXDuration> allDurationsForProjectId(String projectId) {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<TWXDuration> durations = realm.where(TWXDuration.class).equalTo("projectId", projectId).findAll();
        if (durations != null) {
            // Durations are ordered from shortest to longest.
            durations = durations.sort("duration", Sort.ASCENDING);
        }
        return durations;
    }

    public static String fontsPath(Context c) {
        // All three folders live under the caches path and differ only by the fixed folder name.
        return TWXFileKit.cachesPath("AllalinCustomFonts", c);
    }

    public static String localPath(Context c) {
        return TWXFileKit.cachesPath("AllalinContentRepository", c);
    }

    public static String cachePath(Context c) {
        return TWXFileKit.cachesPath("AllalinCache", c);
    }

    public static void updateLastVisitDateForContentItemId(String contentItemId) {
        Realm realm = Realm.getDefaultInstance();
        // The lookup runs inside the transaction so the managed object may be changed. When no
        // item matches, an empty transaction is still committed.
        realm.beginTransaction();
        TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId);
        if (contentItem != null) {
            contentItem.setLastVisit(new Date());
        }
        realm.commitTransaction();
    }

    /**
     * Does nothing.
     */
    public static void preloadProjectId(String projectId) {
    }

    public static void preloadCollectionId(String collectionId, Context c) {
        // Nothing is preloaded while the network is unreachable.
        if (TWXHttpKit.isReachable(c)) {
            RealmResults<TWXContentItem> items = TWXContentRepository.allContentItemsForCollectionId(collectionId);
            // An empty or missing list ends the method before the collection or its project is
            // consulted.
            if (items != null && items.size() != 0) {
                TWXCollection collection = TWXContentRepository.collectionById(collectionId);

                // Allow to disable the preloading on the application level
                if (!collection.getProject().getAllowArticlePreloading()) {
                    // The project-level switch takes priority over any preference the user has
                    // set.
                    TWXLogger.debug("Preloading disabled on the application level");
                    return;
                }

                // Respect the preferences as set by the end user
                String preloadMode = TWXPreferences.articlePreloadMode(c);
                TWXLogger.debug("Preload mode: " + preloadMode);
                if (!preloadMode.equals(TWXAppConstants.kPreferencePreloadModeNone)) {
                    // Because && binds tighter than ||, this reads as (a mode ending in the Wi-Fi
                    // constant while on Wi-Fi) or the Always mode. A Wi-Fi mode used on a cellular
                    // connection therefore preloads nothing.
                    if (preloadMode.endsWith(TWXAppConstants.kPreferencePreloadModeWiFi) && TWXHttpKit.isReachableViaWiFi(c) ||
                            preloadMode.equals(TWXAppConstants.kPreferencePreloadModeAlways)) {

                        TWXLogger.info("Preloading collection: " + collection.getId());

                        for (int i = 0; i < items.size(); i++) {
                            TWXContentItem item = items.get(i);

                            // Only items flagged as having content are reloaded, and the
                            // application context is passed so the task does not hold this
                            // context.
                            if (item.isHasContent()) {

                                // Pro-actively reload the item
                                TWXDownloadAPITask.reloadContentItem(item.getId(), true, c.getApplicationContext());
                            }

                            // Pre-load the image as well using Picasso
                            String coverImageURL = item.getCoverImageUrl();
                            TWXLogger.debug("Preloading: " + coverImageURL);
                            // fetch() only warms Picasso's cache without a target, and it runs for
                            // every item, including those without content.
                            Picasso.with(c).load(coverImageURL).fetch();
                        }
                    }
                }
            }
        }
    }

    public static TWXCollection collectionByNameOrId(String collectionNameOrId) {
        Realm realm = Realm.getDefaultInstance();
        // Matches on either id or name. When several collections qualify, only the first found is
        // returned.
        return realm.where(TWXCollection.class).equalTo("id", collectionNameOrId).or().equalTo("name", collectionNameOrId).findFirst();
    }

    public static TWXContentItem contentItemById(String contentItemId) {
        Realm realm = Realm.getDefaultInstance();
        return realm.where(TWXContentItem.class).equalTo("id", contentItemId).findFirst();
    }

    public static TWXContentItem contentItemByNameOrId(String contentItemIdOrName) {
        Realm realm = Realm.getDefaultInstance();
        // Lets callers pass either an id or a name, with the same first-match rule as
        // collectionByNameOrId.
        return realm.where(TWXContentItem.class).equalTo("id", contentItemIdOrName).or().equalTo("name", contentItemIdOrName).findFirst();
    }

    public static TWXContentTemplate contentTemplateByName(String contentTemplateName, String projectId) {
        Realm realm = Realm.getDefaultInstance();
        // The name is resolved within a single project, so different projects may reuse the same
        // template names.
        return realm.where(TWXContentTemplate.class).equalTo("name", contentTemplateName).equalTo("projectId", projectId).findFirst();
    }


    // MARK: - Utilities -----------------------------------------------------------------------------------------------------------------------------------------------------

    public static void forceFullRefresh() {
        Realm realm = Realm.getDefaultInstance();
        for (TWXProject project : realm.where(TWXProject.class).findAll()) {
            // Realm only accepts this write inside an open write transaction, so the caller has to
            // have begun one on this thread's default instance.
            project.setNextFullReload(null);
        }
    }

}
