/*
 * Shows a non-cancelable progress dialog with a message, given either directly or as a string
 * resource that is translated first, and closes it again through dismiss. A single static dialog
 * is shared across the app, so each new message replaces any dialog still showing. Because the
 * user cannot cancel it, the dialog stays until dismiss is called.
 */
package com.allalin.twixlreader.views.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.widget.ProgressBar;

import com.allalin.twixlreader.shared.kits.TWXDrawableKit;
import com.allalin.twixlreader.shared.kits.TWXThemeKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;

public final class TWXProgressHUD {

    private static ProgressDialog progressDialog;

    public static void showMessage(@StringRes int messageStringID, Context context) {
        String message = TWXTranslationKit.translate(context, messageStringID);
        showMessage(message, context);
    }

    public static void showMessage(String message, Context context) {
        // Only one message shows at a time; a dialog still showing is closed first.
        dismiss();
        progressDialog = new ProgressDialog(context, TWXThemeKit.dialogTheme());

        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);

        // The spinner view is looked up only once the dialog is shown, and its indeterminate
        // drawable is tinted grey in this show callback.
        progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ProgressBar progressBar = progressDialog.findViewById(android.R.id.progress);
                Drawable drawable = progressBar.getIndeterminateDrawable();
                TWXDrawableKit.setTintColor(drawable, Color.GRAY);
            }
        });
        progressDialog.show();
    }

    public static void dismiss() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
