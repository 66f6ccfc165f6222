/*
 * Performs a whole foreground download synchronously inside the constructor. It creates the target
 * folders and issues a GET. On success it streams the body into localTempPath while a watcher
 * thread posts progress every 100 ms. The two threads share the isRunning flag: the constructor
 * sets it before starting the watcher and clears it once the body is written, which ends the loop.
 * The finished temp file goes to TWXDownloadAPITask for processing. A non-OK status or any
 * exception is reported through TWXDownloadManager.postDownloadFailed.
 */
package com.allalin.twixlreader.shared.networking;

import android.content.Context;
import android.os.SystemClock;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXDownloadAPITask;
import com.allalin.twixlreader.shared.kits.TWXFileKit;

import java.io.File;

public final class TWXHighPriorityDownloadManager {

    private boolean isRunning;

    public TWXHighPriorityDownloadManager(final Context context,
                                          final String contentItemId,
                                          final String localPath,
                                          final String localFolder,
                                          final String localTempPath,
                                          final float contentSize,
                                          final String url) {

        try {
            // Create folder if it doesn't exist
            TWXFileKit.createDirectory(localPath);
            TWXFileKit.createDirectory(localFolder);

            // Stream file to disk
            HttpRequest request = HttpRequest.get(url);
            if (request.ok()) {
                final File file = new File(localTempPath);
                // Creating the empty file first makes file.exists() true when the watcher starts,
                // so its loop does not end at once.
                file.createNewFile();
                isRunning = true;

                TWXDownloadManager.postProgress("0", contentItemId);

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        while (TWXHighPriorityDownloadManager.this.isRunning && file.exists()) {
                            // Downloaded bytes map onto 0 to 50: 5 MB of a 10 MB item gives
                            // round(0.5 * 50) = 25.
                            long progress = Math.round(file.length() / contentSize * 50.0f);

                            TWXLogger.info("[" + contentItemId + "] Download Progress: progress=%d, fileSize=%d, totalSize: %.0f", progress, file.length(), contentSize);

                            TWXDownloadManager.postProgress(String.valueOf(progress), contentItemId);

                            if (progress >= 100) {
                                break;
                            }

                            SystemClock.sleep(100);
                        }
                    }
                };
                thread.start();

                // Blocks until the body is fully written; the final 100 is posted only afterwards.
                request.receive(file);

                TWXDownloadManager.postProgress("100", contentItemId);

                isRunning = false;

                TWXLogger.info("Download finished: " + contentItemId);

                if (file != null) {
                    TWXDownloadAPITask.processDownloadedContentItem(contentItemId, false, context, localTempPath);
                }
            } else {
                // A non-OK status skips processing and passes the HTTP status message on as the
                // error.
                TWXDownloadManager.postDownloadFailed(request.message(), contentItemId, false, context);
            }

            isRunning = false;
        } catch (Exception exception) {
            TWXLogger.error("Failed to download file: " + url, exception);
            TWXDownloadManager.postDownloadFailed(exception.toString(), contentItemId, false, context);

            isRunning = false;
        }
    }
}
