package io.realm;

import com.allalin.twixlreader.shared.model.TWXProject;

/**
 * Accessor pairs for each persisted content-template field; every name after the $ must match a
 * field name of the model.
 */
public interface TWXContentTemplateRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$data();
    public void realmSet$data(String value);
    public String realmGet$projectId();
    public void realmSet$projectId(String value);
    public TWXProject realmGet$project();
    public void realmSet$project(TWXProject value);
    public String realmGet$checksum();
    public void realmSet$checksum(String value);
    public String realmGet$sessionId();
    public void realmSet$sessionId(String value);
}
