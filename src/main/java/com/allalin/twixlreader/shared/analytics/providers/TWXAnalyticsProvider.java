/*
 * Base provider that moves the shared Realm analytics records through a dispatch cycle, scoped by
 * provider name. startDispatchSession stamps this provider's unclaimed sessions and views with a
 * fresh UUID; a subclass's dispatch then reads them by that id and sends them. Then either
 * cleanupDispatchSession deletes them or revertDispatchSession clears the id so that a later
 * dispatch claims them again. Every query filters on the provider field, which holds the runtime
 * class name, so providers never touch each other's copies.
 */
package com.allalin.twixlreader.shared.analytics.providers;

import android.content.Context;

import com.allalin.twixlreader.shared.categories.TWXUUID;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXAnalyticsSession;
import com.allalin.twixlreader.shared.model.TWXAnalyticsView;

import io.realm.Realm;
import io.realm.RealmResults;

public class TWXAnalyticsProvider {

    public Context context;

    public TWXAnalyticsProvider(Context context) {
        this.context = context;
    }

    /**
     * This is the runtime class's fully qualified name, so each subclass gets its own name;
     * TWXAnalytics stores it in each record's provider field.
     */
    public String getName() {
        return this.getClass()
                .getName();
    }

    /**
     * Does nothing here; subclasses override it to send their records.
     */
    public void dispatch(Context context) {

    }

    /**
     * startDispatchSession passes null here to select the records that no dispatch has claimed
     * yet.
     */
    public RealmResults<TWXAnalyticsSession> sessionsForSessionId(String sessionId) {
        RealmResults<TWXAnalyticsSession> sessions;

        sessions = Realm.getDefaultInstance()
                .where(TWXAnalyticsSession.class)
                .equalTo("sessionId", sessionId)
                .equalTo("provider", this.getName())
                .findAll();

        return sessions;

    }

    public RealmResults<TWXAnalyticsView> viewsForSessionId(String sessionId) {
        RealmResults<TWXAnalyticsView> views;

        views = Realm.getDefaultInstance()
                .where(TWXAnalyticsView.class)
                .equalTo("sessionId", sessionId)
                .equalTo("provider", this.getName())
                .findAll();

        return views;

    }

    /**
     * Claiming happens in one transaction. The new id is returned even when nothing was claimed,
     * and queries by it then find no records.
     */
    public String startDispatchSession(Context context) {
        String sessionId;

        sessionId = TWXUUID.UUIDString();

        Realm.getDefaultInstance()
                .beginTransaction();

        RealmResults<TWXAnalyticsSession> sessions;
        RealmResults<TWXAnalyticsView> views;

        sessions = this.sessionsForSessionId(null);
        views = this.viewsForSessionId(null);

        if (sessions.size() > 0 || views.size() > 0) {

            TWXLogger.info("Starting dispatch session: " + sessionId);

            for (TWXAnalyticsSession session : sessions) {
                session.setSessionId(sessionId);
            }

            for (TWXAnalyticsView view : views) {
                view.setSessionId(sessionId);
            }

        }

        Realm.getDefaultInstance()
                .commitTransaction();

        return sessionId;
    }

    /**
     * Deletes, in one transaction, the records claimed under the given id once a dispatch has
     * finished with them.
     */
    public void cleanupDispatchSession(Context context, String sessionId) {
        Realm.getDefaultInstance()
                .beginTransaction();

        RealmResults<TWXAnalyticsSession> sessions;
        RealmResults<TWXAnalyticsView> views;

        sessions = this.sessionsForSessionId(sessionId);
        views = this.viewsForSessionId(sessionId);

        if (sessions.size() > 0 || views.size() > 0) {

            TWXLogger.info("Cleaning up dispatch session: " + sessionId);

            for (TWXAnalyticsSession session : sessions) {
                session.deleteFromRealm();
            }

            for (TWXAnalyticsView view : views) {
                view.deleteFromRealm();
            }
        }

        Realm.getDefaultInstance()
                .commitTransaction();
    }

    /**
     * Nulls the session id of the claimed records, returning them to the unclaimed pool for the
     * next startDispatchSession.
     */
    public void revertDispatchSession(Context context, String sessionId) {
        Realm.getDefaultInstance()
                .beginTransaction();

        RealmResults<TWXAnalyticsSession> sessions;
        RealmResults<TWXAnalyticsView> views;

        sessions = this.sessionsForSessionId(sessionId);
        views = this.viewsForSessionId(sessionId);

        if (sessions.size() > 0 || views.size() > 0) {

            TWXLogger.info("Starting dispatch session: " + sessionId);

            for (TWXAnalyticsSession session : sessions) {
                session.setSessionId(null);
            }

            for (TWXAnalyticsView view : views) {
                view.setSessionId(null);
            }
        }

        Realm.getDefaultInstance()
                .commitTransaction();
    }
}
