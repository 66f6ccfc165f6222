package com.allalin.twixlreader.shared.queues;

import needle.Needle;

/**
 * Renders article page images one at a time on a background thread, apart from the processing
 * queue so that the visible page is not held up by preloading.
 */
public final class TWXArticleRenderingQueue {

    private TWXArticleRenderingQueue() {
    }

    public static void execute(Runnable runnable) {
        Needle.onBackgroundThread().withTaskType("article-rendering").serially().execute(runnable);
    }

}
