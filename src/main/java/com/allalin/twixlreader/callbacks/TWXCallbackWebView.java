/*
 * Web view progress events: title, load start, finish and error.
 */
package com.allalin.twixlreader.callbacks;

public interface TWXCallbackWebView {
    void onReceivedTitle(String title);

    void onStartLoading();

    void onFinishedLoading();

    void onError(String error);
}
