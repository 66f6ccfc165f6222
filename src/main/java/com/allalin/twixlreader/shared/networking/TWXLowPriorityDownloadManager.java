/*
 * Fetches a content item's file synchronously inside the constructor, so the calling thread blocks
 * until it finishes. Both target folders are created first, the body is streamed to localTempPath,
 * and that path goes to TWXDownloadAPITask.processDownloadedContentItem; a non-OK reply or any
 * exception is routed instead to TWXDownloadManager.postDownloadFailed with a message.
 */
package com.allalin.twixlreader.shared.networking;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXFileKit;

import java.io.File;

/**
 * Preloads one content item: the whole download runs in the constructor on the low-priority
 * queue, into localTempPath, without progress. Every failure is posted so the queue slot is freed.
 */
public final class TWXLowPriorityDownloadManager {

    public TWXLowPriorityDownloadManager(final Context context,
                                         final String contentItemId,
                                         final String localPath,
                                         final String localFolder,
                                         final String localTempPath,
                                         final String url) {

        try {
            // localPath and localFolder are only used to create folders here; the download itself
            // goes to the temp path.
            TWXFileKit.createDirectory(localPath);
            TWXFileKit.createDirectory(localFolder);

            HttpRequest request = HttpRequest.get(url);
            // HttpRequest.ok() holds only for status 200, so any other status, partial content
            // included, takes the failure branch.
            if (request.ok()) {
                request.receive(new File(localTempPath));
                TWXLogger.info("Preload finished: " + contentItemId);
                TWXDownloadAPITask.processDownloadedContentItem(contentItemId, true, context, localTempPath);
            } else {
                TWXLogger.error("Failed to preload file: " + url + ", " + request.message());
                TWXDownloadManager.postDownloadFailed(request.message(), contentItemId, true, context);
            }
        } catch (Exception exception) {
            TWXLogger.error("Failed to preload file: " + url, exception);
            // toString() is used because it carries the exception class even when getMessage() is
            // null.
            TWXDownloadManager.postDownloadFailed(exception.toString(), contentItemId, true, context);
        }
    }
}
