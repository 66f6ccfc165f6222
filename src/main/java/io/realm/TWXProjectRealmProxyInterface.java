/*
 * Declares the realmGet$ and realmSet$ accessor pairs for a persisted project. These cover naming
 * and logo, navigation bar colours and fonts, feature flags, entitlement settings and orientation
 * options. Each font appears both as an id string and as a linked TWXCustomFont, and
 * nextFullReload is the only Date property. The name, summary and logoUrl read here back the
 * properties that the projects list shows in each row.
 */
package io.realm;

import com.allalin.twixlreader.shared.model.TWXCustomFont;

import java.util.Date;

public interface TWXProjectRealmProxyInterface {
    public String realmGet$id();
    public void realmSet$id(String value);
    /**
     * The name and summary back the title and subtitle of each projects list row.
     */
    public String realmGet$name();
    public void realmSet$name(String value);
    public String realmGet$sessionId();
    public void realmSet$sessionId(String value);
    public String realmGet$summary();
    public void realmSet$summary(String value);
    /**
     * The logo URL is passed to Picasso when a project row is bound.
     */
    public String realmGet$logoUrl();
    public void realmSet$logoUrl(String value);
    public String realmGet$applicationIdentifier();
    public void realmSet$applicationIdentifier(String value);
    public String realmGet$contentId();
    public void realmSet$contentId(String value);
    /**
     * A nullable Date, unlike the primitive and String properties around it.
     */
    public Date realmGet$nextFullReload();
    public void realmSet$nextFullReload(Date value);
    /**
     * Separate analytics keys are held per platform, as two Strings.
     */
    public String realmGet$googleAnalyticsKeyAndroid();
    public void realmSet$googleAnalyticsKeyAndroid(String value);
    public String realmGet$googleAnalyticsKeyIos();
    public void realmSet$googleAnalyticsKeyIos(String value);
    public String realmGet$appTintColor();
    public void realmSet$appTintColor(String value);
    public String realmGet$title();
    public void realmSet$title(String value);
    /**
     * Navigation bar background, tint and foreground colours are three independent Strings.
     */
    public String realmGet$navBarBackgroundColor();
    public void realmSet$navBarBackgroundColor(String value);
    public String realmGet$navBarTintColor();
    public void realmSet$navBarTintColor(String value);
    public String realmGet$navBarForegroundColor();
    public void realmSet$navBarForegroundColor(String value);
    /**
     * Font sizes are floats, kept apart from the font id strings and linked fonts below.
     */
    public float realmGet$titleFontSize();
    public void realmSet$titleFontSize(float value);
    public float realmGet$actionsFontSize();
    public void realmSet$actionsFontSize(float value);
    public String realmGet$titleFontId();
    public void realmSet$titleFontId(String value);
    public String realmGet$actionsFontId();
    public void realmSet$actionsFontId(String value);
    /**
     * Boolean feature switches. As primitives, they cannot be null.
     */
    public boolean realmGet$promptForAppStoreRating();
    public void realmSet$promptForAppStoreRating(boolean value);
    public boolean realmGet$allowSocialSharing();
    public void realmSet$allowSocialSharing(boolean value);
    /**
     * Entitlement token and related settings are plain Strings and booleans, with no coupling
     * declared here.
     */
    public String realmGet$entitlementToken();
    public void realmSet$entitlementToken(String value);
    public String realmGet$supportEmail();
    public void realmSet$supportEmail(String value);
    public String realmGet$mode();
    public void realmSet$mode(String value);
    public boolean realmGet$allowArticlePreloading();
    public void realmSet$allowArticlePreloading(boolean value);
    /**
     * Linked font records paired with the titleFontId and actionsFontId strings above.
     */
    public TWXCustomFont realmGet$titleFont();
    public void realmSet$titleFont(TWXCustomFont value);
    public TWXCustomFont realmGet$actionsFont();
    public void realmSet$actionsFont(TWXCustomFont value);
    /**
     * Supported orientations are stored as a single String.
     */
    public String realmGet$supportedOrientations();
    public void realmSet$supportedOrientations(String value);
    public String realmGet$filter();
    public void realmSet$filter(String value);
    public boolean realmGet$entitlementsAutoLogout();
    public void realmSet$entitlementsAutoLogout(boolean value);
    /**
     * java.lang.String is the same type as the plain String used elsewhere in this interface.
     */
    public java.lang.String realmGet$entitlementsLoginTitle();
    public void realmSet$entitlementsLoginTitle(java.lang.String value);
    public boolean realmGet$entitlementsRequired();
    public void realmSet$entitlementsRequired(boolean value);
    public java.lang.String realmGet$entitlementsLogoutTitle();
    public void realmSet$entitlementsLogoutTitle(java.lang.String value);
    public java.lang.String realmGet$entitlementsUrl();
    public void realmSet$entitlementsUrl(java.lang.String value);
    public java.lang.String realmGet$entitlementsUrlStyle();
    public void realmSet$entitlementsUrlStyle(java.lang.String value);
    public java.lang.String realmGet$accountName();
    public void realmSet$accountName(java.lang.String value);
}
