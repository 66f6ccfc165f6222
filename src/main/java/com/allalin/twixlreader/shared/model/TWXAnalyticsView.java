/*
 * Holds one recorded screen view as a Realm object, with plain accessors over its fields. The view
 * type, view mode, project, collection and content item ids, analytics name, orientation and
 * creation time all have a getter and a setter. provider and sessionId have only setters in this
 * class.
 */
package com.allalin.twixlreader.shared.model;

import io.realm.RealmObject;

import java.util.Date;

/**
 * Realm model for one tracked screen view, stored once per analytics provider. No primary key,
 * like TWXAnalyticsSession; sessionId is the dispatch that claimed it, null while unclaimed.
 */
public class TWXAnalyticsView extends RealmObject {

    private String id;
    private String viewType;
    private String viewMode;
    /**
     * A java.util.Date, which Realm stores as a point in time.
     */
    private Date createdOn;
    private String projectId;
    private String collectionId;
    private String contentItemId;
    private String analyticsName;
    private String orientation;
    /**
     * Written through setProvider only; no getter in this class returns it.
     */
    private String provider;
    /**
     * Null until setSessionId writes it; this class has no getter for it.
     */
    private String sessionId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getViewType() {
        return viewType;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getViewMode() {
        return viewMode;
    }

    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public String getContentItemId() {
        return contentItemId;
    }

    public void setContentItemId(String contentItemId) {
        this.contentItemId = contentItemId;
    }

    public String getAnalyticsName() {
        return analyticsName;
    }

    public void setAnalyticsName(String analyticsName) {
        this.analyticsName = analyticsName;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
