/*
 * dispatch claims the pending records under a dispatch session id from the base class, turns them
 * into JSON and sends them through TWXAnalyticsAPITask. The result decides between
 * cleanupDispatchSession and revertDispatchSession for that same id. Every path after the claim
 * ends in one of those two calls, except the early return when nothing is pending.
 */
package com.allalin.twixlreader.shared.analytics.providers;

import android.content.Context;

import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXAnalyticsAPITask;
import com.allalin.twixlreader.shared.model.TWXAnalyticsSession;
import com.allalin.twixlreader.shared.model.TWXAnalyticsView;

import io.realm.RealmResults;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Sends the pending sessions and views to the platform as
 * {"sessions": [{id, projectId, startTime, endTime}], "views": [{id, viewType, viewMode, createdOn, projectId,
 * collectionId, contentItemId, analyticsName, orientation}]}, times in Unix seconds. Sent records are deleted;
 * after a failure they are released for the next dispatch.
 */
public final class TWXPlatformAnalyticsProvider extends TWXAnalyticsProvider {

    public TWXPlatformAnalyticsProvider(Context context) {
        super(context);
    }

    @Override
    public void dispatch(final Context context) {
        // The id ties these records to this dispatch; the queries below only read records under
        // it.
        final String sessionId = this.startDispatchSession(context);
        RealmResults<TWXAnalyticsSession> sessions = this.sessionsForSessionId(sessionId);
        RealmResults<TWXAnalyticsView> views = this.viewsForSessionId(sessionId);

        if (sessions.size() == 0 && views.size() == 0) {
            // With nothing claimed, no request is sent and the session id is neither cleaned up
            // nor reverted.
            return;
        }

        TWXLogger.info("[TwixlAnalytics] Dispatching Analytics: " + sessions.size() + " sessions, " + views.size() + " views");

        JSONObject data = new JSONObject();
        try {
            JSONArray sessionList = new JSONArray();
            for (TWXAnalyticsSession session : sessions) {
                sessionList.put(new JSONObject()
                        .put("id", session.getId())
                        .put("projectId", session.getProjectId())
                        .put("startTime", unixTime(session.getStartTime()))
                        .put("endTime", unixTime(session.getEndTime())));
            }
            JSONArray viewList = new JSONArray();
            for (TWXAnalyticsView view : views) {
                viewList.put(new JSONObject()
                        .put("id", view.getId())
                        .put("viewType", view.getViewType())
                        .put("viewMode", view.getViewMode())
                        .put("createdOn", unixTime(view.getCreatedOn()))
                        .put("projectId", view.getProjectId())
                        .put("collectionId", view.getCollectionId())
                        .put("contentItemId", view.getContentItemId())
                        .put("analyticsName", view.getAnalyticsName())
                        .put("orientation", view.getOrientation()));
            }
            data.put("sessions", sessionList).put("views", viewList);
        } catch (JSONException e) {
            TWXLogger.error("Failed to build analytics data", e);
            this.revertDispatchSession(context, sessionId);
            return;
        }

        TWXAnalyticsAPITask.sendData(data, context, new TWXCallbackCompletion() {
            @Override
            public void complete(String error) {
                // Only a null result counts as success, as with the other API tasks' completions.
                if (error == null) {
                    cleanupDispatchSession(context, sessionId);
                } else {
                    revertDispatchSession(context, sessionId);
                }
            }
        });
    }

    /**
     * Milliseconds become whole seconds, truncated: 1500999 ms gives 1500. A null date becomes
     * JSONObject.NULL, so the key stays in the object, whereas putting plain null would remove it.
     */
    private static Object unixTime(Date date) {
        return date == null ? JSONObject.NULL : date.getTime() / 1000;
    }
}
