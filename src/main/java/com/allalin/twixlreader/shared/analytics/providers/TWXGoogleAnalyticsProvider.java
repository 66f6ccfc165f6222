/*
 * Sends this provider's claimed view records to Google Analytics as screen views, using one
 * tracker per project key, and then deletes the records. Session records are claimed and deleted
 * together with the views but are never sent.
 */
package com.allalin.twixlreader.shared.analytics.providers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXAnalyticsView;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;

import io.realm.RealmResults;

import java.util.HashMap;
import java.util.Map;

public final class TWXGoogleAnalyticsProvider extends TWXAnalyticsProvider {

    /**
     * Cache of trackers keyed by analytics key, so each key gets one tracker for the lifetime of
     * this provider.
     */
    Map<String, Tracker> trackers = new HashMap<>();

    public TWXGoogleAnalyticsProvider(Context context) {
        super(context);
        // A local dispatch period of 0 turns off the library's automatic periodic dispatch, so
        // queued hits go out only when dispatchLocalHits is called in dispatch.
        GoogleAnalytics.getInstance(context)
                .setLocalDispatchPeriod(0);
    }

    @Override
    public void dispatch(Context context) {
        String sessionId;
        RealmResults<TWXAnalyticsView> views;

        // Records are claimed before they are read, so views tracked while sending carry no
        // session id and wait for the next dispatch.
        sessionId = this.startDispatchSession(context);
        views = this.viewsForSessionId(sessionId);

        if (views.size() > 0) {

            TWXLogger.info("[TwixlAnalytics] Dispatching Analytics: " + views.size() + " views");

            for (TWXAnalyticsView view : views) {
                String screenName;
                TWXProject project;
                Tracker tracker;

                project = TWXContentRepository.projectById(view.getProjectId());

                if (project == null) {
                    // A view whose project is unknown is skipped; cleanup deletes it with the rest
                    continue;
                }

                tracker = this.trackerForAnalyticsKey(project.getGoogleAnalyticsKeyAndroid());
                screenName = view.getAnalyticsName();

                tracker.setScreenName(screenName);
                tracker.send(new HitBuilders.ScreenViewBuilder().build());

            }

            // Flushes all queued hits once, after every view has been handed to its tracker.
            GoogleAnalytics.getInstance(context)
                    .dispatchLocalHits();

        }

        // Cleanup also runs when no views were claimed, so this provider's claimed session records
        // are deleted here in every case.
        this.cleanupDispatchSession(context, sessionId);

    }

    /**
     * Creates a tracker the first time a key is seen and returns the cached tracker for that key
     * afterwards.
     */
    public Tracker trackerForAnalyticsKey(String analyticsKey) {

        if (!trackers.containsKey(analyticsKey)) {
            Tracker tracker;

            tracker = GoogleAnalytics.getInstance(context)
                    .newTracker(analyticsKey);
            trackers.put(analyticsKey, tracker);
        }

        return trackers.get(analyticsKey);
    }

}
