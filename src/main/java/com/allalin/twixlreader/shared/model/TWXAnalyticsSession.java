package com.allalin.twixlreader.shared.model;

import io.realm.RealmObject;

import java.util.Date;

/**
 * Realm model for one reading session, stored once per analytics provider. It has no primary key
 * because it is made with createObject and gets its id afterwards. sessionId is the dispatch that
 * claimed it, null while unclaimed.
 */
public class TWXAnalyticsSession extends RealmObject {

    private String id;
    private String provider;
    private String projectId;
    private Date startTime;
    private Date endTime;
    private String sessionId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

}
