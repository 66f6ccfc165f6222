/*
 * Keeps a stored launch count and done flag in the default SharedPreferences, plus an in-memory
 * flag that only a loaded project can set. configureWithProject feeds these: a null project adds
 * one to the count, and a real project copies its rating setting into the flag. Either kind of
 * call also registers, once per Application, a lifecycle listener that runs shouldPrompt on every
 * activity resume. The flag starts false in each process, so nothing is shown until a project has
 * arrived. A later project that still wants prompts sets the flag again.
 */
package com.allalin.twixlreader.shared.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

/**
 * Asks the reader to rate the app in the store once the project wants that and the app has been
 * launched kLaunchesUntilPrompt times. The question appears on the next activity that resumes,
 * at most once per launch; "later" starts the count again, "rate" and "no" end the questions.
 */
public final class TWXAppRater {

    /**
     * shouldPrompt compares with >=, so the check first passes on the fifth counted launch and
     * keeps passing until a button writes to preferences. For example, counts 1 to 4 give false
     * and 5, 6 or more give true.
     */
    static final int kLaunchesUntilPrompt = 5;

    /**
     * Both keys live in the default SharedPreferences, so the count and the done flag persist
     * across launches, unlike promptForAppStoreRating.
     */
    private static final String kPreferenceLaunchCount = "kPreferenceAppRaterLaunchCount";
    private static final String kPreferenceDone = "kPreferenceAppRaterDone";

    /**
     * volatile because configureWithProject writes it on the worker thread, while the resume
     * callback reads and clears it on the main thread.
     */
    private static volatile boolean promptForAppStoreRating;
    /**
     * The Application that already carries the listener. Comparing against it stops a second
     * registration, which would run the check twice per resume.
     */
    private static Application trackedApplication;

    private TWXAppRater() {
    }

    /**
     * Called with null at startup (counts a launch) and with the project after each reload, on the
     * API worker thread: only the flag is read there, the UI is left to the main thread.
     */
    public static void configureWithProject(TWXProject project, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (project == null) {
            // Read-modify-write of the count. apply updates the in-memory preferences at once and
            // saves to disk later, so a check made right afterwards sees the new value.
            preferences.edit().putInt(kPreferenceLaunchCount, preferences.getInt(kPreferenceLaunchCount, 0) + 1).apply();
        } else {
            // Overwritten on every reload, so a project that turns prompting off also cancels a
            // prompt that has not been shown yet.
            promptForAppStoreRating = project.isPromptForAppStoreRating();
        }
        // Runs for both kinds of call, so whichever arrives first does the registration.
        trackActivities(context);
    }

    /**
     * All three conditions must hold. For example, flag true, done false and count 4 gives false;
     * with count 5 it gives true.
     */
    static boolean shouldPrompt(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return promptForAppStoreRating && !preferences.getBoolean(kPreferenceDone, false)
                && preferences.getInt(kPreferenceLaunchCount, 0) >= kLaunchesUntilPrompt;
    }

    /**
     * synchronized so two threads calling at once cannot both pass the check below and register
     * twice.
     */
    private static synchronized void trackActivities(Context context) {
        Context applicationContext = context.getApplicationContext();
        // When getApplicationContext is not an Application instance, no listener is registered and
        // no prompt can ever appear.
        if (applicationContext == trackedApplication || !(applicationContext instanceof Application)) {
            return;
        }
        trackedApplication = (Application) applicationContext;
        trackedApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                // Runs on the main thread for every activity that resumes, reading preferences
                // each time.
                if (shouldPrompt(activity)) {
                    // Cleared before the dialog opens, so a resume of another activity, or of this
                    // one after the dialog closes, does not open a second dialog.
                    promptForAppStoreRating = false;
                    showPrompt(activity);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static void showPrompt(final Activity activity) {
        // final so that the button listeners below can capture it.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The dialog can be cancelled with back or an outside tap. Cancelling writes nothing, so
        // the count stays at or above the threshold and a later set flag prompts again.
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.app_rater_title, TWXReaderSettings.appName(activity)))
                .setMessage(R.string.app_rater_message)
                .setPositiveButton(R.string.app_rater_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Written before leaving for the store, so the question stays ended even
                        // when no store can be opened.
                        preferences.edit().putBoolean(kPreferenceDone, true).apply();
                        openStorePage(activity);
                    }
                })
                .setNeutralButton(R.string.app_rater_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Back to 0, so five more counted launches are needed before the next
                        // prompt.
                        preferences.edit().putInt(kPreferenceLaunchCount, 0).apply();
                    }
                })
                .setNegativeButton(R.string.app_rater_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean(kPreferenceDone, true).apply();
                    }
                })
                .show();
    }

    private static void openStorePage(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme opens an installed store app. It throws ActivityNotFoundException
            // when no app handles it.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            try {
                // Fallback to the store's web page in a browser.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            } catch (ActivityNotFoundException exception) {
                // Only logged; the done flag was already saved.
                TWXLogger.error("No store to rate the app in", exception);
            }
        }
    }

}
