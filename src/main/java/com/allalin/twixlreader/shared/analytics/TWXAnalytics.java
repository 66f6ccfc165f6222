/*
 * Records analytics sessions and screen views as Realm objects, one copy per provider, and
 * periodically hands them to each provider to send. A lazily created singleton owns the provider
 * list, the open session's start date and project, and a Handler that reposts a dispatch runnable.
 * Lifecycle hooks drive it: startup starts the timer, entering the foreground opens a session, and
 * shutdown closes the session and then dispatches. Every public tracking, session and dispatch
 * call first checks that the app is not a reviewer build and that the user allows analytics, and
 * does nothing otherwise.
 */
package com.allalin.twixlreader.shared.analytics;

import android.content.Context;
import android.os.Handler;

import com.allalin.twixlreader.shared.analytics.providers.TWXAnalyticsProvider;
import com.allalin.twixlreader.shared.analytics.providers.TWXGoogleAnalyticsProvider;
import com.allalin.twixlreader.shared.analytics.providers.TWXPlatformAnalyticsProvider;
import com.allalin.twixlreader.shared.categories.TWXUUID;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXDebugKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXAnalyticsSession;
import com.allalin.twixlreader.shared.model.TWXAnalyticsView;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class TWXAnalytics {

    /**
     * Created on the first sharedAnalytics call with whatever Context that call passes; contexts
     * passed in later calls are ignored.
     */
    private static TWXAnalytics instance = null;

    /**
     * Non-null only while a session is open: startSessionForProjectId ignores calls while it is
     * set, and stopSession clears it.
     */
    private Date currentSessionStartDate;
    private String currentSessionProjectId;
    private Context context;
    private List<TWXAnalyticsProvider> analyticsProviders;
    /**
     * A Handler built with the no-argument constructor binds to the Looper of the thread that
     * constructs this object, so timer callbacks run on that thread.
     */
    private Handler dispatchTimer = new Handler();
    private Runnable dispatchTimerRunnable;

    /**
     * List order fixes the order in which each tracking method writes its per-provider records and
     * the order in which dispatchAsync calls the providers.
     */
    protected TWXAnalytics(Context context) {
        this.context = context;
        analyticsProviders = new ArrayList<>();
        analyticsProviders.add(new TWXGoogleAnalyticsProvider(context));
        analyticsProviders.add(new TWXPlatformAnalyticsProvider(context));
    }

    public static void performStartupTasks(Context context) {
        sharedAnalytics(context).startAutoDispatch();
    }

    /**
     * Stopping first writes the finished session to Realm, so the dispatch that follows already
     * includes it.
     */
    public static void performShutdownTasks(Context context) {
        sharedAnalytics(context).stopSession();
        sharedAnalytics(context).dispatchAsync();
    }

    public static void performEnterForegroundTasks(Context context) {
        String projectId;

        // The session's project is the application id taken from the reader settings.
        projectId = TWXReaderSettings.applicationId(context);
        sharedAnalytics(context).startSessionForProjectId(projectId);

    }

    public static TWXAnalytics sharedAnalytics(Context context) {
        if (instance == null) {
            instance = new TWXAnalytics(context);
        }

        return instance;
    }

    public void startAutoDispatch() {
        startTimer();
    }

    /**
     * The interval is 15 s in debug mode (15 * 1000 = 15000 ms) and 10 min otherwise (10 * 60 *
     * 1000 = 600000 ms). The runnable reposts itself after each dispatch, so dispatches repeat
     * every interval, the first one interval after start rather than immediately. If analytics are
     * not allowed at that moment, no timer is scheduled at all.
     */
    private void startTimer() {
        long intervalMillis;

        if (this.isAllowedToSendAnalytics()) {
            TWXLogger.debug("Starting Analytics Dispatch Timer");

            if (TWXDebugKit.isDebugMode()) {
                intervalMillis = 15 * 1000;
            } else {
                intervalMillis = 10 * 60 * 1000;
            }

            this.dispatchTimerRunnable = new Runnable() {
                public void run() {
                    dispatchAsync();
                    dispatchTimer.postDelayed(this, intervalMillis);
                }
            };

            this.dispatchTimer.postDelayed(this.dispatchTimerRunnable, intervalMillis);
        }

    }

    /**
     * Calls each provider's dispatch in list order on the calling thread; the base provider's
     * dispatch does nothing.
     */
    public void dispatchAsync() {
        if (this.isAllowedToSendAnalytics()) {

            for (TWXAnalyticsProvider provider : this.analyticsProviders) {
                provider.dispatch(this.context);
            }

        }

    }

    /**
     * A second call while a session is open keeps the first start date and project, so repeated
     * foreground events do not restart the session.
     */
    public void startSessionForProjectId(String projectId) {
        if (this.isAllowedToSendAnalytics() && currentSessionStartDate == null) {
            currentSessionStartDate = new Date();
            currentSessionProjectId = projectId;

            TWXLogger.info("[TwixlAnalytics] startedSession: " + projectId + " (" + currentSessionStartDate + ")");
        }

    }

    public void stopSession() {
        if (this.isAllowedToSendAnalytics() && currentSessionStartDate != null) {

            TWXLogger.info("[TwixlAnalytics] finishedSession: " + currentSessionProjectId);

            // One transaction writes a separate session record per provider, each with its own
            // UUID and that provider's class name, so each provider later claims and deletes only
            // its own copies; with the two providers, one stop writes two records.
            Realm.getDefaultInstance()
                    .beginTransaction();

            for (TWXAnalyticsProvider provider : this.analyticsProviders) {
                TWXAnalyticsSession session;

                session = Realm.getDefaultInstance()
                        .createObject(TWXAnalyticsSession.class);
                session.setId(TWXUUID.UUIDString());
                session.setProvider(provider.getName());
                session.setProjectId(currentSessionProjectId);
                session.setStartTime(currentSessionStartDate);
                session.setEndTime(new Date());
            }

            Realm.getDefaultInstance()
                    .commitTransaction();

            // Clearing both lets the next startSessionForProjectId open a fresh session.
            currentSessionStartDate = null;
            currentSessionProjectId = null;
        }

    }

    /**
     * Writes one collection view record per provider in a single transaction, with the
     * collection's project, its analytics name for the given mode and the current orientation. The
     * records get no sessionId, so the next dispatch claims them.
     */
    public void trackCollectionIdView(final String collectionId, final String viewMode) {
        if (!this.isAllowedToSendAnalytics()) {
            return;
        }

        TWXCollection collection;
        String projectId;
        String analyticsName;
        String orientation;

        collection = TWXContentRepository.collectionById(collectionId);
        TWXLogger.debug("[TwixlAnalytics] trackCollectionView: " + collection + " " + viewMode);

        projectId = collection.getProjectId();
        analyticsName = collection.getAnalyticsNameForViewMode(viewMode);

        if (TWXDeviceKit.isPortrait(context)) {
            orientation = "portrait";
        } else {
            orientation = "landscape";
        }

        Realm.getDefaultInstance()
                .beginTransaction();

        for (TWXAnalyticsProvider provider : this.analyticsProviders) {
            TWXAnalyticsView view;

            view = Realm.getDefaultInstance()
                    .createObject(TWXAnalyticsView.class);
            view.setId(TWXUUID.UUIDString());
            view.setViewType("collection");
            view.setViewMode(viewMode);
            view.setCreatedOn(new Date());
            view.setProjectId(projectId);
            view.setCollectionId(collectionId);
            view.setAnalyticsName(analyticsName);
            view.setOrientation(orientation);
            view.setProvider(provider.getName());
        }

        Realm.getDefaultInstance()
                .commitTransaction();

    }

    /**
     * Same shape as the collection view, but the view type stays "collection" with mode "detail",
     * the project comes from the item's collection, and the record also carries the content item
     * id.
     */
    public void trackContentItemIdView(final String contentItemId) {
        if (!this.isAllowedToSendAnalytics()) {
            return;
        }

        TWXContentItem contentItem;
        String projectId;
        String collectionId;
        String analyticsName;
        String orientation;

        contentItem = TWXContentRepository.contentItemById(contentItemId);

        TWXLogger.debug("[TwixlAnalytics] trackContentItemView: " + contentItem);

        projectId = contentItem.getCollection()
                .getProjectId();
        collectionId = contentItem.getCollectionId();
        analyticsName = contentItem.analyticsName();

        if (TWXDeviceKit.isPortrait(context)) {
            orientation = "portrait";
        } else {
            orientation = "landscape";
        }

        Realm.getDefaultInstance()
                .beginTransaction();

        for (TWXAnalyticsProvider provider : this.analyticsProviders) {
            TWXAnalyticsView view;

            view = Realm.getDefaultInstance()
                    .createObject(TWXAnalyticsView.class);
            view.setId(TWXUUID.UUIDString());
            view.setViewType("collection");
            view.setViewMode("detail");
            view.setCreatedOn(new Date());
            view.setProjectId(projectId);
            view.setCollectionId(collectionId);
            view.setContentItemId(contentItemId);
            view.setAnalyticsName(analyticsName);
            view.setOrientation(orientation);
            view.setProvider(provider.getName());
        }

        Realm.getDefaultInstance()
                .commitTransaction();

    }

    /**
     * Both conditions are read fresh on every call, so a change to the analytics preference
     * applies to the next tracking or dispatch call.
     */
    private boolean isAllowedToSendAnalytics() {
        return TWXReaderSettings.appType(context) != TWXReaderSettings.TWXAppType.TWXAppTypeReviewer && TWXPreferences.sendAnalyticsData(context);
    }

}
