/*
 * Persists one project's configuration as a Realm object: its identity, branding colours and
 * fonts, analytics keys, feature toggles and entitlement settings. Most members are plain
 * accessors over stored fields. Two getters also consult global switches in TWXAppFeatures, so
 * what they report can differ from what was stored. Two setters, for the entitlement token and the
 * next full reload date, open and commit their own write transaction on the default Realm. All
 * other setters rely on the caller for that.
 */
package com.allalin.twixlreader.shared.model;

import android.text.TextUtils;

import com.allalin.twixlreader.shared.TWXAppFeatures;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;

public class TWXProject extends RealmObject {

    @PrimaryKey
    @Required
    private String id;
    private String name;
    private String mode;
    private String filter;
    private String accountName;
    /**
     * The index speeds up Realm queries that filter on the title, at the cost of a little extra
     * work on each write.
     */
    @Index
    private String title;
    private String applicationIdentifier;
    private String summary;
    private String logoUrl;
    /**
     * Colours are kept as raw strings and nothing in this class parses or checks them, so their
     * format is whatever the writer supplied.
     */
    private String navBarForegroundColor;
    private String navBarBackgroundColor;
    private String navBarTintColor;
    private String appTintColor;
    private String supportEmail;
    private String googleAnalyticsKeyIos;
    private String googleAnalyticsKeyAndroid;
    /**
     * The allowed orientations are packed into one string, and no splitting or validation happens
     * here.
     */
    private String supportedOrientations;
    private boolean promptForAppStoreRating;
    private boolean allowArticlePreloading;
    private boolean allowSocialSharing;
    private String contentId;
    private String titleFontId;
    /**
     * The font ids and the linked TWXCustomFont objects are stored independently. Setting an id
     * does not load or change the linked font, so callers must keep the two consistent.
     */
    private String actionsFontId;
    private TWXCustomFont actionsFont;
    private TWXCustomFont titleFont;
    /**
     * Font sizes default to 0 when never set, which callers may need to treat as no size given.
     */
    private float actionsFontSize;
    private float titleFontSize;
    private String sessionId;
    private Date nextFullReload;

    private String entitlementsUrl;
    private String entitlementsUrlStyle;
    private String entitlementsLoginTitle;
    private String entitlementsLogoutTitle;
    private boolean entitlementsAutoLogout;
    private boolean entitlementsRequired;
    private String entitlementToken;


    /**
     * Like every plain setter here, this assignment must run inside a write transaction when the
     * object is managed by Realm. On an unmanaged instance it only changes memory until the object
     * is written to a Realm.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public String getFilter() {
        return filter;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    public String getApplicationIdentifier() {
        return applicationIdentifier;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setNavBarForegroundColor(String navBarForegroundColor) {
        this.navBarForegroundColor = navBarForegroundColor;
    }

    public String getNavBarForegroundColor() {
        return navBarForegroundColor;
    }

    public void setNavBarBackgroundColor(String navBarBackgroundColor) {
        this.navBarBackgroundColor = navBarBackgroundColor;
    }

    public String getNavBarBackgroundColor() {
        return navBarBackgroundColor;
    }

    public void setNavBarTintColor(String navBarTintColor) {
        this.navBarTintColor = navBarTintColor;
    }

    public String getNavBarTintColor() {
        return navBarTintColor;
    }

    public void setAppTintColor(String appTintColor) {
        this.appTintColor = appTintColor;
    }

    public String getAppTintColor() {
        return appTintColor;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public boolean isPromptForAppStoreRating() {
        return promptForAppStoreRating;
    }

    public void setPromptForAppStoreRating(boolean promptForAppStoreRating) {
        this.promptForAppStoreRating = promptForAppStoreRating;
    }

    public void setAllowArticlePreloading(boolean allowArticlePreloading) {
        this.allowArticlePreloading = allowArticlePreloading;
    }

    /**
     * Unlike the other boolean accessors, the two toggles here use a get prefix rather than is.
     */
    public boolean getAllowArticlePreloading() {
        return allowArticlePreloading;
    }

    public void setAllowSocialSharing(boolean allowSocialSharing) {
        this.allowSocialSharing = allowSocialSharing;
    }

    public boolean getAllowSocialSharing() {
        return allowSocialSharing;
    }

    public void setGoogleAnalyticsKeyIos(String googleAnalyticsKeyIos) {
        this.googleAnalyticsKeyIos = googleAnalyticsKeyIos;
    }

    public String getGoogleAnalyticsKeyIos() {
        return googleAnalyticsKeyIos;
    }

    public String getGoogleAnalyticsKeyAndroid() {
        return googleAnalyticsKeyAndroid;
    }

