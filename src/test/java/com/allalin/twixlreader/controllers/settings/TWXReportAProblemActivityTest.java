/*
 * Tests the report-a-problem form against the platform provided by the TWXTestPlatform rule. Three
 * bad inputs, an empty address, an address without an @ and an empty description, each raise their
 * alert, and no request reaches the server. A valid report posts the e-mail and report_text,
 * thanks the reader, closes the screen and remembers the address. A send to a stopped server shows
 * an error and keeps the screen open. rows and alert are package-visible statics that
 * TWXSettingsActivityTest reuses.
 */
package com.allalin.twixlreader.controllers.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.allalin.twixlreader.TWXTestPlatform;
import com.allalin.twixlreader.views.form.TWXFormButton;
import com.allalin.twixlreader.views.form.TWXFormEditText;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static com.allalin.twixlreader.TWXTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWXReportAProblemActivityTest {

    @Rule
    public final TWXTestPlatform platform = new TWXTestPlatform(false);

    /** The rows of the form of a type, in order. */
    @SuppressWarnings("unchecked")
    static <T extends View> List<T> rows(android.app.Activity activity, Class<T> type) {
        // The form sits two levels under the content view, as the first child of the content
        // view's first child. Only its direct children are scanned, so widgets nested inside a row
        // are not found.
        ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        form = (ViewGroup) form.getChildAt(0);
        List<T> found = new ArrayList<>();
        for (int i = 0; i < form.getChildCount(); i++) {
            if (type.isInstance(form.getChildAt(i))) {
                // The unchecked cast cannot fail, since isInstance was just checked.
                found.add((T) form.getChildAt(i));
            }
        }
        return found;
    }

    /** The alert shown last (not the progress one), once it is up. */
    static AlertDialog alert(String message) throws Exception {
        // The progress dialog shown while sending is also an AlertDialog, and an alert just
        // dismissed stays the latest one until another appears, so the wait needs all three
        // conditions.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Checking the message at once makes a wrong alert fail here rather than later.
        assertEquals(message, shadowOf(alert).getMessage().toString());
        return alert;
    }

    private static TWXReportAProblemActivity report(String email, String description) {
        // Each call builds a new activity, fills e-mail and description as text rows 0 and 1, and
        // taps the first form button.
        TWXReportAProblemActivity report = Robolectric.buildActivity(TWXReportAProblemActivity.class,
                new Intent().putExtra("projectId", "sample-project")).setup().get();
        List<TWXFormEditText> fields = rows(report, TWXFormEditText.class);
        fields.get(0).setText(email);
        fields.get(1).setText(description);
        rows(report, TWXFormButton.class).get(0).performClick();
        return report;
    }

    @Test
    public void reportAProblemRefusesAnEmptyOrInvalidAddressAndAnEmptyDescription() throws Exception {
        // Comparing the count before and after makes the check independent of reports the server
        // received earlier.
        int received = platform.server.received("report-a-problem").size();
        report("", "The cover is missing");
        alert("Please enter your e-mail address.").dismiss();
        // This address passes the emptiness check but has no @, so the second alert is expected.
        report("reader.example.com", "The cover is missing");
        alert("Please enter a valid e-mail address.").dismiss();
        report("reader@example.com", "");
        alert("Please describe the problem.").dismiss();
        assertEquals(received, platform.server.received("report-a-problem").size());
    }

    @Test
    public void reportAProblemSendsTheReportToThePlatform() throws Exception {
        int count = platform.server.received("report-a-problem").size();
        TWXReportAProblemActivity report = report("reader@example.com", "The cover is missing");
        // Because count was the size before sending, get(count) below is exactly the new report.
        waitFor(() -> platform.server.received("report-a-problem").size() == count + 1);
        JSONObject received = platform.server.received("report-a-problem").get(count);
        assertEquals("reader@example.com", received.getString("email"));
        assertEquals("The cover is missing", received.getString("report_text"));
        alert("Thank you for your report.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the click handler, which finishes the activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(report.isFinishing());

        // The address is offered again next time.
        TWXReportAProblemActivity next = Robolectric.buildActivity(TWXReportAProblemActivity.class).setup().get();
        assertEquals("reader@example.com", rows(next, TWXFormEditText.class).get(0).getText().toString());

        // A report that does not reach the platform shows the error, not the thanks, and keeps the form.
        platform.server.stop();
        TWXReportAProblemActivity failed = report("reader@example.com", "The cover is missing");
        waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Here the dialog's title is checked, not its message.
        assertEquals("Something went wrong", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(failed.isFinishing());
    }
}
