/*
 * Realm-persisted record for a collection: its id, project and session ids, display data, style
 * link, purchase data, and how its contents are sorted and opened. Each public getter and setter
 * goes through the matching realmGet$/realmSet$ method of the proxy interface. On a plain instance
 * those methods simply read or write the fields; routing through them lets a Realm-managed proxy
 * supply the values instead. Derived helpers sit on top: sortField and sortDirection turn sortMode
 * into a field name and a direction, isPurchased combines the free flag with stored purchases, and
 * getAnalyticsNameForViewMode builds a slash-separated name.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;

import io.realm.RealmObject;
import io.realm.Sort;
import io.realm.TWXCollectionRealmProxyInterface;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.io.Serializable;

public class TWXCollection extends RealmObject implements Serializable, TWXCollectionRealmProxyInterface {

    // Indexed columns
    @Required
    @PrimaryKey
    private String id;

    /**
     * Indexed so Realm queries filtering by project, session or sort order are faster. projectId
     * is a plain string kept alongside the separate project relation.
     */
    @Index
    private String projectId;

    @Index
    private String sessionId;

    /**
     * Used as the sort key whenever sortMode is anything other than "publish-date".
     */
    @Index
    private long sortOrder;

    // Normal columns
    private String title;
    private String name;

    // Realm relations
    private TWXProject project;
    /**
     * Realm link to the style object, kept alongside a separate collectionStyleId string; setting
     * one does not change the other.
     */
    private TWXCollectionStyle collectionStyle;

    private String collectionStyleId;
    private String logoUrl;
    /**
     * A true value alone makes isPurchased return true, whatever productIdentifier holds.
     */
    private boolean isFree;
    private boolean isRoot;
    /**
     * Looked up in the stored purchases by isPurchased when the collection is not free.
     */
    private String productIdentifier;

    /**
     * Only the exact, case-sensitive value "publish-date" changes sorting. Any other non-null
     * value sorts ascending by sortOrder.
     */
    private String sortMode;
    private String openCollectionAs;
    private String previousOpenCollectionAs;

    /**
     * Writes go through the proxy method rather than the field, so on a managed object the value
     * reaches Realm. Realm requires an open write transaction for that.
     */
    public void setId(String id) {
        realmSet$id(id);
    }

    public String getId() {
        return realmGet$id();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public String getTitle() {
        return realmGet$title();
    }

    public void setIsFree(boolean isFree) {
        realmSet$isFree(isFree);
    }

    public boolean isFree() {
        return realmGet$isFree();
    }

    public void setIsRoot(boolean isRoot) {
        realmSet$isRoot(isRoot);
    }

    public boolean isRoot() {
        return realmGet$isRoot();
    }

    public void setLogoUrl(String logoUrl) {
        realmSet$logoUrl(logoUrl);
    }

    public String getLogoUrl() {
        return realmGet$logoUrl();
    }

    public void setProductIdentifier(String productIdentifier) {
        realmSet$productIdentifier(productIdentifier);
    }

    public String getProductIdentifier() {
        return realmGet$productIdentifier();
    }

    public void setSortMode(String sortMode) {
        realmSet$sortMode(sortMode);
    }

    public String getSortMode() {
        return realmGet$sortMode();
    }

    public void setOpenCollectionAs(String openCollectionAs) {
        realmSet$openCollectionAs(openCollectionAs);
    }

    public String getOpenCollectionAs() {
        return realmGet$openCollectionAs();
    }

    public void setPreviousOpenCollectionAs(String previousOpenCollectionAs) {
        realmSet$previousOpenCollectionAs(previousOpenCollectionAs);
    }

    public String getPreviousOpenCollectionAs() {
        return realmGet$previousOpenCollectionAs();
    }

    public void setCollectionStyleId(String collectionStyleId) {
        realmSet$collectionStyleId(collectionStyleId);
    }

    public String getCollectionStyleId() {
        return realmGet$collectionStyleId();
    }

    public void setCollectionStyle(TWXCollectionStyle collectionStyle) {
        realmSet$collectionStyle(collectionStyle);
    }

    public TWXCollectionStyle getCollectionStyle() {
        return realmGet$collectionStyle();
    }

    public void setProjectId(String projectId) {
        realmSet$projectId(projectId);
    }

    public String getProjectId() {
        return realmGet$projectId();
    }

    public void setProject(TWXProject project) {
        realmSet$project(project);
    }

    public TWXProject getProject() {
        return realmGet$project();
    }

    public void setSessionId(String sessionId) {
        realmSet$sessionId(sessionId);
    }

    public String getSessionId() {
        return realmGet$sessionId();
    }

    public void setSortOrder(long sortOrder) {
        realmSet$sortOrder(sortOrder);
    }

    public long getSortOrder() {
        return realmGet$sortOrder();
    }

    /**
     * Maps "publish-date" to "publishedOn" and any other value to "sortOrder". A null sortMode
     * throws NullPointerException here and in sortDirection, so it must be set before sorting.
     */
    public String sortField() {
        return getSortMode().equals("publish-date") ? "publishedOn" : "sortOrder";
    }

    /**
     * Pairs with sortField: publish-date sorts descending, while sortOrder sorts ascending.
     */
    public Sort sortDirection() {
        return getSortMode().equals("publish-date") ? Sort.DESCENDING : Sort.ASCENDING;
    }

    /**
     * The short-circuit || skips the preferences lookup for free collections. Otherwise the result
     * depends only on whether productIdentifier is registered in TWXPreferences.
     */
    public boolean isPurchased(Context context) {
        return realmGet$isFree() || TWXPreferences.isRegisteredAsPurchase(getProductIdentifier(), context);
    }

    /**
     * Example: project name "Mag", collection name "Spring" and viewMode "grid" give
     * "Mag/Spring/grid". The project must be set, or this throws NullPointerException; a null name
     * or viewMode appears as "null".
     */
    public String getAnalyticsNameForViewMode(String viewMode) {
        return realmGet$project().getName() + "/" + realmGet$name() + "/" + viewMode;
    }

    /**
     * The realmGet$ overrides return the backing fields directly; the public getters above read
     * through them.
     */
    @Override
    public TWXCollectionStyle realmGet$collectionStyle() {
        return collectionStyle;
    }

    @Override
    public String realmGet$collectionStyleId() {
        return collectionStyleId;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isFree() {
        return isFree;
    }

    @Override
    public boolean realmGet$isRoot() {
        return isRoot;
    }

    @Override
    public String realmGet$logoUrl() {
        return logoUrl;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public String realmGet$openCollectionAs() {
        return openCollectionAs;
    }

    @Override
    public String realmGet$previousOpenCollectionAs() {
        return previousOpenCollectionAs;
    }

    @Override
    public String realmGet$productIdentifier() {
        return productIdentifier;
    }

    @Override
    public TWXProject realmGet$project() {
        return project;
    }

    @Override
    public String realmGet$projectId() {
        return projectId;
    }

    @Override
    public String realmGet$sessionId() {
        return sessionId;
    }

    @Override
    public String realmGet$sortMode() {
        return sortMode;
    }

    @Override
    public long realmGet$sortOrder() {
        return sortOrder;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    /**
     * The realmSet$ overrides assign the backing fields directly without checks, so null strings
     * and any sortOrder value are accepted as-is.
     */
    @Override
    public void realmSet$collectionStyle(TWXCollectionStyle collectionStyle) {
        this.collectionStyle = collectionStyle;
    }

    @Override
    public void realmSet$collectionStyleId(String collectionStyleId) {
        this.collectionStyleId = collectionStyleId;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$isFree(boolean isFree) {
        this.isFree = isFree;
    }

    @Override
    public void realmSet$isRoot(boolean isRoot) {
        this.isRoot = isRoot;
    }

    @Override
    public void realmSet$logoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$openCollectionAs(String openCollectionAs) {
        this.openCollectionAs = openCollectionAs;
    }

    @Override
    public void realmSet$previousOpenCollectionAs(String previousOpenCollectionAs) {
        this.previousOpenCollectionAs = previousOpenCollectionAs;
    }

    @Override
    public void realmSet$productIdentifier(String productIdentifier) {
        this.productIdentifier = productIdentifier;
    }

    @Override
    public void realmSet$project(TWXProject project) {
        this.project = project;
    }

    @Override
    public void realmSet$projectId(String projectId) {
        this.projectId = projectId;
    }

    @Override
    public void realmSet$sessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    @Override
    public void realmSet$sortMode(String sortMode) {
        this.sortMode = sortMode;
    }

    @Override
    public void realmSet$sortOrder(long sortOrder) {
        this.sortOrder = sortOrder;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

}
