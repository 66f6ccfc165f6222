/*
 * Builds a centred column with user name, password and a login button. A tap trims the user name
 * and first checks that both fields are filled. If so, it shows a progress message and starts the
 * login task. On success the user name is saved and the callback gets the user. Every failure,
 * including empty fields, goes to failedWithError. actionResetForm() refills the fields from the
 * saved name.
 */
package com.allalin.twixlreader.views.login;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.callbacks.TWXCallbackLogin;
import com.allalin.twixlreader.shared.distributionplatform.TWXLoginAPITask;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXUser;
import com.allalin.twixlreader.views.base.TWXButton;
import com.allalin.twixlreader.views.base.TWXProgressHUD;

/**
 * Reviewer login form: user name, password and a login button, centred. The outcome goes to the
 * login callback; a failure leaves resetting the form to the caller.
 */
public final class TWXLoginView extends RelativeLayout {

    /**
     * Kept as fields because both the click handler and actionResetForm() read or set them.
     */
    private final TWXLoginTextField usernameField;
    private final TWXLoginTextField passwordField;

    public TWXLoginView(final Context context, final TWXCallbackLogin callback) {
        super(context);

        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams containerLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A wrapped column centred in this layout stays in the middle whatever its size.
        containerLayoutParams.addRule(CENTER_IN_PARENT);
        addView(containerLayout, containerLayoutParams);

        usernameField = new TWXLoginTextField(context, TWXTranslationKit.translate(context, R.string.login_username));
        // No suggestions, so the keyboard does not offer corrections for user names.
        usernameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        containerLayout.addView(usernameField);

        passwordField = new TWXLoginTextField(context, TWXTranslationKit.translate(context, R.string.login_password));
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The password input type switches to a monospace font; the hint keeps the user name's.
        passwordField.setTypeface(usernameField.getTypeface());
        LinearLayout.LayoutParams passwordLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Ten scaled units above and below the password field separate it from the user name and
        // the button.
        TWXPixelKit.setScaledMargins(passwordLayoutParams, 0, 10, 0, 10, context);
        containerLayout.addView(passwordField, passwordLayoutParams);

        TWXButton loginButton = new TWXButton(context, TWXTranslationKit.translate(context, R.string.login_button));
        loginButton.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Only the user name is trimmed; spaces in the password are kept as typed.
                final TWXUser user = new TWXUser(usernameField.getText().toString().trim(), passwordField.getText().toString());
                // A blank user name, such as "   ", counts as empty after trimming; then no
                // progress message is shown and no request is sent.
                if (TextUtils.isEmpty(user.getUsername()) || TextUtils.isEmpty(user.getPassword())) {
                    callback.failedWithError(TWXTranslationKit.translate(context, R.string.login_error_missing_credentials));
                    return;
                }

                // The progress message stays up until the completion dismisses it, on success and
                // failure alike.
                TWXProgressHUD.showMessage(R.string.loading, context);
                TWXLoginAPITask.loginWithUser(user, context, new TWXCallbackCompletion() {
                    @Override public void complete(String error) {
                        TWXProgressHUD.dismiss();
                        // A null or empty error means the login succeeded.
                        if (TextUtils.isEmpty(error)) {
                            // Saved so that actionResetForm() fills in this name next time.
                            TWXPreferences.setLastLoginUserName(user.getUsername(), context);
                            callback.didSucceedWithUser(user);
                        } else {
                            callback.failedWithError(error);
                        }
                    }
                });
            }
        });
        containerLayout.addView(loginButton);
    }

    /**
     * Clears the password, fills in the last user name that logged in and focuses the first
     * empty field.
     */
    public void actionResetForm() {
        usernameField.setText(TWXPreferences.lastLoginUserName(getContext()));
        passwordField.setText("");
        // When no saved name came back, focus goes to the user name field; otherwise it goes to
        // the password field.
        if (TextUtils.isEmpty(usernameField.getText())) {
            usernameField.focus();
        } else {
            passwordField.focus();
        }
    }
}
