package com.allalin.twixlreader.shared.model;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import standin.TWXPlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TWXPreloadTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TWXPlatformServer server;
    private String apiUrl;

    @Before
    public void loadTheSampleProject() throws Exception {
        server = new TWXPlatformServer().start(0);
        apiUrl = TWXReaderSettings.getSettings(app).getString("twxApiUrl");
        TWXReaderSettings.getSettings(app).put("twxApiUrl", server.getApiUrl());
        final boolean[] done = {false};
        TWXApplicationAPITask.reloadProject("sample-project", app, error -> done[0] = error == null);
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done[0]);
    }

    @After
    public void stopPlatform() throws Exception {
        server.stop();
        // The settings are cached for the whole run.
        TWXReaderSettings.getSettings(app).put("twxApiUrl", apiUrl);
    }

    @Test
    public void preloadingFollowsThePreference() throws Exception {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Mode, on Wi-Fi, collection, download requests the platform has had by then.
        String[][] cases = {{TWXAppConstants.kPreferencePreloadModeNone, "1", "issue-1", "0"}, {TWXAppConstants.kPreferencePreloadModeWiFi, "0", "issue-1", "0"},
                {TWXAppConstants.kPreferencePreloadModeWiFi, "1", "issue-1", "4"}, {TWXAppConstants.kPreferencePreloadModeAlways, "0", "issue-2", "5"}};
        for (String[] preload : cases) {
            int type = preload[1].equals("1") ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE;
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
            TWXPreferences.setArticlePreloadMode(preload[0], app);
            TWXContentRepository.preloadCollectionId(preload[2], app);
            final int expected = Integer.parseInt(preload[3]);
            for (int i = 0; i < 250 && server.received("download").size() < expected; i++) {
                Thread.sleep(20);
            }
            Thread.sleep(200);
            assertEquals(preload[0] + " " + type, expected, server.received("download").size());
        }
    }
}
