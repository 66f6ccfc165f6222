package com.allalin.twixlreader.shared.queues;

import needle.Needle;

/**
 * Runs article unzipping and PDF page preloading one at a time on a background thread.
 */
public final class TWXArticleProcessingQueue {

    private TWXArticleProcessingQueue() {
    }

    public static void execute(Runnable runnable) {
        Needle.onBackgroundThread().withTaskType("article-processing").serially().execute(runnable);
    }

}
