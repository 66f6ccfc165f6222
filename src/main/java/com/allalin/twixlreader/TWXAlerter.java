/*
 * Every public method resolves string resource ids through TWXTranslationKit and ends in show,
 * which builds and shows the alert on the main thread through Needle, so callers may use it from
 * any thread. Errors get the translated error title; messages get no title or the caller's own
 * title.
 */
package com.allalin.twixlreader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.StringRes;

import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.shared.kits.TWXThemeKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;

import needle.Needle;

/**
 * Shows errors and messages in an alert with one OK button. The optional callback runs once the
 * alert is closed.
 */
public final class TWXAlerter {

    /**
     * Private constructor: the class holds only static methods.
     */
    private TWXAlerter() {
    }

    public static void showError(String message, Context context) {
        showError(message, context, null);
    }

    public static void showError(@StringRes int messageId, Context context) {
        showError(TWXTranslationKit.translate(context, messageId), context, null);
    }

    public static void showError(String message, Context context, TWXCallback callback) {
        show(TWXTranslationKit.translate(context, R.string.error_view_title), message, context, callback);
    }

    public static void showMessage(@StringRes int messageId, Context context) {
        showMessage(messageId, context, null);
    }

    public static void showMessage(@StringRes int messageId, Context context, TWXCallback callback) {
        show(null, TWXTranslationKit.translate(context, messageId), context, callback);
    }

    public static void showMessage(String title, @StringRes int messageId, Context context, TWXCallback callback) {
        show(title, TWXTranslationKit.translate(context, messageId), context, callback);
    }

    /**
     * title and callback may be null, and a null title leaves the alert without a heading. The
     * context is used when the posted runnable runs, not at the time of the call.
     */
    private static void show(final String title, final String message, final Context context, final TWXCallback callback) {
        Needle.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context, TWXThemeKit.dialogTheme());
                builder.setTitle(title);
                builder.setMessage(message);
                // OK has no listener of its own; a click on it closes the dialog, and that reaches
                // the dismiss listener below.
                builder.setPositiveButton(android.R.string.ok, null);
                // Dismiss covers OK as well as Back, so the callback runs exactly once.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null) {
                            callback.callback();
                        }
                    }
                });
                builder.show();
            }
        });
    }
}
