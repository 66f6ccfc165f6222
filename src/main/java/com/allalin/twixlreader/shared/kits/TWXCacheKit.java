/*
 * Keeps a PNG bitmap cache keyed by id under the repository's cache path, and runs two cleanup
 * jobs. fullCleanup deletes the content repository, the cache directory and Picasso's image cache.
 * cleanupCache recreates the needed directories, removes repository entries with no matching
 * content item, then frees items one by one until the repository fits the configured maximum size.
 * Both jobs run on a Needle background thread with the same task type in serial mode, so queued
 * cleanups run one after another, and each posts its optional callback to the main thread when
 * finished.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.squareup.picasso.TWXPicassoTools;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;

import needle.Needle;

public final class TWXCacheKit {

  /* Constructor */
  private TWXCacheKit() {
  }

  /* Reading/Writing bitmaps to cache */
  public static Bitmap getCachedBitmap(String cacheId, Context context) {
    // Returns null when the file is missing, cannot be decoded, or any exception occurs while
    // reading. Errors are logged and never thrown.
    Bitmap bitmap = null;

    try {
      File imageFile = getCachePath(cacheId, context);

      if (imageFile.exists()) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps full colour and alpha in the decoded bitmap.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
      }

    } catch (Exception e) {
      TWXLogger.error(e);
    }

    return bitmap;
  }
  public static void cacheBitmap(String cacheId, Bitmap bitmap, Context context) {

    // A null bitmap is ignored, and write failures are only logged, so callers cannot tell whether
    // the file was written.
    if (bitmap != null) {

      try {
        File imageFile = getCachePath(cacheId, context);
        TWXImageKit.writeBitmapToFile(bitmap, imageFile);
      } catch (Exception e) {
        TWXLogger.error(e);
      }

    }

  }
  private static File getCachePath(String cacheId, Context context) {
    String cachePath = TWXContentRepository.cachePath(context);
    // For cacheId "abc" the path is <cachePath>/abc.png. The id is used unescaped, so it must be a
    // valid file name.
    String imagePath = cachePath + File.separator + cacheId + ".png";
    return new File(imagePath);
  }

  /* Cache cleanup */
  public static void fullCleanup(@NonNull final Context context, @Nullable final TWXCallback completionCallback) {

    // Clean up resouces in the background
    Needle.onBackgroundThread()
        .withTaskType("cache-cleanup")
        .serially()
        .execute(new Runnable() {
          @Override
          public void run() {

            // Whole directory trees are deleted here, off the calling thread.
            TWXLogger.info("Removing the content repository");
            final String repositoryPath = TWXContentRepository.localPath(context);
            TWXFileKit.deleteRecursive(repositoryPath);

            TWXLogger.info("Removing the share cache");
            String shareCachePath = TWXContentRepository.cachePath(context);
            TWXFileKit.deleteRecursive(shareCachePath);

            TWXLogger.info("Removing the image cache");
            TWXPicassoTools.clearCache(context);

            // The callback runs on the main thread, and only after all three deletions have
            // finished.
            if (completionCallback != null) {
              Needle.onMainThread().execute(new Runnable() {
                @Override
                public void run() {
                  completionCallback.callback();
                }
              });
            }

          }
        });



  }
  public static void cleanupCache(@NonNull final Context context, @Nullable final TWXCallback completionCallback) {

    TWXLogger.info("Cleaning up the cache");

    // Ensure that the directories that the cache relies on exist, recreate the cache directory
    String cachePath = TWXContentRepository.cachePath(context);
    // These directory steps and the Picasso clear below run synchronously on the calling thread,
    // before the background work is queued.
    TWXFileKit.recreateDirectory(cachePath);
    final String repositoryPath = TWXContentRepository.localPath(context);
    TWXFileKit.createDirectory(repositoryPath);
    String fontsPath = TWXContentRepository.fontsPath(context);
    TWXFileKit.createDirectory(fontsPath);

    // Don't forget that Picasso has a seperate cache
    TWXPicassoTools.clearCache(context);

    Needle.onBackgroundThread()
        .withTaskType("cache-cleanup")
        .serially()
        .execute(new Runnable() {
          @Override
          public void run() {

            /* Start by cleaning up any local resources that no longer exist in the database. */

            // Get all files in the content directory
            ArrayList<String> cachedFiles = TWXFileKit.listContentsOfPath(repositoryPath);

            if (cachedFiles.size() > 0) {

              // For each file, verify if it exists in the database, if not delete it from the filesystem.
              for (String cachedFile : cachedFiles) {

                if (TWXContentRepository.contentItemById(cachedFile) == null) {
                  TWXLogger.debug("Cleaning up: " + cachedFile, context);
                  String fullPath = repositoryPath + File.separator + cachedFile;

                  TWXFileKit.deleteItem(fullPath);
                }

              }

            }

            // Check if we need to remove older cache items from the diskcache
            long maxSize = TWXReaderSettings.maxCacheSize(context);
            long totalSize = TWXFileKit.fileSize(repositoryPath);

            // A maxSize of zero or less turns size trimming off.
            if ((maxSize > 0) && (totalSize > maxSize)) {
              TWXLogger.debug("Maximum cache size: " + maxSize, context);
              TWXLogger.debug("Cache size before cleanup: " + totalSize, context);

              // Start clearing up items in the diskCache, start with the least visited items.
              RealmResults<TWXContentItem> contentItems = TWXContentRepository.leastVisitedContentItems();
              int i = 0;
              int size = contentItems.size();

              // For example, with a 100 MB maximum, a 130 MB total and items using 20, 15 and 40
              // MB, the total drops to 110 after the first item and to 95 after the second, and
              // the loop stops before the third. The loop also stops when items run out, even if
              // the total is still over the limit.
              for (; totalSize > maxSize && i < size; i++) {

                if (i < size) {
                  TWXContentItem contentItem = contentItems.get(i);

                  TWXLogger.debug("Deleting: " + contentItem.getId() + " - size: " + contentItem.getDiskUsage(), context);

                  // Clear up from disk
                  contentItem.clearDiskCache(context);

                  // Subtract the freed size from totalSize to see if we should stop
                  totalSize -= contentItem.getDiskUsage();

                  // Update database
                  Realm realm = Realm.getDefaultInstance();
                  // Each item gets its own Realm instance and transaction on this background
                  // thread, closed right after the commit.
                  realm.beginTransaction();

                  // The reset comes only after the old value was subtracted from totalSize above.
                  // Doing it first would subtract zero and keep the loop deleting.
                  contentItem.setDiskUsage(0L);

                  realm.commitTransaction();
                  realm.close();
                }

              }

              // Print totalsize after cleanup
              long totalSizeAfter = TWXFileKit.fileSize(repositoryPath);
              // The final size is measured again from disk rather than taken from totalSize, so
              // the log shows actual usage.
              TWXLogger.debug("Cache size after cleanup: " + totalSizeAfter, context);

            }

            if (completionCallback != null) {
              Needle.onMainThread().execute(new Runnable() {
                @Override
                public void run() {
                  completionCallback.callback();
                }
              });
            }

          }
        });



  }

}