    public void setGoogleAnalyticsKeyAndroid(String googleAnalyticsKeyAndroid) {
        this.googleAnalyticsKeyAndroid = googleAnalyticsKeyAndroid;
    }

    public void setSupportedOrientations(String supportedOrientations) {
        this.supportedOrientations = supportedOrientations;
    }

    public String getSupportedOrientations() {
        return supportedOrientations;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public void setTitleFontId(String titleFontId) {
        this.titleFontId = titleFontId;
    }

    public String getTitleFontId() {
        return titleFontId;
    }

    public void setTitleFont(TWXCustomFont titleFont) {
        this.titleFont = titleFont;
    }

    public TWXCustomFont getTitleFont() {
        return titleFont;
    }

    public void setActionsFontId(String actionsFontId) {
        this.actionsFontId = actionsFontId;
    }

    public String getActionsFontId() {
        return actionsFontId;
    }

    public void setActionsFont(TWXCustomFont actionsFont) {
        this.actionsFont = actionsFont;
    }

    public TWXCustomFont getActionsFont() {
        return actionsFont;
    }

    public void setTitleFontSize(float titleFontSize) {
        this.titleFontSize = titleFontSize;
    }

    public float getTitleFontSize() {
        return titleFontSize;
    }

    public void setActionsFontSize(float actionsFontSize) {
        this.actionsFontSize = actionsFontSize;
    }

    public float getActionsFontSize() {
        return actionsFontSize;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }



    // region Entitlements
    public String getEntitlementsUrl() {
        return entitlementsUrl;
    }

    public void setEntitlementsUrl(String entitlementsUrl) {
        this.entitlementsUrl = entitlementsUrl;
    }

    public String getEntitlementsUrlStyle() {
        return entitlementsUrlStyle;
    }

    public void setEntitlementsUrlStyle(String entitlementsUrlStyle) {
        this.entitlementsUrlStyle = entitlementsUrlStyle;
    }

    public boolean isEntitlementsRequired() {
        // The global switch overrides the stored flag. For example, a stored true with the switch
        // off reads as false. The stored value itself is kept, so turning the switch on makes the
        // stored value count again.
        if (!TWXAppFeatures.enableEntitlementsRequiredOnStartup) {
            return false;
        }
        return entitlementsRequired;
    }

    public void setEntitlementsRequired(boolean entitlementsRequired) {
        this.entitlementsRequired = entitlementsRequired;
    }

    public boolean isEntitlementsAutoLogout() {
        return entitlementsAutoLogout;
    }

    public void setEntitlementsAutoLogout(boolean entitlementsAutoLogout) {
        this.entitlementsAutoLogout = entitlementsAutoLogout;
    }

    public String getEntitlementsLoginTitle() {
        return entitlementsLoginTitle;
    }

    public void setEntitlementsLoginTitle(String entitlementsLoginTitle) {
        this.entitlementsLoginTitle = entitlementsLoginTitle;
    }

    public String getEntitlementsLogoutTitle() {
        return entitlementsLogoutTitle;
    }

    public void setEntitlementsLogoutTitle(String entitlementsLogoutTitle) {
        this.entitlementsLogoutTitle = entitlementsLogoutTitle;
    }

    public String getEntitlementToken() {
        return entitlementToken;
    }

    public void setEntitlementToken(String entitlementToken) {
        // The setter starts a transaction itself, so callers must not already be inside a write
        // transaction on this thread, since Realm does not allow nested transactions. The object
        // must also belong to the default Realm for the write to be accepted.
        Realm.getDefaultInstance().beginTransaction();
        this.entitlementToken = entitlementToken;
        Realm.getDefaultInstance().commitTransaction();
    }

    public void setNextFullReload(Date date) {
        // This follows the same self-contained write pattern as the token setter. It also closes
        // the Realm instance it obtained once the commit has finished.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        this.nextFullReload = date;
        realm.commitTransaction();
        realm.close();
    }

    public Date getNextFullReload() {
        // Returns null when no reload date has ever been stored.
        return this.nextFullReload;
    }

    /**
     * Returns true when entitlements are enabled and an entitlement URL is set.
     * @return (Boolean) Entitlements supported
     */
    public boolean supportsEntitlements() {
        // TextUtils.isEmpty treats null and an empty string alike, so a project with no URL set
        // gives false even when the feature switch is on.
        return TWXAppFeatures.enableEntitlements && !TextUtils.isEmpty(getEntitlementsUrl());
    }

    public void clearEntitlementToken() {
        // Clearing goes through setEntitlementToken, so the change is committed as its own
        // transaction. The same rule against calling it inside an open transaction applies here.
        setEntitlementToken("");
    }
    // endregion
}
