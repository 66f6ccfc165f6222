/*
 * Builds a form that takes an email address and a problem description, checks them when the send
 * button is tapped, and submits them to the server through TWXReportAProblemAPITask along with the
 * projectId extra of the launching intent. onCreate builds the views, prefills the email from
 * preferences, then lets saved instance state replace both fields, and finally moves focus to the
 * first field that still needs input. onSaveInstanceState writes both fields under the same keys
 * onCreate reads back. A valid send stores the email for the next visit, shows a progress overlay
 * while the request runs and closes the screen once the thanks message calls back.
 */
package com.allalin.twixlreader.controllers.settings;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseFormActivity;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXReportAProblemAPITask;
import com.allalin.twixlreader.shared.kits.TWXMailKit;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.form.TWXFormButton;
import com.allalin.twixlreader.views.form.TWXFormEditText;
import com.allalin.twixlreader.views.form.TWXFormEmailEditText;

/**
 * Report a problem screen.
 *
 *
 */
public final class TWXReportAProblemActivity extends TWXBaseFormActivity {

    private TWXFormEmailEditText emailAddressView;
    private TWXFormEditText problemDescriptionView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // May be null when the extra is absent; sendProblemReport reads the same extra again
        // instead of keeping it in a field.
        String projectId = getIntent().getStringExtra("projectId");

        setBarTitle(R.string.report_a_problem_title);
        configureWithProjectId(projectId);

        // Create form items
        addHeader(R.string.report_a_problem_your_email);
        emailAddressView = new TWXFormEmailEditText(this, "");
        addView(emailAddressView);

        addHeader(R.string.report_a_problem_enter_problem_description);
        problemDescriptionView = new TWXFormEditText(this, "");
        problemDescriptionView.setSingleLine(false);
        problemDescriptionView.setLines(5);
        // Together with setSingleLine(false) and five visible lines, the multi-line flag lets the
        // description wrap and accept newlines.
        problemDescriptionView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        addView(problemDescriptionView);

        addSpacer();
        TWXFormButton sendButton = new TWXFormButton(this, R.string.report_a_problem_report_button_title);
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String emailAddress = emailAddressView.getText().toString();
                String problemDescription = problemDescriptionView.getText().toString();
                sendProblemReport(emailAddress, problemDescription);
            }
        });
        addView(sendButton);
        addSpacer();

        // Prefill email address if we have the last email
        String previousEmailAddress = TWXPreferences.lastReportAProblemEmail(context);
        if (!TextUtils.isEmpty(previousEmailAddress)) {
            emailAddressView.setText(previousEmailAddress);
        }

        // Restore form state
        if (savedInstanceState != null) {
            CharSequence savedEmailAddress = savedInstanceState.getCharSequence("emailAddress");
            emailAddressView.setText(savedEmailAddress);

            CharSequence savedProblemDescription = savedInstanceState.getCharSequence("problemDescription");
            problemDescriptionView.setText(savedProblemDescription);
        }

        // Reset form
        actionResetForm();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones onCreate reads, or the fields come back empty after
        // recreation.
        outState.putCharSequence("emailAddress", emailAddressView.getText());
        outState.putCharSequence("problemDescription", problemDescriptionView.getText());
    }


    private void actionResetForm() {
        // With no stored or restored email, the email field gets focus; once an address is
        // present, the cursor goes straight to the description.
        if (TextUtils.isEmpty(emailAddressView.getText())) {
            emailAddressView.focus();
        } else {
            problemDescriptionView.focus();
        }
    }


    private void sendProblemReport(final String emailAddress, String problemDescription) {
        // Checks run in a fixed order (empty email, invalid email, empty description), only the
        // first failure is shown and nothing is sent. The description is not trimmed, so
        // whitespace alone passes the emptiness check.
        if (TextUtils.isEmpty(emailAddress)) {
            TWXAlerter.showError(R.string.report_a_problem_error_email_address_empty, context);
        } else if (!TWXMailKit.isValidEmail(emailAddress)) {
            TWXAlerter.showError(R.string.report_a_problem_error_email_address_invalid, context);
        } else if (TextUtils.isEmpty(problemDescription)) {
            TWXAlerter.showError(R.string.report_a_problem_error_description_empty, context);
        } else {
            // The address is saved before the request is made, so it is prefilled next time even
            // if the send then fails.
            TWXLogger.info("Reporting a problem: " + emailAddress);

            // Save the last email address
            TWXPreferences.setLastReportAProblemEmail(emailAddress, context);

            // Send to the server
            TWXProgressHUD.showMessage(R.string.report_a_problem_sending_report, context);
            // Only a null error counts as success here; any non-null string, even an empty one, is
            // shown as an error.
            TWXReportAProblemAPITask.reportAProblem(emailAddress, problemDescription, getIntent().getStringExtra("projectId"), context, new TWXCallbackCompletion() {
                @Override
                public void complete(String error) {
                    // The progress overlay is dismissed first. A failed report shows its error and
                    // keeps the form; a sent one closes the screen after the thanks message.
                    TWXProgressHUD.dismiss();
                    if (error != null) {
                        TWXAlerter.showError(error, context);
                        return;
                    }
                    TWXAlerter.showMessage(R.string.report_a_problem_thanks, context, new TWXCallback() {
                        @Override
                        public void callback() {
                            finish();
                        }
                    });
                }
            });
        }
    }


}
