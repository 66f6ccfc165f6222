/*
 * Static completion hooks called by the downloaders. Each one updates the content item inside a
 * Realm write transaction. It then releases the item from the low- or high-priority queue chosen
 * by isPreload and publishes a TWXNotification through the shared TWXObservableObject. The
 * transaction is committed and closed before the queue is released and observers are told, and
 * preloads skip the notification entirely.
 */
package com.allalin.twixlreader.shared.networking;

import android.content.Context;

import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.shared.queues.TWXHighPriorityDownloadQueue;
import com.allalin.twixlreader.shared.queues.TWXLowPriorityDownloadQueue;

import io.realm.Realm;

public final class TWXDownloadManager {

    private TWXDownloadManager() {

    }

    /**
     * Publishes the progress text unchanged; the high-priority downloader sends values such as 0
     * and 100.
     */
    public static void postProgress(String progress, String contentItemId) {
        TWXNotification twxNotification = new TWXNotification(TWXAppConstants.kNotificationsContentItemProgress, progress, contentItemId);
        TWXObservableObject.getInstance().updateValue(twxNotification);
    }

    public static void postDownloadComplete(String url, String contentItemId, boolean isPreload, Context context) {
        Realm realm = Realm.getDefaultInstance();
        // The item is looked up inside the transaction because Realm allows managed objects to be
        // changed only within a write transaction.
        realm.beginTransaction();

        TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId);

        // An unknown id still commits an empty transaction and releases the queue slot.
        if (contentItem != null) {
            contentItem.setContentUrlString(url);
            contentItem.postProcess(context);
            contentItem.updateDiskUsage(context);
        }

        realm.commitTransaction();
        realm.close();

        if (isPreload) {
            TWXLowPriorityDownloadQueue.completed(contentItemId);
        } else {
            TWXHighPriorityDownloadQueue.completed(contentItemId);
        }

        if (!isPreload) {
            TWXNotification twxNotification = new TWXNotification(TWXAppConstants.kNotificationsContentItemDownloaded, "", contentItemId);
            TWXObservableObject.getInstance().updateValue(twxNotification);
        }
    }

    public static void postDownloadFailed(String error, String contentItemId, boolean isPreload, Context context) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId);

        // A failure keeps the item's stored URL and only refreshes its disk usage.
        if (contentItem != null) {
            contentItem.updateDiskUsage(context);
        }

        realm.commitTransaction();
        realm.close();

        if (isPreload) {
            TWXLowPriorityDownloadQueue.completed(contentItemId);
        } else {
            TWXHighPriorityDownloadQueue.completed(contentItemId);
        }

        // Only foreground downloads report failure to observers, with the error text as the value.
        if (!isPreload) {
            TWXNotification twxNotification = new TWXNotification(TWXAppConstants.kNotificationsContentItemDownloadFailed, error, contentItemId);
            TWXObservableObject.getInstance().updateValue(twxNotification);
        }
    }
}
