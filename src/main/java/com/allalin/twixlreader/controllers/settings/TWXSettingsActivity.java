/*
 * Builds a settings form whose sections depend on the app type (plain or reviewer), the login
 * state, the project looked up from the intent's projectId, whether a push token is stored and
 * whether debug mode is on. Each toggle and the preload radio group write their preference as soon
 * as the user changes them, so the screen has no save step. Buttons open login or the report
 * screen, register the device as a test device, or run cache cleanup and demo-mode reset. Each
 * long action shows a progress overlay that its completion callback dismisses. The form ends with
 * version text that is built differently for each app type.
 */
package com.allalin.twixlreader.controllers.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseFormActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXRegisterTestDeviceAPITask;
import com.allalin.twixlreader.shared.kits.TWXCacheKit;
import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.kits.TWXDebugKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.model.TWXUserSession;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.form.TWXFormButton;
import com.allalin.twixlreader.views.form.TWXFormLabel;
import com.allalin.twixlreader.views.form.TWXFormRadioButtonOption;
import com.allalin.twixlreader.views.form.TWXFormRadioGroup;
import com.allalin.twixlreader.views.form.TWXFormToggleButton;

import io.realm.Realm;

import java.util.ArrayList;

/**
 * Application settings.
 *
 *
 */
public final class TWXSettingsActivity extends TWXBaseFormActivity {

    /**
     * Null when the intent carries no projectId or the repository finds no project. It gates the
     * preloading options and the test device button, and is handed to the report screen.
     */
    private TWXProject project;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so the test device click handler can capture it; that handler sends this id, not
        // the looked-up project.
        final String projectId = getIntent().getStringExtra("projectId");

        // Look up the project and detect the app type
        project = null;
        if (!TextUtils.isEmpty(projectId)) {
            project = TWXContentRepository.projectById(projectId);
        }
        TWXReaderSettings.TWXAppType appType = TWXReaderSettings.appType(this);

        // Configure layout
        setBarTitle(R.string.settings_title);
        configureWithProjectId(projectId);

        // Create form items

