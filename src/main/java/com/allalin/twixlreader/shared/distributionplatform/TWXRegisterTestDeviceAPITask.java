/*
 * Registers a device as a test device for one project. After a network check on the calling
 * thread, the queued runnable posts the base apiParameters to an action path that embeds the
 * project and device ids. It then checks the JSON reply. The completion callback gets null only
 * when the reply's "result" is exactly "OK", and a message in every other case.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.categories.TWXHttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import java.util.Map;

import org.json.JSONObject;

public final class TWXRegisterTestDeviceAPITask extends TWXAPITask {

  private TWXRegisterTestDeviceAPITask() {}

  public static void registerTestDeviceForProject(final String projectId, final String deviceId, final Context context, final TWXCallbackCompletion completionCallback) {
    // Neither id is validated; both only go into this log line and the URL path.
    TWXLogger.info("Registering Test Device: " + deviceId + " project: " + projectId);

    if (TWXHttpKit.isReachable(context) == false) {
      TWXLogger.error("Failed to register test device, no network connection");
      TWXRegisterTestDeviceAPITask.runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_no_network_connection));

      return;
    }

    TWXAPICallQueue.execute(new Runnable() {
      public void run() {
        try {
          Map<String, String> parameters = TWXRegisterTestDeviceAPITask.apiParameters(context);
          // The ids become path segments; for example, projectId "p1" and deviceId "d42" give the
          // action "login/p1/d42". They are inserted as they are, without URL encoding.
          String url = apiURLForAction("login/" + projectId + "/" + deviceId, context);

          HttpRequest request = HttpRequest.post(url);
          request.acceptGzipEncoding().uncompress(true);
          request.form(parameters);

          TWXLogger.info(TWXHttpRequest.getDebugString(request, parameters));

          if (request.ok() == true) {
            JSONObject jObject = new JSONObject(request.body());

            // The match is case-sensitive, so "ok" fails here, unlike the status check in the
            // device register task.
            if ((jObject.has("result") == true) && ("OK".equals(jObject.getString("result")))) {
              TWXRegisterTestDeviceAPITask.runCompletionCallback(completionCallback, null);

            } else {
              // Any other result, or a missing "result" key, gets the same translated error string
              // used when a reply lacks an API key.
              TWXRegisterTestDeviceAPITask.runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_response_no_api_key));
            }

          } else {
            TWXLogger.error(request.message());
            TWXRegisterTestDeviceAPITask.runCompletionCallback(completionCallback, request.message());
          }
        } catch (Exception e) {
          // Network errors and bodies that are not JSON land here, with e.toString() as the
          // message.
          TWXLogger.error("Failed to register test device: " + deviceId, e);
          TWXRegisterTestDeviceAPITask.runCompletionCallback(completionCallback, e.toString());
        }
      }
    });
  }

}
