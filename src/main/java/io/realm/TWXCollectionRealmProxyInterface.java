/*
 * Declares realmGet$ and realmSet$ accessor pairs for a persisted collection record. These cover
 * naming, logo, sort settings, access flags and two relations, a TWXCollectionStyle and a
 * TWXProject, each also kept as an id string.
 */
package io.realm;

import com.allalin.twixlreader.shared.model.TWXCollectionStyle;
import com.allalin.twixlreader.shared.model.TWXProject;

public interface TWXCollectionRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$logoUrl();
    public void realmSet$logoUrl(String value);
    public String realmGet$name();
    public void realmSet$name(String value);
    /**
     * The current and previous open-as values are separate Strings, so keeping them in step is up
     * to callers.
     */
    public String realmGet$openCollectionAs();
    public void realmSet$openCollectionAs(String value);
    public String realmGet$previousOpenCollectionAs();
    public void realmSet$previousOpenCollectionAs(String value);
    public String realmGet$productIdentifier();
    public void realmSet$productIdentifier(String value);
    /**
     * Boolean root flag. Nothing here limits how many collections may set it.
     */
    public boolean realmGet$isRoot();
    public void realmSet$isRoot(boolean value);
    public String realmGet$sessionId();
    public void realmSet$sessionId(String value);
    /**
     * Sort mode is a String, while sortOrder is a long position.
     */
    public String realmGet$sortMode();
    public void realmSet$sortMode(String value);
    public long realmGet$sortOrder();
    public void realmSet$sortOrder(long value);
    public String realmGet$title();
    public void realmSet$title(String value);
    public boolean realmGet$isFree();
    public void realmSet$isFree(boolean value);
    /**
     * Style id string kept next to the linked collectionStyle object. Each has its own setter.
     */
    public String realmGet$collectionStyleId();
    public void realmSet$collectionStyleId(String value);
    public TWXCollectionStyle realmGet$collectionStyle();
    public void realmSet$collectionStyle(TWXCollectionStyle value);
    /**
     * Project link, with projectId duplicated as a plain string.
     */
    public TWXProject realmGet$project();
    public void realmSet$project(TWXProject value);
    public String realmGet$projectId();
    public void realmSet$projectId(String value);
}
