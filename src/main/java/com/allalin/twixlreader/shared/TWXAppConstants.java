/*
 * Holds app-wide constant values in one holder that cannot be instantiated: a start file name,
 * button and thumbnail sizes, notification names, preference keys, preload mode values, collection
 * view modes, a suffix, a default tint color, a reviewer app key and an in-app purchase product
 * ID.
 */
package com.allalin.twixlreader.shared;

public final class TWXAppConstants {

    public static String kIndexFileName = "index.html";
    public static int kButtonWidth = 300;
    public static int kButtonHeight = 44;
    public static float kArticleThumbnailSize = 80f;

    /*
      Notification names
     */
    public static String kNotificationsContentItemProgress = "TWXContentItemProgress";
    public static String kNotificationsContentItemDownloaded = "TWXContentItemDownloaded";
    public static String kNotificationsContentItemDownloadFailed = "TWXContentItemDownloadFailed";
    // Preferences
    public static String kPreferenceLastLoginUserName = "kPreferenceLastLoginUserName";
    public static String kPreferenceLastReportAProblemEmail = "kPreferenceLastReportAProblemEmail";
    public static String kPreferenceAllowAnalytics = "kPreferenceAllowAnalytics";
    public static String kPreferenceShowStatusOverlays = "kPreferenceShowStatusOverlays";
    public static String kPreferencePreloadMode = "kPreferencePreloadMode";
    public static String kPreferenceEntitlementToken = "kPreferenceEntitlementToken";
    public static String kPreferenceSchemaVersion = "kPreferenceSchemaVersion";

    public static String kPushNotificationToken = "kPushNotificationToken";

    public static String kSystemBarHeight = "kSystemBarHeight";

    /**
     * Like the keys above, each of these three values equals its constant's own name.
     */
    public static String kPreferencePreloadModeNone = "kPreferencePreloadModeNone";
    public static String kPreferencePreloadModeWiFi = "kPreferencePreloadModeWiFi";
    public static String kPreferencePreloadModeAlways = "kPreferencePreloadModeAlways";

    /*
      Collection view modes
     */
    public static String kCollectionViewModeBrowse = "browse";
    /**
     * The analytics code records this same "detail" text as the view mode of every content item
     * view.
     */
    public static String kCollectionViewModeDetail = "detail";
    // Strings
    public static String kPreloadSuffix = "_preload";

    // Default colors
    public static String kDefaultAppTintColor = "#007AFF";

    /*
      Twixl Reviewer app key
     */
    public static String kTwixlReviewerAppKey = "YOUR_TWIXL_REVIEWER_APP_KEY";

    /*
      Google play
     */
    public static String kTestInAppPurchaseSku = "android.test.purchased";

    /**
     * The private constructor, together with the final class, keeps any instance from being
     * created.
     */
    private TWXAppConstants() {
    }

}
