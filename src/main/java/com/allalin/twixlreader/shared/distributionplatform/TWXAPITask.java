package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;
import android.os.Build;

import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.categories.TWXUUID;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.model.TWXUserSession;

import java.util.HashMap;
import java.util.Map;

import needle.Needle;

/**
 * Base class responsible for various api functions used by the api classes.
 */
public class TWXAPITask {

	/**
	 * Protected so API task subclasses can extend this class. They only use its static helpers.
	 */
	protected TWXAPITask() {
		// Prevent instantiation
	}

	/**
	 * Gets the action URL based on the pass action
	 *
	 * @param action The action.
	 * @param context The context.
	 * @return The action URL as a string
	 */
	protected static String apiURLForAction(String action, Context context) {
		// No separator is inserted, so the base URL must end with "/" for an action such as
		// "analytics" to form a proper path.
		return TWXReaderSettings.apiUrlString(context) + action;
	}

	/**
	 * Gets the standard api parameters to include as POST parameters to the api actions
	 *
	 * @param context The app context.
	 * @return The map of parameters to use.
	 */
	public static Map<String, String> apiParameters(Context context) {
		return apiParameters(context, null);
	}

	/**
	 * Gets the standard api parameters added to additional parameters
	 * to include as POST parameters to the api actions
	 *
	 * @param context The app context.
	 * @param additionalParameters Additional parameters.
	 * @return The map of parameters to use.
	 */
	protected static Map<String, String> apiParameters(Context context, Map<String, String> additionalParameters) {
		// A new map is built on every call. Extras are added first, so any key that matches a
		// standard parameter is overwritten by the standard value.
		Map<String, String> parameters = new HashMap<>();

		// Additional parameters
		if (additionalParameters != null) {
			parameters.putAll(additionalParameters);
		}

		// Standard parameters
		parameters.put("uuid", TWXDeviceKit.getUUID(context));
		parameters.put("type", TWXDeviceKit.twxDeviceType(context));
		parameters.put("device_model", TWXDeviceKit.twxDeviceModel());
		parameters.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
		parameters.put("name", Build.MANUFACTURER + " " + Build.MODEL);
		parameters.put("app_version", TWXReaderSettings.appVersion(context));
		parameters.put("twixl_version", TWXReaderSettings.twixlVersion(context));
		parameters.put("twixl_build", TWXReaderSettings.twixlBuild(context));
		parameters.put("install_date", TWXDeviceKit.twxInstallDate(context));
		parameters.put("screen_width", String.valueOf(TWXDeviceKit.getScreenWidthPortraitAsScaledPixels(context)));
		parameters.put("screen_height", String.valueOf(TWXDeviceKit.getScreenHeightPortraitAsScaledPixels(context)));
		parameters.put("system_bar_height", String.valueOf(TWXPreferences.systemBarHeight(context)));
		parameters.put("screen_scale", String.valueOf(TWXDeviceKit.getDensity(context)));
		parameters.put("app_identifier", TWXReaderSettings.appIdentifier(context));
		// The session id is generated again on every call rather than kept for the app session.
		parameters.put("session_id", TWXUUID.UUIDString());

		// Reviewer API parameters
		if (TWXReaderSettings.appType(context) == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer) {
			// Only reviewer apps send the admin key and environment. The username is sent only
			// when both the user and the name are non-null.
			parameters.put("admin_api_key", TWXUserSession.adminApiKey);
			parameters.put("environment", "reviewer");

			if (TWXUserSession.user != null && TWXUserSession.user.getUsername() != null) {
				parameters.put("username", TWXUserSession.user.getUsername());
			}
		}

		return parameters;
	}

	/**
	 * Run the completion callback on the main thread.
	 *
	 * @param callback The callback to run
	 * @param result The result to pass through to the complete method
	 */
	protected static void runCompletionCallback(final TWXCallbackCompletion callback, final String result) {
		Needle.onMainThread()
				.execute(new Runnable() {
					@Override
					public void run() {
						// The callback must not be null; it is dereferenced here on the main
						// thread. Callers pass null as the result to signal success.
						callback.complete(result);
					}
				});
	}
}
