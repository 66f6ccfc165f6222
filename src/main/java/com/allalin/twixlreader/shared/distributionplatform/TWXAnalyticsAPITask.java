package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.categories.TWXHttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import org.json.JSONObject;

/**
 * API task for sending Analytics to the Twixl DP
 */
public final class TWXAnalyticsAPITask extends TWXAPITask {

	private TWXAnalyticsAPITask() {
		// Prevent instantiation
	}

	/**
	 * Sends the JSON Analytics data to the Twixl DP
	 *
	 * @param data     The Analytics JSON data
	 * @param context  Context
	 * @param callback The Twixl api task completion callback handler.
	 */
	public static void sendData(final JSONObject data, final Context context, final TWXCallbackCompletion callback) {
		// Get if we have connectivity
		if (!TWXHttpKit.isReachable(context)) {
			// Without a network connection, nothing is queued. The callback still fires with an
			// error message.
			TWXLogger.error("Failed to send history data, no network connection");
			runCompletionCallback(callback, "No network connection");
			return;
		}

		// Create the task to run on the queue
		Runnable task = new Runnable() {
			@Override
			public void run() {
				try {
					// Get the URL for the analytics action
					String url = apiURLForAction("analytics", context);

					// Get the base parameters and add the data
					JSONObject parameters = new JSONObject(apiParameters(context));
					// The data is nested inside the same JSON object as the standard parameters.
					// The whole object is sent as the JSON request body, not as form fields.
					parameters.put("analyticsData", data);

					// Debug, without the admin api key
					JSONObject loggedParameters = new JSONObject(parameters.toString());
					// The copy is made through toString, so removing the key affects only the
					// logged text and not the payload that is sent.
					loggedParameters.remove("admin_api_key");
					TWXLogger.debug("Sending data: " + loggedParameters.toString(4));

					// Send the data
					HttpRequest request = HttpRequest.post(url);
					// This asks the server for gzip and decompresses the response body when it is
					// read.
					request = request.acceptGzipEncoding().uncompress(true);
					request.send(parameters.toString(4));

					// Debug
					TWXLogger.info(TWXHttpRequest.getDebugString(request, null));

					// Process the response
					if (request.ok()) {
						// Success, run callback with no error
						runCompletionCallback(callback, null);
					} else {
						// Log and run callback with error
						TWXLogger.error(request.message());
						// ok() is true only for status 200. For any other status, the server's
						// status message becomes the error passed to the callback.
						runCompletionCallback(callback, request.message());
					}
				} catch (Exception e) {
					// An exception occurred, log and run the callback
					TWXLogger.error("Failed to send analytics", e);
					// Any exception, including JSON and network failures, reaches the callback as
					// a non-null string, which marks the call as failed.
					runCompletionCallback(callback, e.toString());
				}
			}
		};

		// Execute the code in the task
		TWXAPICallQueue.execute(task);
	}
}
