/*
 * Checks that the application sets up the in-app billing helper while any activity is started,
 * disposes of it once none is, and sets it up again when one returns.
 */
package com.allalin.twixlreader;

import android.app.Activity;

import com.allalin.twixlreader.shared.kits.TWXInAppPurchasesKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class TWXApplicationTest {

    @Test
    public void runsTheBackgroundTasksWhenNoActivityIsStartedAndTheForegroundTasksOnReturn() {
        // The billing helper is set up at start-up and in the foreground, and disposed of in the background.
        assertNotNull(TWXInAppPurchasesKit.inAppBillingHelper);
        // Two activities are started so that stopping the first still leaves one running; only
        // after the second stops is no activity started, and only then must the helper be null.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.pause().stop();
        assertNotNull(TWXInAppPurchasesKit.inAppBillingHelper);

        second.pause().stop();
        assertNull(TWXInAppPurchasesKit.inAppBillingHelper);

        second.start();
        assertNotNull(TWXInAppPurchasesKit.inAppBillingHelper);
    }
}
