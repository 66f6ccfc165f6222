/*
 * Static getters and setters over the default SharedPreferences, one pair per setting, plus a
 * reader for manifest meta-data. Each getter supplies its own default when the key was never
 * written, and each setter writes through apply(). Purchases live in one string set of SKUs, and
 * reading positions in one int key per document path.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.allalin.twixlreader.shared.TWXAppConstants;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's preferences, kept in the default SharedPreferences under the TWXAppConstants keys.
 */
public final class TWXPreferences {

    /**
     * Key of a single string set holding every SKU passed to registerPurchase.
     */
    private static final String kPurchases = "kPurchases";
    /**
     * Page numbers get one key per document, the prefix joined to the path: for path "/docs/a.pdf"
     * the key is "kPageNumber_/docs/a.pdf".
     */
    private static final String kPageNumberPrefix = "kPageNumber_";

    private TWXPreferences() {
    }

    /**
     * Fetched on every call; apply() updates the in-memory values at once and writes to disk in
     * the background, so a getter called right after a setter already sees the new value.
     */
    private static SharedPreferences preferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /* Manifest meta-data, null when absent */
    public static String getAppMetadata(Context context, String name) {
        try {
            // The GET_META_DATA flag is needed for metaData to be filled in; getString also yields
            // null when the key is absent or its value is not a string.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static long schemaVersion(Context context) {
        // 0 when no version was ever stored.
        return preferences(context).getLong(TWXAppConstants.kPreferenceSchemaVersion, 0);
    }

    public static void setSchemaVersion(long version, Context context) {
        preferences(context).edit().putLong(TWXAppConstants.kPreferenceSchemaVersion, version).apply();
    }

    public static String articlePreloadMode(Context context) {
        // Falls back to the Wi-Fi preload mode until a mode is saved.
        return preferences(context).getString(TWXAppConstants.kPreferencePreloadMode, TWXAppConstants.kPreferencePreloadModeWiFi);
    }

    public static void setArticlePreloadMode(String mode, Context context) {
        preferences(context).edit().putString(TWXAppConstants.kPreferencePreloadMode, mode).apply();
    }

    public static boolean sendAnalyticsData(Context context) {
        // Analytics default to on, while status overlays below default to off.
        return preferences(context).getBoolean(TWXAppConstants.kPreferenceAllowAnalytics, true);
    }

    public static void setSendAnalyticsData(boolean send, Context context) {
        preferences(context).edit().putBoolean(TWXAppConstants.kPreferenceAllowAnalytics, send).apply();
    }

    public static boolean showStatusOverlays(Context context) {
        return preferences(context).getBoolean(TWXAppConstants.kPreferenceShowStatusOverlays, false);
    }

    public static void setShowStatusOverlays(boolean show, Context context) {
        preferences(context).edit().putBoolean(TWXAppConstants.kPreferenceShowStatusOverlays, show).apply();
    }

    public static String pushNotificationToken(Context context) {
        // Null until a token has been stored.
        return preferences(context).getString(TWXAppConstants.kPushNotificationToken, null);
    }

    public static void setPushNotificationToken(String token, Context context) {
        preferences(context).edit().putString(TWXAppConstants.kPushNotificationToken, token).apply();
    }

    public static int systemBarHeight(Context context) {
        // 0 until a height has been stored.
        return preferences(context).getInt(TWXAppConstants.kSystemBarHeight, 0);
    }

    public static void setSystemBarHeight(int height, Context context) {
        preferences(context).edit().putInt(TWXAppConstants.kSystemBarHeight, height).apply();
    }

    public static boolean isRegisteredAsPurchase(String sku, Context context) {
        // A null or empty SKU returns false without reading the preferences.
        return !TextUtils.isEmpty(sku) && preferences(context).getStringSet(kPurchases, new HashSet<String>()).contains(sku);
    }

    public static void registerPurchase(String sku, Context context) {
        // The stored set is copied before adding, because the set returned by getStringSet must
        // not be changed in place. Registering a SKU already present leaves the set as it was.
        Set<String> purchases = new HashSet<String>(preferences(context).getStringSet(kPurchases, new HashSet<String>()));
        purchases.add(sku);
        preferences(context).edit().putStringSet(kPurchases, purchases).apply();
    }

    public static void removeAllPurchases(Context context) {
        // Dropping the key makes isRegisteredAsPurchase false for every SKU.
        preferences(context).edit().remove(kPurchases).apply();
    }

    public static int pageNumberForDocument(String path, Context context) {
        // 0 when no page was saved for this path.
        return preferences(context).getInt(kPageNumberPrefix + path, 0);
    }

    public static void setPageNumberForDocument(int page, String path, Context context) {
        preferences(context).edit().putInt(kPageNumberPrefix + path, page).apply();
    }

    public static String lastReportAProblemEmail(Context context) {
        // Empty-string defaults here and for the user name let a form be prefilled without null
        // checks.
        return preferences(context).getString(TWXAppConstants.kPreferenceLastReportAProblemEmail, "");
    }

    public static void setLastReportAProblemEmail(String email, Context context) {
        preferences(context).edit().putString(TWXAppConstants.kPreferenceLastReportAProblemEmail, email).apply();
    }

    public static String lastLoginUserName(Context context) {
        return preferences(context).getString(TWXAppConstants.kPreferenceLastLoginUserName, "");
    }

    public static void setLastLoginUserName(String username, Context context) {
        preferences(context).edit().putString(TWXAppConstants.kPreferenceLastLoginUserName, username).apply();
    }
}