        // Show the account settings if the project is a reviewer app
        if (appType == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer && TWXUserSession.isLoggedIn()) {
            addHeader(R.string.settings_user_account_title);

            // Log out button
            TWXFormButton userLogoutButton = new TWXFormButton(context, translate(R.string.settings_logout_button_title) + " " + TWXUserSession.fullName);
            userLogoutButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TWXNavigator.navigateToLogin(context);
                }
            });
            addView(userLogoutButton);

            // Show the description
            addDescriptionLabel(translate(R.string.settings_logged_in_as) + " " + TWXUserSession.user.getUsername());
        }


        addSpacer();


        // In a plain app, the analytics toggle always appears, but the preloading choices appear
        // only when a project was found and it allows article preloading.
        if (appType == TWXReaderSettings.TWXAppType.TWXAppTypePlain) {

            // Article preloading settings
            if (project != null && project.getAllowArticlePreloading()) {

                // Create the Article Preloading label
                TWXFormLabel preloadLabel = new TWXFormLabel(context, R.string.settings_article_preloading_title);
                addView(preloadLabel);

                // Create the radio button options
                ArrayList<TWXFormRadioButtonOption> preloadOptionsValues = new ArrayList<TWXFormRadioButtonOption>();
                // Each option's value is a preference constant, so the selected value can be
                // stored as is and matched on the next load.
                preloadOptionsValues.add(new TWXFormRadioButtonOption(TWXAppConstants.kPreferencePreloadModeNone, translate(R.string.settings_article_preloading_none)));
                preloadOptionsValues.add(new TWXFormRadioButtonOption(TWXAppConstants.kPreferencePreloadModeWiFi, translate(R.string.settings_article_preloading_wifi_only)));
                preloadOptionsValues.add(new TWXFormRadioButtonOption(TWXAppConstants.kPreferencePreloadModeAlways, translate(R.string.settings_article_preloading_always)));
                final TWXFormRadioGroup preloadOptions = new TWXFormRadioGroup(context, preloadOptionsValues);
                // The stored mode is selected before the change listener is attached below, so
                // showing the current value does not write it back.
                preloadOptions.setSelectedValue(TWXPreferences.articlePreloadMode(context));
                addView(preloadOptions);

                // Store pre-loading preference value
                preloadOptions.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Reads the value of the checked option from the group, not the raw view
                        // id passed in.
                        String selection = ((TWXFormRadioGroup) group).getSelectedValue();
                        TWXPreferences.setArticlePreloadMode(selection, context);
                    }
                });


                // Show the Article Preloading description if enabled
                addDescriptionLabel(R.string.settings_article_preloading_hint);
                addSpacer();
            }

            // Allow tracking of metrics and analytics data
            final TWXFormToggleButton allowAnalytics = new TWXFormToggleButton(this, R.string.settings_send_analytics_data_button_title);
            // Stores the toggle's checked state on each click; its starting state comes from
            // preferences just below.
            allowAnalytics.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TWXPreferences.setSendAnalyticsData(allowAnalytics.isChecked(), context);
                }
            });
            allowAnalytics.setChecked(TWXPreferences.sendAnalyticsData(context));
            addView(allowAnalytics);

            addDescriptionLabel(R.string.settings_send_analytics_data_hint);
        }


        if (appType == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer) {

            // Show status overlays
            final TWXFormToggleButton showOverlays = new TWXFormToggleButton(this, R.string.settings_show_status_overlays_button_title);
            // Same pattern as the analytics toggle: each click stores the checked state, which
            // starts from the saved preference.
            showOverlays.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TWXPreferences.setShowStatusOverlays(showOverlays.isChecked(), context);
                }
            });
            showOverlays.setChecked(TWXPreferences.showStatusOverlays(context));
            addView(showOverlays);

            // Show the description
            addDescriptionLabel(R.string.settings_show_status_overlays_hint);
        }


        addHeader(R.string.settings_actions_title);

        // Report a problem button
        TWXFormButton reportAProblemButton = new TWXFormButton(context, R.string.report_a_problem_title);
        // Passes the field as is, so the report screen gets null when no project was found.
        reportAProblemButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                TWXNavigator.navigateToReportAProblemForProject(project, context);
            }
        });
        addView(reportAProblemButton);


        // Register test device
        if (project != null && !TextUtils.isEmpty(TWXPreferences.pushNotificationToken(context))) {
            // Shown only when a project exists and a push notification token has been stored.
            TWXFormButton registerTestDeviceButton = new TWXFormButton(context, R.string.settings_register_test_device_button_title);
            registerTestDeviceButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TWXProgressHUD.showMessage(R.string.settings_register_test_device_progress, context);

                    // The device id and the intent's projectId go to the server; the overlay is
                    // dismissed before either outcome is shown.
                    String deviceId = TWXDeviceKit.getUUID(context);
                    TWXRegisterTestDeviceAPITask.registerTestDeviceForProject(projectId, deviceId, context, new TWXCallbackCompletion() {
                        public void complete(String error) {
                            TWXProgressHUD.dismiss();
                            // Unlike the report screen, an empty error string also counts as
                            // success.
                            if (TextUtils.isEmpty(error)) {
                                TWXAlerter.showMessage(R.string.settings_register_test_device_success, context);
                            } else {
                                TWXAlerter.showError(error, context);
                            }
                        }
                    });
                }
            });
            addSpacer();
            addView(registerTestDeviceButton);
        }


        // Debug menu
        if (TWXDebugKit.isDebugMode()) {
            // The debug section uses fixed English strings instead of string resources.
            addHeader("Debug Actions");

            // Cleanup cache button
            TWXFormButton cleanupCacheButton = new TWXFormButton(context, "Cleanup Cache");
            cleanupCacheButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    TWXProgressHUD.showMessage("Cleaning up\u2026", context);
                    // The overlay stays up until the cleanup callback dismisses it.
                    TWXCacheKit.cleanupCache(context, new TWXCallback() {
                        @Override
                        public void callback() {
                            TWXProgressHUD.dismiss();
                        }
                    });
                }
            });
            addView(cleanupCacheButton);

            // Demo mode
            if (TWXReaderSettings.appType(context) == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer) {
                TWXFormButton runInDemoModeButton = new TWXFormButton(context, "Run in Demo Mode");
                runInDemoModeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        TWXProgressHUD.showMessage("Enabling demo mode\u2026", context);
                        // After the full cleanup finishes, preloading is turned off, every stored
                        // project loses its entitlement token, the repository is refreshed, and
                        // only then is the overlay dismissed and login opened.
                        TWXCacheKit.fullCleanup(context, new TWXCallback() {
                            @Override
                            public void callback() {

                                // Turn off pre-loading
                                TWXPreferences.setArticlePreloadMode(TWXAppConstants.kPreferencePreloadModeNone, context);

                                // Logout the users
                                Realm realm = Realm.getDefaultInstance();
                                // The loop variable shadows the project field; only the field is
                                // used by the other handlers.
                                for (TWXProject project : realm.where(TWXProject.class).findAll()) {
                                    project.clearEntitlementToken();
                                }
                                // Closes the instance obtained above once every project has been
                                // visited.
                                realm.close();

                                // Repopulate the content repository
                                TWXContentRepository.forceFullRefresh();

                                // Dismiss and show the login screen
                                TWXProgressHUD.dismiss();
                                TWXNavigator.navigateToLogin(context);
                            }
                        });
                    }
                });
                addSpacer();
                addView(runInDemoModeButton);
            }
        }

        // Add version information
        addHeader(R.string.settings_version_info_title);
        // Assigned in either branch below; an app type that is neither plain nor reviewer gets the
        // header with no version label.
        TWXFormLabel versionInfoLabel;


        if (appType == TWXReaderSettings.TWXAppType.TWXAppTypePlain) {
            String appVersion = TWXReaderSettings.fullAppName(context);
            versionInfoLabel = new TWXFormLabel(context, appVersion);
            addView(versionInfoLabel);
        }

        if (appType == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer) {
            String appName = TWXReaderSettings.appName(context);
            String twixlVersion = TWXReaderSettings.twixlVersion(context);
            String twixlBuildNumber = TWXReaderSettings.twixlBuild(context);
            // For example, app name "Reader", version "5.1" and build "42" give "Reader 5.1 build
            // 42".
            String appVersion = appName + " " + twixlVersion + " build " + twixlBuildNumber;
            versionInfoLabel = new TWXFormLabel(context, appVersion);
            addView(versionInfoLabel);

            int year = TWXDateKit.getCurrentYear();
            addDescriptionLabel("Copyright 2010-" + year + ", Example Corp. All Rights Reserved.");
        }

        addSpacer();
    }




}
