/*
 * Checks that preloading a collection follows the preload preference and the active network type.
 * For each case the test sets the network, sets the mode and preloads a collection. It then
 * compares the server's total number of download requests with the expected count.
 */
package com.allalin.twixlreader.shared.model;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.allalin.twixlreader.TWXTestPlatform;
import com.allalin.twixlreader.shared.TWXAppConstants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.allalin.twixlreader.TWXTestKit.loadSampleProject;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWXPreloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final TWXTestPlatform platform = new TWXTestPlatform(false);

    @Before
    public void loadProject() throws Exception {
        loadSampleProject();
    }

    @Test
    public void preloadingFollowsThePreference() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Mode, on Wi-Fi, collection, download requests the platform has had by then.
        String[][] cases = {{TWXAppConstants.kPreferencePreloadModeNone, "1", "issue-1", "0"}, {TWXAppConstants.kPreferencePreloadModeWiFi, "0", "issue-1", "0"},
                {TWXAppConstants.kPreferencePreloadModeWiFi, "1", "issue-1", "4"}, {TWXAppConstants.kPreferencePreloadModeAlways, "0", "issue-2", "5"}};
        // The counts add up over the cases in order: none and Wi-Fi-on-mobile add nothing, issue-1
        // on Wi-Fi brings the total to 4, and issue-2 with always brings it to 5, one more
        // request.
        for (String[] preload : cases) {
            int type = preload[1].equals("1") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            TWXPreferences.setArticlePreloadMode(preload[0], app);
            TWXContentRepository.preloadCollectionId(preload[2], app);
            final int expected = Integer.parseInt(preload[3]);
            // Waits up to 250 × 20 ms = 5 s for the count to reach the expected total; with 0
            // expected the loop ends at once.
            for (int i = 0; i < 250 && platform.server.received("download").size() < expected; i++) {
                Thread.sleep(20);
            }
            // The extra 200 ms lets surplus requests arrive, so the equality check catches too
            // many requests as well as too few.
            Thread.sleep(200);
            assertEquals(preload[0] + " " + type, expected, platform.server.received("download").size());
        }
    }
}
