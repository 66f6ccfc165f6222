/*
 * Runs the launch screen against a platform server on a fixed port. With the server it loads the
 * project with one application request and opens the root collection as browse, and once the
 * project is stored it opens it again without the server. When the project cannot be loaded it
 * shows an error view whose retry button loads it once the server is up.
 */
package com.allalin.twixlreader.controllers.reader;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.views.base.TWXButton;
import com.allalin.twixlreader.views.error.TWXErrorWithButtonView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TWXPlatformServer;

import static com.allalin.twixlreader.TWXTestKit.find;
import static com.allalin.twixlreader.TWXTestKit.nextStarted;
import static com.allalin.twixlreader.TWXTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWXProjectActivityTest {

    private TWXPlatformServer platform;

    /**
     * Each test starts its own server, so cleanup stops it only if one was started.
     */
    @After
    public void stopPlatform() {
        if (platform != null) {
            platform.stop();
        }
    }

    @Test
    public void loadsTheProjectFromThePlatformThenOpensTheStoredOneWithoutIt() throws Exception {
        platform = new TWXPlatformServer().start(8923);
        Robolectric.buildActivity(TWXProjectActivity.class).setup();
        assertOpensRootCollection();
        // A single application request shows the project came from the server. After the server
        // stops, the second start must reach the root collection from what the first stored.
        assertEquals(1, platform.received("application").size());
        platform.stop();

        Robolectric.buildActivity(TWXProjectActivity.class).setup();
        assertOpensRootCollection();
    }

    @Test
    public void showsTheErrorViewWithoutThePlatformAndRetryLoads() throws Exception {
        TWXProjectActivity activity = Robolectric.buildActivity(TWXProjectActivity.class).setup().get();
        final TWXErrorWithButtonView errorView = find(activity.getWindow().getDecorView(), TWXErrorWithButtonView.class);
        // The failure arrives asynchronously, hence the wait; until then no screen has been
        // started.
        waitFor(() -> errorView.getVisibility() == View.VISIBLE);
        assertTrue(((TextView) errorView.findViewById(R.id.my_description)).getText().length() > 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        platform = new TWXPlatformServer().start(8923);
        TWXButton retry = find(errorView, TWXButton.class);
        assertEquals(activity.getString(R.string.error_view_retry), retry.getText().toString());
        // After the server starts, the retry click must load the project, open the root collection
        // and hide the error view.
        retry.performClick();
        assertOpensRootCollection();
        assertEquals(View.INVISIBLE, errorView.getVisibility());
    }

    private static void assertOpensRootCollection() throws Exception {
        Intent next = nextStarted();
        // The sample project's root collection opens as "browse".
        assertEquals("com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity", next.getComponent().getClassName());
        assertEquals("root", next.getStringExtra("collectionId"));
    }
}
