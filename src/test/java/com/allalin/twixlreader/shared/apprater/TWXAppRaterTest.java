/*
 * Tests when TWXAppRater asks for a store rating. The tests count each configureWithProject call
 * with a null project as one launch. Once enough launches have been counted and a project that
 * asks for a rating is configured, the prompt appears when the next activity resumes. After the
 * reader answers no, the prompt never appears again. Each check compares the latest alert dialog
 * by reference, so no new dialog means the same object as before.
 */
package com.allalin.twixlreader.shared.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.allalin.twixlreader.shared.model.TWXProject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class TWXAppRaterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void asksOnTheNextActivityAfterEnoughLaunchesAndNeverAgainAfterNo() {
        // Enough launches for the prompt, before a project that asks for a rating is configured.
        launch(TWXAppRater.kLaunchesUntilPrompt);
        TWXAppRater.configureWithProject(project(true), context);
        AlertDialog dialog = dialogAfterAnActivityResumes();
        assertNotNull(dialog);

        // Answering no, then one more launch and a project that asks, leaves the same dialog as
        // latest, so no new prompt is shown.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        launch(1);
        TWXAppRater.configureWithProject(project(true), context);
        assertSame(dialog, dialogAfterAnActivityResumes());
    }

    @Test
    public void staysQuietBeforeEnoughLaunchesOrWhenTheProjectDoesNotAsk() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // The application's own start-up counted one launch already.
        launch(TWXAppRater.kLaunchesUntilPrompt - 2);
        TWXAppRater.configureWithProject(project(true), context);
        // The same dialog as before the test means no prompt was shown.
        assertSame(before, dialogAfterAnActivityResumes());

        launch(1);
        // One more launch would be enough here, but a project with promptForAppStoreRating false
        // still shows nothing.
        TWXAppRater.configureWithProject(project(false), context);
        assertSame(before, dialogAfterAnActivityResumes());
    }

    private void launch(int times) {
        for (int i = 0; i < times; i++) {
            TWXAppRater.configureWithProject(null, context);
        }
    }

    private static TWXProject project(boolean promptForAppStoreRating) {
        TWXProject project = new TWXProject();
        project.setPromptForAppStoreRating(promptForAppStoreRating);
        return project;
    }

    private static AlertDialog dialogAfterAnActivityResumes() {
        // Setup takes a plain Activity through resume, where any prompt appears; the latest alert
        // is returned even if it dates from earlier.
        Robolectric.buildActivity(Activity.class).setup();
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
