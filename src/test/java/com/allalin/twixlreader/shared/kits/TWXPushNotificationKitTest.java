/*
 * Checks that push registration stores a token in preferences and that the platform server holds
 * the same token under this device's UUID. The server runs on a fixed port and is stopped in
 * finally, so the port is freed even when an assertion fails.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;

import com.allalin.twixlreader.shared.model.TWXPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import standin.TWXPlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TWXPushNotificationKitTest {

    @Test
    public void registersThePushTokenWithThePlatformAndKeepsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TWXPlatformServer server = new TWXPlatformServer().start(8923);
        try {
            TWXPushNotificationKit.performStartupTasks(context);
            // Up to 500 rounds of idling the main looper plus 10 ms sleeps, about 5 s, give the
            // registration time to finish.
            for (int i = 0; i < 500 && TWXPreferences.pushNotificationToken(context) == null; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(10);
            }
            String token = TWXPreferences.pushNotificationToken(context);
            assertNotNull(token);
            assertEquals(token, server.pushToken(TWXDeviceKit.getUUID(context)));
        } finally {
            server.stop();
        }
    }
}
