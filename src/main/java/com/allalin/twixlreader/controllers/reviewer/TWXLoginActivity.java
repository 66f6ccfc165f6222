/*
 * Shows the login form and moves the user on once a login attempt ends. TWXLoginView reports back
 * through TWXCallbackLogin: success opens the project list and closes this screen, while failure
 * logs the error and shows an alert whose dismissal resets the form. The form is also reset on
 * creation and on every resume.
 */
package com.allalin.twixlreader.controllers.reviewer;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackLogin;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.model.TWXUser;
import com.allalin.twixlreader.views.login.TWXLoginView;

import needle.Needle;

public final class TWXLoginActivity extends TWXBaseActivity {

    RelativeLayout rl;
    Activity context;
    TWXLoginView loginView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        boolean isTablet = TWXDeviceKit.isTablet(this);
        // Phones are held in portrait; tablets keep their normal rotation.
        if (!isTablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.WHITE);

        setBarTitle(TWXReaderSettings.fullAppName(this));
        configureWithProject(null);

        loginView = new TWXLoginView(this, new TWXCallbackLogin() {
            @Override public void didSucceedWithUser(TWXUser user) {
                TWXNavigator.navigateToProjects(context);
                // Finishing this activity keeps the login screen from staying behind the project
                // list.
                finish();
            }

            @Override public void failedWithError(final String error) {
                TWXLogger.error(error);
                // Posting to the main thread lets the alert be shown whichever thread reports the
                // failure.
                Needle.onMainThread().execute(new Runnable() {
                    @Override public void run() {
                        TWXAlerter.showError(error, context, new TWXCallback() {
                            @Override public void callback() {
                                loginView.actionResetForm();
                            }
                        });
                    }
                });
            }
        });

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.addView(loginView, lParams);

        setContentView(rl, lParams);
        loginView.actionResetForm();
    }

    @Override protected void onResume() {
        super.onResume();
        // Resetting on each resume gives a fresh form whenever the screen returns to the
        // foreground.
        loginView.actionResetForm();
    }

    /**
     * Not calling super makes the back button do nothing here.
     */
    @Override public void onBackPressed() {
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        installSettingsButton(menu, null);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // No project or collection applies on this screen, so both extra arguments are null.
        return TWXActivityKit.onOptionsItemSelected(this, item, null, null);
    }

}
