/*
 * Stand-in for Google Analytics (play-services-analytics, whose implementation cannot be had here): plain, it
 * keeps the hits its trackers send in memory and sends nothing; dispatching logs and drops them.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private final List<Map<String, String>> localHits = new ArrayList<>();
    private int localDispatchPeriod = 1800;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        localDispatchPeriod = seconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public synchronized void dispatchLocalHits() {
        for (Map<String, String> hit : localHits) {
            Log.i("GoogleAnalytics", "Hit kept locally, not sent: " + hit);
        }
        localHits.clear();
    }

    synchronized void addHit(Map<String, String> hit) {
        localHits.add(hit);
    }
}
