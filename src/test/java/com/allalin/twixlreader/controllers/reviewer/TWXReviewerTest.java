/*
 * Runs the reviewer build of the app under TWXReviewerApplication against a TWXPlatformServer.
 * Before each test the server starts on the port of the configured API URL, and after each test it
 * stops. Tests fill the login form through logIn and read the resulting error through
 * dismissError. They find widgets by type with the recursive views search, so they depend on the
 * order of fields, buttons and text views in the layouts rather than on ids. A successful login
 * starts TWXProjectsActivity and fills TWXUserSession, and tapping a project row starts the
 * collection browser on the root collection.
 */
package com.allalin.twixlreader.controllers.reviewer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.model.TWXUserSession;
import com.allalin.twixlreader.views.base.TWXButton;
import com.allalin.twixlreader.views.login.TWXLoginTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import standin.TWXPlatformServer;
import standin.TWXReviewerApplication;

import static com.allalin.twixlreader.TWXTestKit.nextStarted;
import static com.allalin.twixlreader.TWXTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = TWXReviewerApplication.class)
public class TWXReviewerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TWXPlatformServer platform;

    @Before
    public void setUp() throws Exception {
        // The port is taken from the API URL that TWXReaderSettings reports for the app, so the
        // app's requests reach this server without any change to its configuration.
        platform = new TWXPlatformServer().start(Uri.parse(TWXReaderSettings.apiUrlString(app)).getPort());
    }

    @After
    public void tearDown() {
        platform.stop();
    }

    @Test
    public void theReviewerLogsInAndSeesTheProjects() throws Exception {
        // The package's launcher intent must point to the login screen.
        assertEquals(TWXLoginActivity.class.getName(), app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
        TWXLoginActivity login = logIn("reviewer", "review-pass");
        Intent projects = nextStarted();
        assertEquals(TWXProjectsActivity.class.getName(), projects.getComponent().getClassName());
        // After a successful login the login screen finishes itself.
        assertTrue(login.isFinishing());
        assertEquals("Riley Reviewer", TWXUserSession.fullName);
    }

    @Test
    public void aMissingOrWrongPasswordShowsTheErrorAndResetsTheForm() throws Exception {
        // An empty password gets the form's own prompt, while a wrong one gets the server's
        // Unauthorized message.
        logIn("reviewer", "");
        assertEquals("Please enter your user name and password.", dismissError());
        TWXLoginActivity login = logIn("reviewer", "wrong-pass");
        assertEquals("Unauthorized", dismissError());
        List<TWXLoginTextField> fields = views(login.getWindow().getDecorView(), TWXLoginTextField.class);
        // Field 1 is the password by logIn's order; after a failed attempt it is cleared.
        assertEquals("", fields.get(1).getText().toString());
        assertFalse(login.isFinishing());
        assertFalse(TWXUserSession.isLoggedIn());
        // Neither failed attempt started any activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tappingAProjectOpensItsRootCollection() throws Exception {
        logIn("reviewer", "review-pass");
        Activity projects = Robolectric.buildActivity(TWXProjectsActivity.class, nextStarted()).setup().get();
        final RecyclerView list = views(projects.getWindow().getDecorView(), RecyclerView.class).get(0);
        // Rows are bound asynchronously, so waitFor polls until the single sample project row
        // exists; its image arrives later still, hence the second wait.
        waitFor(() -> list.getChildCount() == 1);
        final View row = list.getChildAt(0);
        assertEquals("Sample Magazine", views(row, TextView.class).get(0).getText().toString());
        assertEquals("A small magazine to try the reader with.", views(row, TextView.class).get(1).getText().toString());
        waitFor(() -> views(row, ImageView.class).get(0).getDrawable() != null);

        // A down event and an up event 10 ms later at the row's centre make a tap that the list
        // treats as a click on that row.
        long time = SystemClock.uptimeMillis();
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        Intent collection = nextStarted();
        assertEquals("com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity", collection.getComponent().getClassName());
        assertEquals("root", collection.getStringExtra("collectionId"));
    }

    /** Starts the login screen, fills in the form and taps the login button. */
    private TWXLoginActivity logIn(String username, String password) {
        // setupActivity creates, starts and resumes the screen, so the form is laid out before its
        // fields are searched.
        TWXLoginActivity login = Robolectric.setupActivity(TWXLoginActivity.class);
        View form = login.getWindow().getDecorView();
        List<TWXLoginTextField> fields = views(form, TWXLoginTextField.class);
        // Field 0 is the user name and field 1 the password, in layout order.
        fields.get(0).setText(username);
        fields.get(1).setText(password);
        views(form, TWXButton.class).get(0).performClick();
        return login;
    }

    private String dismissError() throws Exception {
        // ProgressDialog extends AlertDialog, so it is excluded; otherwise the wait could end on
        // the progress dialog shown during the request.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Clicking the positive button and idling runs the dialog's handler before the caller
        // checks the form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    /**
     * Depth-first, pre-order search: the view itself comes first, then each child's subtree in
     * child order, so list indexes follow layout order. For a view that is not a ViewGroup, the
     * loop condition fails at once and only the view itself is tested.
     */
    private static <T extends View> List<T> views(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) view).getChildAt(i), type));
        }
        return found;
    }
}
