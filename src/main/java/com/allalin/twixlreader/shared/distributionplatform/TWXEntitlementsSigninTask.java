/*
 * Signs the device in to a project's entitlement server and stores the returned token on the
 * project. The network check runs on the calling thread. Everything else goes to TWXAPICallQueue
 * as a runnable that builds a form, posts it, parses the JSON reply and reports back. Each path
 * ends by passing null on success, or a message otherwise, to runCompletionCallback. The only
 * state written is the project's entitlement token, and only when the reply carries a non-empty
 * "token".
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.categories.TWXHttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;
import com.allalin.twixlreader.views.entitlements.TWXEntitlementsUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class TWXEntitlementsSigninTask extends TWXAPITask {

  private TWXEntitlementsSigninTask() {}

  public static void signin(final String projectId, final Uri uri, final Context context, final TWXCallbackCompletion completionCallback) {
    if (TWXHttpKit.isReachable(context) == false) {
      TWXLogger.error("Failed to send history data, no network connection");
      // When offline, the callback gets a fixed message and nothing is queued.
      TWXEntitlementsSigninTask.runCompletionCallback(completionCallback, "No network connection");
    } else {
      TWXAPICallQueue.execute(new Runnable() {
        public void run() {
          try {

            Map<String, String> parameters = new HashMap<>();
            parameters.put("do", "signin");
            parameters.put("app_id", TWXReaderSettings.appIdentifier(context));
            parameters.put("udid", TWXDeviceKit.getUUID(context));
            parameters.put("device_model", TWXDeviceKit.twxDeviceModel());
            parameters.put("app_version", TWXReaderSettings.appVersion(context));

            // The uri's query parameters are copied after the fixed fields, so a key such as "do"
            // or "udid" in the uri replaces the value set above; for example, a query of ?do=x
            // sends do=x. For a repeated key, Android's getQueryParameter returns only the first
            // value.
            Set<String> queryStringKeys = uri.getQueryParameterNames();
            Iterator<String> iterator = queryStringKeys.iterator();
            while (iterator.hasNext()) {
              String key = iterator.next();
              String value = uri.getQueryParameter(key);
              parameters.put(key, value);
            }

            TWXProject project = TWXContentRepository.projectById(projectId);
            String url = TWXEntitlementsUtil.urlForAction(project, "signin", context);
            HttpRequest request = HttpRequest.post(url);
            // Asks for gzip and has the library decompress the body, so body() returns plain text
            // that can be parsed as JSON.
            request.acceptGzipEncoding().uncompress(true);
            request.form(parameters);

            TWXLogger.info(TWXHttpRequest.getDebugString(request, parameters));

            // ok() carries out the request and is true only for HTTP 200; any other status reports
            // the server's status message.
            if (request.ok()) {
              JSONObject jObject = new JSONObject(request.body());

              // A missing or empty token counts as failure and yields a translated error string;
              // the project keeps whatever token it had before.
              if ((jObject.has("token") == true) && (TextUtils.isEmpty(jObject.getString("token")) == false)) {
                String token = jObject.getString("token");
                project.setEntitlementToken(token);
                TWXEntitlementsSigninTask.runCompletionCallback(completionCallback, null);

              } else {
                TWXEntitlementsSigninTask.runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_response_no_api_key));
              }

            } else {
              TWXLogger.error(request.message());
              TWXEntitlementsSigninTask.runCompletionCallback(completionCallback, request.message());
            }
          } catch (Exception e) {
            // Any exception ends here, including a failed connection or a body that is not JSON,
            // and the callback receives e.toString().
            TWXLogger.error("Failed to send analytics", e);
            TWXEntitlementsSigninTask.runCompletionCallback(completionCallback, e.toString());
          }
        }
      });
    }
  }

}
