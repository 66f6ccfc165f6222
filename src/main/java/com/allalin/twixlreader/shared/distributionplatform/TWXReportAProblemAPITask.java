/*
 * Sends a user's problem report, with the app's log attached, to the platform API, addressed to
 * the project's support email. The network check runs on the calling thread. The queued runnable
 * picks the support address, builds the form from the user's input, the log text and a prefixed
 * subject, posts it and checks the JSON reply. The callback receives null only for a "result" of
 * exactly "OK", and a message otherwise.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;
import android.text.TextUtils;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.categories.TWXHttpRequest;
import com.allalin.twixlreader.shared.categories.TWXString;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class TWXReportAProblemAPITask extends TWXAPITask {

  private TWXReportAProblemAPITask() {}

  public static void reportAProblem(final String email, final String text, final String projectId, final Context context, final TWXCallbackCompletion completionCallback) {

    if (TWXHttpKit.isReachable(context) == false) {
      TWXLogger.error("Failed to report a problem, no network connection");
      TWXReportAProblemAPITask.runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_no_network_connection));

      return;
    }

    TWXAPICallQueue.execute(new Runnable() {
      public void run() {
        try {

          // projectId may match no project; a null project just means its support address is
          // skipped.
          final TWXProject project = TWXContentRepository.projectById(projectId);

          String supportEmail = null;
          if (project != null) {
            supportEmail = project.getSupportEmail();
          }
          // A null or empty address from the project falls back to the built-in default address.
          if (TextUtils.isEmpty(supportEmail) == true) {
            supportEmail = "support@reader-vendor.example";
          }
          String subject = TWXTranslationKit.translate(context, R.string.report_a_problem_email_subject);

          Map<String, String> additionalParameters = new HashMap<>();
          additionalParameters.put("support_email", supportEmail);
          // The user's email and text, and the log text, each pass through
          // TWXString.safeEmptyString before going into the map.
          additionalParameters.put("email", TWXString.safeEmptyString(email));
          additionalParameters.put("report_text", TWXString.safeEmptyString(text));
          // The log text is read when the runnable runs, so it includes entries written up to that
          // moment.
          additionalParameters.put("log", TWXString.safeEmptyString(TWXLogger.getLogText()));
          // The subject is the full app name in square brackets, then a space and the translated
          // subject; for example, an app named "My App" gives "[My App] " followed by that text.
          additionalParameters.put("subject", "[" + TWXReaderSettings.fullAppName(context) + "] " + subject);
          Map<String, String> parameters = TWXReportAProblemAPITask.apiParameters(context, additionalParameters);
          String url = apiURLForAction("report-a-problem", context);

          HttpRequest request = HttpRequest.post(url);
          request.acceptGzipEncoding().uncompress(true);
          request.form(parameters);

          // This debug line includes every parameter, the attached log text among them.
          TWXLogger.info(TWXHttpRequest.getDebugString(request, parameters));

          if (request.ok() == true) {
            JSONObject jObject = new JSONObject(request.body());

            // The match on "OK" is case-sensitive; any other reply, or a missing key, gets the
            // translated error string.
            if ((jObject.has("result") == true) && ("OK".equals(jObject.getString("result")))) {
              TWXReportAProblemAPITask.runCompletionCallback(completionCallback, null);

            } else {
              TWXReportAProblemAPITask.runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_response_no_api_key));
            }

          } else {
            TWXLogger.error(request.message());
            TWXReportAProblemAPITask.runCompletionCallback(completionCallback, request.message());
          }
        } catch (Exception e) {
          TWXLogger.error("Failed to report a problem", e);
          TWXReportAProblemAPITask.runCompletionCallback(completionCallback, e.toString());
        }
      }
    });
  }

}
