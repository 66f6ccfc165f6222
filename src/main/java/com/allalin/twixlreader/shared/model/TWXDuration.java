package com.allalin.twixlreader.shared.model;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

/**
 * Realm model for a subscription duration offered on the paywall. duration is its length in
 * months; the paywall lists the shortest first.
 */
public class TWXDuration extends RealmObject {

    @PrimaryKey
    @Required
    private String id;

    @Index
    private String projectId;

    @Index
    private String sessionId;

    private TWXProject project;
    private long duration;
    private String productIdentifier;
    private String name;

    public void setProject(TWXProject project) {
        this.project = project;
    }

    public String getProductIdentifier() {
        return productIdentifier;
    }

    public String getName() {
        return name;
    }

}
