/*
 * Tests how stored analytics records leave the device. Platform sessions stay in Realm while the
 * platform is unreachable and are sent and deleted once it answers. A Google view whose project is
 * unknown is still removed by dispatch. Records are tagged with the provider's name, which is how
 * both tests select them. The server starts only partway through the first test, on the fixed port
 * 8923, and the @After method stops it if it was started.
 */
package com.allalin.twixlreader.shared.analytics;

import android.content.Context;

import com.allalin.twixlreader.shared.analytics.providers.TWXGoogleAnalyticsProvider;
import com.allalin.twixlreader.shared.analytics.providers.TWXPlatformAnalyticsProvider;
import com.allalin.twixlreader.shared.model.TWXAnalyticsSession;
import com.allalin.twixlreader.shared.model.TWXAnalyticsView;
import com.allalin.twixlreader.shared.model.TWXContentRepository;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.realm.Realm;
import standin.TWXPlatformServer;

import static com.allalin.twixlreader.TWXTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TWXAnalyticsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A separate provider instance, used only to query the platform sessions that are stored.
     */
    private final TWXPlatformAnalyticsProvider platform = new TWXPlatformAnalyticsProvider(context);
    private TWXPlatformServer server;

    @After
    public void stopServer() {
        // The second test never starts a server, so server can be null here.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void sessionIsKeptWhilePlatformIsDownThenSentAndDeleted() throws Exception {
        // The start-up tasks run before any Realm access in both tests.
        TWXContentRepository.performStartupTasks(context);
        TWXAnalytics analytics = TWXAnalytics.sharedAnalytics(context);
        analytics.startSessionForProjectId("sample-project");
        analytics.stopSession();

        // Platform down: the claimed session is released for the next dispatch.
        analytics.dispatchAsync();
        // sessionsForSessionId(null) counts sessions not claimed by a dispatch: zero just after
        // the call, then one once the failed send has ended.
        assertEquals(0, platform.sessionsForSessionId(null).size());
        waitFor(() -> platform.sessionsForSessionId(null).size() == 1);

        server = new TWXPlatformServer().start(8923);
        analytics.dispatchAsync();
        // The wait ends when no session for the platform provider remains stored, which follows a
        // successful send.
        waitFor(() -> Realm.getDefaultInstance().where(TWXAnalyticsSession.class)
                .equalTo("provider", platform.getName()).findAll().size() == 0);

        List<JSONObject> received = server.received("analytics");
        assertEquals(1, received.size());
        JSONObject data = received.get(0).getJSONObject("analyticsData");
        // Only a session was recorded, so the views array is empty.
        assertEquals(0, data.getJSONArray("views").length());
        JSONObject session = data.getJSONArray("sessions").getJSONObject(0);
        assertEquals("sample-project", session.getString("projectId"));
        // The start time cannot exceed the end time, since stopSession ran after
        // startSessionForProjectId.
        assertTrue(session.getLong("startTime") <= session.getLong("endTime"));
    }

    @Test
    public void aViewOfAnUnknownProjectDoesNotStopTheGoogleDispatch() throws Exception {
        TWXContentRepository.performStartupTasks(context);
        TWXGoogleAnalyticsProvider google = new TWXGoogleAnalyticsProvider(context);
        Realm realm = Realm.getDefaultInstance();
        // The view is written directly in a transaction, for a project id that no stored project
        // has.
        realm.beginTransaction();
        TWXAnalyticsView view = realm.createObject(TWXAnalyticsView.class);
        view.setId("view-of-a-removed-project");
        view.setProjectId("removed-project");
        view.setProvider(google.getName());
        realm.commitTransaction();

        // dispatch runs on the calling thread, so the store can be checked right after it returns.
        google.dispatch(context);
        assertEquals(0, realm.where(TWXAnalyticsView.class).equalTo("provider", google.getName()).findAll().size());
    }
}
