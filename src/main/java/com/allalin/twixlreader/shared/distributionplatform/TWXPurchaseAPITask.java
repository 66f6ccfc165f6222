/*
 * Reports an in-app billing purchase to the platform API. On the calling thread it resolves the
 * SKU and purchase time, checks the network and records the SKU in TWXPreferences. The queued
 * runnable then sends the purchase as a one-element JSON "transactions" array. The local record is
 * written before the request and is kept whatever the server answers. Unlike the other tasks here,
 * success passes the string "OK" to the callback rather than null, so callers must tell it apart
 * from error messages.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.categories.TWXHttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.inappbilling.Purchase;
import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TWXPurchaseAPITask extends TWXAPITask {

  private TWXPurchaseAPITask() {}

  public static void registerPurchase(final Purchase purchase, final Context context, final TWXCallbackCompletion completionCallback) {
    final String sku = purchase.getSku();
    // A purchase time of zero or less falls back to TWXDateKit.getUnixTimestamp(); for example,
    // getPurchaseTime() == 0 sends the current timestamp instead.
    final long purchasedOn = (purchase.getPurchaseTime() > 0) ? purchase.getPurchaseTime() : TWXDateKit.getUnixTimestamp();

    TWXLogger.info("Register Purchase: " + sku);
    if (TWXHttpKit.isReachable(context) == false) {
      TWXLogger.error("Failed to register purchase, no network connection");
      TWXPurchaseAPITask.runCompletionCallback(completionCallback, TWXTranslationKit.translate(context, R.string.error_no_network_connection));

      return;
    }

    // This is reached only when the network is reachable, so an offline purchase is not recorded
    // here.
    TWXPreferences.registerPurchase(sku, context);

    TWXAPICallQueue.execute(new Runnable() {
      public void run() {
        try {
          JSONObject transaction = new JSONObject();
          transaction.put("product_identifier", sku);
          transaction.put("purchased_on", purchasedOn);
          // The purchase's whole original JSON is sent as the receipt string.
          transaction.put("receipt", purchase.getOriginalJson());

          JSONArray transactions = new JSONArray();
          transactions.put(transaction);

          Map<String, String> additionalParameters = new HashMap<>();
          additionalParameters.put("app_key", TWXReaderSettings.applicationId(context));
          // The array is serialized to a string because the form map holds only string values.
          additionalParameters.put("transactions", transactions.toString());
          Map<String, String> parameters = TWXPurchaseAPITask.apiParameters(context, additionalParameters);

          String url = apiURLForAction("purchase", context);

          HttpRequest request = HttpRequest.post(url);
          request.acceptGzipEncoding().uncompress(true);
          request.form(parameters);

          TWXLogger.info(TWXHttpRequest.getDebugString(request, parameters));

          // The response body is never read; HTTP 200 alone counts as success.
          if (request.ok() == true) {
            TWXPurchaseAPITask.runCompletionCallback(completionCallback, "OK");
          } else {
            TWXLogger.error(request.message());
            TWXPurchaseAPITask.runCompletionCallback(completionCallback, request.message());
          }
        } catch (Exception e) {
          TWXLogger.error("Failed to register purchase : " + sku, e);
          TWXPurchaseAPITask.runCompletionCallback(completionCallback, e.toString());
        }
      }
    });
  }

}
