/*
 * Reads the bundled twx_settings.json asset once, caches it as a static JSONObject, and serves
 * typed lookups that fall back to caller-supplied defaults when the file, key or value is
 * unusable. Every settings accessor goes through getString or getBoolean, which call getSettings,
 * so the first lookup triggers the load. On top of these lookups it derives app facts. The app
 * type is reviewer when no application id is configured, and it drives the colors and the
 * displayed name. It also derives a numeric platform version and a cache size limited by disk
 * space.
 */
package com.allalin.twixlreader.shared.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXDebugKit;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.kits.TWXFileSystemKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.json.JSONObject;

public final class TWXReaderSettings {

    /**
     * Picked by appType: reviewer when twxApplicationId is absent, plain otherwise.
     */
    public enum TWXAppType {
        TWXAppTypeReviewer,
        TWXAppTypePlain
    }

    /**
     * Parsed settings shared by all lookups; it stays null until the asset loads successfully, so
     * a failed load is tried again on the next lookup.
     */
    private static JSONObject settings;

    private TWXReaderSettings() {
    }

    /**
     * Get the Twixl Platform Url
     */
    public static String apiUrlString(Context context) {
        String url = getString("twxApiUrl", "https://platform.publisher.example/api/2", context);
        // Guarantees a trailing slash so callers can append relative endpoint paths; a value
        // ending in /api/2 becomes /api/2/.
        if (!url.endsWith("/")) {
            url += "/";
        }

        return url;
    }

    /**
     * Get the environment the app is built against
     */
    private static String environment(Context context) {
        return getString("twxEnvironment", "production", context);
    }

    /**
     * Get the App Public Key from the settings file
     */
    public static String publicKey(Context context) {
        return getString("twxAndroidPublicKey", "", context);
    }

    public static String appBuildType(Context context) {
        return getString("twxAppBuildType", "", context);
    }

    public static String appIdentifier(Context context) {
        return context.getPackageName();
    }

    public static String androidVersion() {
        return Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";
    }

    public static String environmentName(Context context) {
        // Only the local environment exposes its API URL as a name; every other environment,
        // including the production default, yields an empty string.
        return environment(context).equals("local") ? apiUrlString(context) : "";
    }

    public static TWXAppType appType(Context context) {
        // applicationId passes null as its default, so this is null only when the key is absent or
        // its value cannot be read.
        return applicationId(context) == null ? TWXAppType.TWXAppTypeReviewer : TWXAppType.TWXAppTypePlain;
    }

    public static int appTintColor(Context context) {
        // Reviewer builds are red when the version name contains beta and a fixed hex color
        // otherwise; plain builds use the shared default tint.
        return appType(context) == TWXAppType.TWXAppTypeReviewer ?
                (isBetaVersion(context) ? Color.RED : Color.parseColor("#E41382")) : Color.parseColor(TWXAppConstants.kDefaultAppTintColor);
    }

    public static int navBarBackgroundColor(Context context) {
        return appType(context) == TWXAppType.TWXAppTypeReviewer ?
                (isBetaVersion(context) ? Color.RED : Color.parseColor("#E41382")) : Color.WHITE;
    }

    public static int navBarForegroundColor(Context context) {
        return appType(context) == TWXAppType.TWXAppTypeReviewer ? Color.WHITE : Color.BLACK;
    }

    public static int navBarTintColor(Context context) {
        return appType(context) == TWXAppType.TWXAppTypeReviewer ?
                Color.WHITE : Color.parseColor(TWXAppConstants.kDefaultAppTintColor);
    }

    public static int selectionHighlightColor(Context context) {
        // The default uses the #AARRGGBB form with partial alpha; a configured string that
        // Color.parseColor cannot read throws IllegalArgumentException to the caller.
        String color = getString("twxSelectionHighlightColor", "#40DDDDDD", context);
        return Color.parseColor(color);
    }

    public static String applicationId(Context context) {
        return getString("twxApplicationId", null, context);
    }

    public static boolean isBetaVersion(Context context) {
        // Case-insensitive, so 1.2-Beta counts; when appVersion fails it returns an empty string
        // and this is false.
        return appVersion(context).toLowerCase().contains("beta");
    }

    public static boolean showInteractiveElements(Context context) {
        return getBoolean("twxShowInteractiveElements", false, context);
    }

    public static String twixlVersion(Context context) {
        return getString("twxTwixlVersion", "", context);
    }

    public static int twixlVersionAsInt(Context context) {
        // Drops everything after the first hyphen, so 3.1-beta becomes 3.1; the dot is matched
        // literally rather than as the regex wildcard.
        String version = twixlVersion(context).split("-")[0];
        String[] versionParts = Pattern.compile(".", Pattern.LITERAL).split(version);

        // An empty or single-part version such as 3 falls back to 1.0; parts beyond the second are
        // ignored, and parseInt throws on non-digit parts.
        if (versionParts.length < 2) {
            versionParts = new String[]{"1", "0"};
        }

        int majorVersion = Integer.parseInt(versionParts[0]) * 1000;
        int minorVersion = Integer.parseInt(versionParts[1]) * 1000;

        // The major part takes the digits above the minor part's, so a two-digit minor part stays
        // below the next major version. "2.5" gives 20005000; the 1.0 fallback gives 10000000.
        return majorVersion * 10000 + minorVersion;
    }

