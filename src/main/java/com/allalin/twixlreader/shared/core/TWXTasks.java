package com.allalin.twixlreader.shared.core;

import android.content.Context;
import android.os.Build;

import com.allalin.twixlreader.shared.analytics.TWXAnalytics;
import com.allalin.twixlreader.shared.apprater.TWXAppRater;
import com.allalin.twixlreader.shared.kits.TWXCacheKit;
import com.allalin.twixlreader.shared.kits.TWXCrashKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXImageKit;
import com.allalin.twixlreader.shared.kits.TWXInAppPurchasesKit;
import com.allalin.twixlreader.shared.kits.TWXPDFKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXPushNotificationKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import java.util.Locale;

/**
 * Static hooks for the app lifecycle. Within each hook, the logger is set up before anything logs,
 * and crash reporting is set up right after it so that later messages can be forwarded. Entering
 * the background and shutting down run the same steps in the same order.
 */
public final class TWXTasks {

	private TWXTasks() {
		// Prevent instantiation
	}

	/**
	 * Method to perform a set of default shared tasks when the app starts up.
	 *
	 * @param context The app context.
	 * @throws Exception Exception thrown if one of the shared startup tasks fails to start.
	 */
	public static void performStartupTasks(Context context) throws Exception {
		// Logger
		TWXLogger.performStartupTasks(context);

		// Crash Reporting
		TWXCrashKit.performStartupTasks(context);

		// Log
		TWXLogger.debug("Performing tasks - startup");
		// This runs after the logger and crash kit are ready, so the banner goes to the file and
		// to Crashlytics. It runs before the other kits start.
		logAppInfo(context);

		// Inapp purchases
		TWXInAppPurchasesKit.performStartupTasks(context);

		// PDF Kit
		TWXPDFKit.performStartupTasks(context);

		// Image Kit
		TWXImageKit.performStartupTasks(context);

		// Push Notification
		TWXPushNotificationKit.performStartupTasks(context);

		// Content Repository
		TWXContentRepository.performStartupTasks(context);

		// Analytics
		TWXAnalytics.performStartupTasks(context);

		// App rater
		TWXAppRater.configureWithProject(null, context);

		// Get rid of any cache file
		TWXCacheKit.cleanupCache(context, null);
	}

	/**
	 * Method to perform a set of default shared tasks when the app enters the background.
	 *
	 * @param context The app context.
	 */
	public static void performEnterBackgroundTasks(Context context) {
		// Log
		TWXLogger.debug("Performing tasks - enter background");

		// Analytics
		TWXAnalytics.performShutdownTasks(context);

		// Content Repository
		TWXContentRepository.performShutdownTasks(context);

		// In App Purchases
		TWXInAppPurchasesKit.performShutdownTasks(context);
	}

	/**
	 * Method to perform a set of default shared tasks when the app enters the foreground.
	 *
	 * @param context The app context.
	 */
	public static void performEnterForegroundTasks(Context context) {
		// Logger
		TWXLogger.performStartupTasks(context);

		// Log
		TWXLogger.debug("Performing tasks - enter foreground");

		// Image Kit
		TWXImageKit.performStartupTasks(context);

		// Analytics
		TWXAnalytics.performEnterForegroundTasks(context);

		// In App Purchases
		TWXInAppPurchasesKit.performStartupTasks(context);
	}

	/**
	 * Method to perform a set of default shared tasks when the app shutdown
	 *
	 * @param context The app context.
	 */
	public static void performShutdownTasks(Context context) {
		// Log
		TWXLogger.debug("Performing tasks - shutdown");

		// Analytics
		TWXAnalytics.performShutdownTasks(context);

		// Content Repository
		TWXContentRepository.performShutdownTasks(context);

		// In App Purchases
		TWXInAppPurchasesKit.performShutdownTasks(context);
	}

	/**
	 * Logs app information
	 */
	private static void logAppInfo(Context context) {
		// App info 1
		TWXLogger.info("================================================================================");
		// Info level is used so the banner is written even outside debug mode.
		TWXLogger.info("        App Display Name: %s", TWXReaderSettings.fullAppName(context));
		TWXLogger.info("         Twixl Publisher: %s (%s)", TWXReaderSettings.twixlVersion(context), TWXReaderSettings.twixlBuild(context));
		TWXLogger.info("         Android Version: %s", TWXReaderSettings.androidVersion());
		TWXLogger.info("          App Identifier: %s", TWXReaderSettings.appIdentifier(context));

		// App info 2
		TWXLogger.info("================================================================================");
		TWXLogger.info("             Device UUID: %s", TWXDeviceKit.getUUID(context));
		TWXLogger.info("            Device Model: %s | %s", Build.MANUFACTURER, Build.MODEL);
		TWXLogger.info("             Device Type: %s", TWXDeviceKit.twxDeviceType(context));
		// %d needs integer values and %.2f needs a floating-point value. A mismatched type makes
		// String.format throw, which aborts startup.
		TWXLogger.info("             Screen Size: %d x %d sp", TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context), TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(context));
		// Two decimals are shown, so a density of 2 is logged as "2.00".
		TWXLogger.info("          Screen Density: %.2f", TWXDeviceKit.getDensity(context));
		// Only the language code is logged, for example "en", without the country.
		TWXLogger.info("         Device Language: %s", Locale.getDefault().getLanguage());
		TWXLogger.info("================================================================================");
	}

}
