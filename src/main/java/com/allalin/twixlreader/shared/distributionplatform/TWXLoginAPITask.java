/*
 * Logs a user in to the platform API and fills the static TWXUserSession fields from the reply.
 * The session is reset on the calling thread before the request is queued, so a failed login
 * leaves it cleared. The runnable adds username and password to apiParameters, posts the form,
 * logs a copy with the password masked and, on HTTP 200, reads the JSON reply. The completion
 * callback receives null on success and a message on each failure path.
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
import com.allalin.twixlreader.shared.model.TWXUser;
import com.allalin.twixlreader.shared.model.TWXUserSession;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class TWXLoginAPITask extends TWXAPITask {

  private TWXLoginAPITask() {}

  public static void loginWithUser(final TWXUser user, final Context context, final TWXCallbackCompletion completionCallback) {
    // user must not be null, since getUsername is called before any check.
    TWXLogger.info("Login as: " + user.getUsername());

    if (TWXHttpKit.isReachable(context) == false) {
      TWXLogger.error("Failed to login, no network connection");
      TWXLoginAPITask.runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_no_network_connection));
      return;
    }

    // This runs only when the network is reachable and before the request is queued, so no earlier
    // session values survive a login attempt.
    TWXUserSession.reset(context);

    TWXAPICallQueue.execute(new Runnable() {
      public void run() {
        try {
          Map<String, String> additionalParameters = new HashMap<>();
          additionalParameters.put("username", user.getUsername());
          additionalParameters.put("password", user.getPassword());
          Map<String, String> parameters = TWXLoginAPITask.apiParameters(context, additionalParameters);
          String url = apiURLForAction("login", context);

          HttpRequest request = HttpRequest.post(url);
          request.acceptGzipEncoding().uncompress(true);
          request.form(parameters);

          // The password is masked so it never ends up in the log
          Map<String, String> loggedParameters = new HashMap<>(parameters);
          // Masking a copy leaves the real password in the map that was already written to the
          // form.
          loggedParameters.put("password", "********");
          TWXLogger.info(TWXHttpRequest.getDebugString(request, loggedParameters));

          if (request.ok() == true) {
            JSONObject jObject = new JSONObject(request.body());

            // Success needs an "admin_api_key" key. The reply must also hold "fullname" and an
            // integer "user_type", or getString/getInt throw and the catch reports the exception
            // text.
            if ((jObject.has("admin_api_key") == true) && (jObject.getString("admin_api_key") != null)) {
              TWXUserSession.user = user;
              TWXUserSession.fullName = jObject.getString("fullname");
              TWXUserSession.adminApiKey = jObject.getString("admin_api_key");
              TWXUserSession.userType = jObject.getInt("user_type");

              TWXLoginAPITask.runCompletionCallback(completionCallback, null);

            } else {
              TWXLoginAPITask.runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_response_no_api_key));
            }

          } else {
            TWXLogger.error(request.message());
            TWXLoginAPITask.runCompletionCallback(completionCallback, request.message());
          }
        } catch (Exception e) {
          // Network errors and malformed JSON end here, with e.toString() as the message.
          TWXLogger.error("Failed to login as: " + user.getUsername(), e);
          TWXLoginAPITask.runCompletionCallback(completionCallback, e.toString());
        }
      }
    });
  }

}
