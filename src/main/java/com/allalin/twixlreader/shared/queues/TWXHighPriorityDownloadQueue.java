package com.allalin.twixlreader.shared.queues;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import needle.Needle;

/**
 * Downloads the user asked for, two at a time. An item counts as queued from execute until
 * TWXDownloadManager reports it completed or failed.
 */
public final class TWXHighPriorityDownloadQueue {

    private static final Set<String> contentItemIds = Collections.synchronizedSet(new HashSet<String>());

    private TWXHighPriorityDownloadQueue() {
    }

    public static void execute(Runnable runnable, String contentItemId) {
        contentItemIds.add(contentItemId);
        Needle.onBackgroundThread().withTaskType("high-priority-download").withThreadPoolSize(2).execute(runnable);
    }

    public static boolean isInQueue(String contentItemId) {
        return contentItemIds.contains(contentItemId);
    }

    /**
     * Also called for items that were never queued (already downloaded, not packaged).
     */
    public static void completed(String contentItemId) {
        contentItemIds.remove(contentItemId);
    }

}