    public static String twixlBuild(Context context) {
        return getString("twxTwixlBuildNumber", "", context);
    }

    public static String appName(Context context) {
        return appType(context) == TWXAppType.TWXAppTypeReviewer ?
                TWXTranslationKit.translate(context, R.string.full_app_name) :
                TWXTranslationKit.translate(context, R.string.app_name);
    }

    public static String appVersion(Context context) {
        String version = "";

        try {
            // Flags 0 requests only basic package data, which includes versionName; any failure
            // leaves the version empty.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            TWXLogger.error("Failed to get app version", e);
        }

        return version;
    }

    public static String fullAppName(Context context) {
        String appName = appName(context);
        String version = appVersion(context);

        return appName + " " + version;
    }

    public static Long maxCacheSize(Context context) {
        // The configured value must parse as a long, or NumberFormatException propagates to the
        // caller.
        long maxCacheSize = Long.parseLong(getString("twxMaxCacheSize", "750000000", context));
        long totalDiskSpace = TWXFileSystemKit.totalDiskSpace();
        long usedDiskSpace = TWXFileSystemKit.usedDiskSpace();
        long maxUsedSize = (long) (totalDiskSpace * 0.95);

        TWXLogger.info("            Total disk size: " + TWXFileKit.formattedFileSize(totalDiskSpace), context);
        TWXLogger.info("             Used disk size: " + TWXFileKit.formattedFileSize(usedDiskSpace), context);
        TWXLogger.info(" Max Allowed used disk size: " + TWXFileKit.formattedFileSize(maxUsedSize), context);
        TWXLogger.info("Maximum cache size (config): " + TWXFileKit.formattedFileSize(maxCacheSize), context);

        // Keeps used space plus cache within 95% of the disk. Example: total 100 GB, used 94.5 GB,
        // configured 750 MB; the limit is 95 GB, 94.5 + 0.75 exceeds it, so the cache becomes 0.5
        // GB.
        if (usedDiskSpace + maxCacheSize > maxUsedSize) {
            maxCacheSize = maxUsedSize - usedDiskSpace;
        }

        TWXLogger.info("Maximum cache size (actual): " + TWXFileKit.formattedFileSize(maxCacheSize), context);

        return maxCacheSize;
    }

    public static boolean enableCrashReporting(Context context) {
        boolean enableCrashReporting = true;

        // Debug builds never report. Other reviewer builds always report. Other plain builds
        // report only when the API key metadata entry read below is non-empty.
        if (TWXDebugKit.isDebugMode()) {
            enableCrashReporting = false;
        } else if (appType(context) != TWXAppType.TWXAppTypeReviewer && TextUtils.isEmpty(TWXPreferences.getAppMetadata(context, "io.fabric.ApiKey"))) {
            enableCrashReporting = false;
        }

        return enableCrashReporting;
    }

    // Settings Retrieval

    public static String getString(String name, String defaultValue, Context context) {
        String value = defaultValue;
        JSONObject settings = getSettings(context);

        try {
            // has() keeps a missing key at the default, and any exception from reading the value
            // is swallowed, which also leaves the default.
            if (settings.has(name)) {
                value = settings.getString(name);
            }
        } catch (Exception e) {
            // value already defaults to defaultValue
        }

        return value;
    }

    public static boolean getBoolean(String name, boolean defaultValue, Context context) {
        boolean value = defaultValue;
        JSONObject settings = getSettings(context);

        try {
            if (settings.has(name)) {
                // A value that getBoolean rejects throws, and the default stands.
                value = settings.getBoolean(name);
            }
        } catch (Exception e) {
            // value already defaults to defaultValue
        }

        return value;
    }

    public static JSONObject getSettings(Context context) {
        JSONObject settings;

        try {
            // One-time lazy load: the whole asset is read into a buffer sized by available() and
            // parsed, and later calls reuse the cached object.
            if (TWXReaderSettings.settings == null) {
                InputStream is = context.getAssets().open("twx_settings.json");

                byte[] data = new byte[is.available()];
                is.read(data);
                is.close();
                String jsonString = new String(data);
                TWXReaderSettings.settings = new JSONObject(jsonString);
            }

            settings = TWXReaderSettings.settings;
        } catch (Exception exception) {
            // A missing or malformed asset yields an empty object, so every lookup returns its
            // default, while the cache stays null for a retry.
            settings = new JSONObject();
        }

        return settings;
    }
}
