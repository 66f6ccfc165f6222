/*
 * Registers a push notification token with the platform API and saves it in TWXPreferences when
 * the reply is "ok". There is no callback, so every outcome, including no network, shows up only
 * in the log. The request runs through TWXAPICallQueue, and the stored token changes only after
 * the server confirms.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import java.util.Map;

import org.json.JSONObject;

public final class TWXRegisterAPITask extends TWXAPITask {
  protected TWXRegisterAPITask() {}

  public static void registerDevice(final String token, final Context context) {
    TWXLogger.info("Registering device with token: " + token);
    if (TWXHttpKit.isReachable(context) == false) {
      TWXLogger.error("Failed to register device, no network connection");
      return;
    }

    TWXAPICallQueue.execute(new Runnable() {
      public void run() {
        try {
          String appKey = TWXReaderSettings.applicationId(context);
          // Reviewer apps register under the fixed reviewer key instead of the configured
          // application id.
          if (TWXReaderSettings.appType(context) == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer) {
            appKey = TWXAppConstants.kTwixlReviewerAppKey;
          }

          // The map returned by apiParameters is filled in place, so it must be mutable.
          Map<String, String> parameters = TWXRegisterAPITask.apiParameters(context);
          parameters.put("app_key", appKey);
          parameters.put("token", token);

          String url = apiURLForAction("register", context);

          HttpRequest request = HttpRequest.post(url);
          request.acceptGzipEncoding().uncompress(true);
          request.form(parameters);

          if (request.ok() == true) {
            JSONObject jObject = new JSONObject(request.body());

            // The status comparison ignores case, so "OK" and "ok" both count; any other status,
            // or none, leaves the stored token unchanged.
            if (jObject.has("status") == true && jObject.getString("status").equalsIgnoreCase("ok") == true) {
              TWXPreferences.setPushNotificationToken(token, context);
              TWXLogger.info("Register succeeded: " + token);

            } else {
              TWXLogger.error(request.message());
            }
          } else {
            TWXLogger.error(request.message());
          }
        } catch (Exception e) {
          TWXLogger.error("Failed to register device: " + token, e);
        }
      }
    });
  }

}
