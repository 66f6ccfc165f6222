package com.allalin.twixlreader.shared.queues;

import needle.Needle;

/**
 * Runs the calls to the distribution platform one after the other on a background thread, so
 * their Realm writes never overlap and the server sees them in order.
 */
public final class TWXAPICallQueue {

    private TWXAPICallQueue() {
    }

    public static void execute(Runnable runnable) {
        Needle.onBackgroundThread().withTaskType("api-call").serially().execute(runnable);
    }

}
