package com.allalin.twixlreader.controllers.reader;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.views.error.TWXErrorWithButtonView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TWXPlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWXProjectActivityTest {

    private TWXPlatformServer platform;

    @After
    public void stopPlatform() {
        if (platform != null) {
            platform.stop();
        }
    }

    @Test
    public void loadsTheProjectFromThePlatformAndOpensItsRootCollection() throws Exception {
        platform = new TWXPlatformServer().start(8923);
        Robolectric.buildActivity(TWXProjectActivity.class).setup();

        assertOpensRootCollection();
        assertEquals(1, platform.received("application").size());
    }

    @Test
    public void opensTheStoredRootCollectionWithoutThePlatform() throws Exception {
        platform = new TWXPlatformServer().start(8923);
        Robolectric.buildActivity(TWXProjectActivity.class).setup();
        assertOpensRootCollection();
        platform.stop();

        Robolectric.buildActivity(TWXProjectActivity.class).setup();
        assertOpensRootCollection();
    }

    @Test
    public void showsTheErrorViewWithoutThePlatformAndRetryLoads() throws Exception {
        TWXProjectActivity activity = Robolectric.buildActivity(TWXProjectActivity.class).setup().get();
        TWXErrorWithButtonView errorView = find(activity.getWindow().getDecorView(), TWXErrorWithButtonView.class, null);
        for (long end = System.currentTimeMillis() + 20000; errorView.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
            idle();
        }
        assertEquals(View.VISIBLE, errorView.getVisibility());
        assertTrue(((TextView) errorView.findViewById(R.id.my_description)).getText().length() > 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        platform = new TWXPlatformServer().start(8923);
        find(errorView, TextView.class, activity.getString(R.string.error_view_retry)).performClick();
        assertOpensRootCollection();
        assertEquals(View.INVISIBLE, errorView.getVisibility());
    }

    private static void assertOpensRootCollection() throws InterruptedException {
        Intent next = null;
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; ) {
            idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        // The sample project's root collection opens as "browse".
        assertEquals("com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity", next.getComponent().getClassName());
        assertEquals("root", next.getStringExtra("collectionId"));
    }

    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
