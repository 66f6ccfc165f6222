/*
 * Gets a content item either to local storage or to a usable URL. reloadContentItem answers at
 * once from disk when the item is already downloaded; otherwise it asks the platform for a
 * download URL on TWXAPICallQueue. Unpackaged items are completed with that remote URL, and
 * packaged ones go to downloadContentItem, which queues a low or high priority download manager.
 * processDownloadedContentItem then moves or unzips the fetched file, with initUnzipProgress
 * reporting unzip progress. Results are signalled through TWXDownloadManager's complete, failed
 * and progress posts, not through return values.
 */
package com.allalin.twixlreader.shared.distributionplatform;

import android.content.Context;

import com.github.kevinsawicki.http.HttpRequest;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.categories.TWXHttpRequest;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.kits.TWXFileKit;
import com.allalin.twixlreader.shared.kits.TWXHttpKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.networking.TWXDownloadManager;
import com.allalin.twixlreader.shared.networking.TWXHighPriorityDownloadManager;
import com.allalin.twixlreader.shared.networking.TWXLowPriorityDownloadManager;
import com.allalin.twixlreader.shared.queues.TWXAPICallQueue;
import com.allalin.twixlreader.shared.queues.TWXArticleProcessingQueue;
import com.allalin.twixlreader.shared.queues.TWXHighPriorityDownloadQueue;
import com.allalin.twixlreader.shared.queues.TWXLowPriorityDownloadQueue;

import java.io.File;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;

import org.json.JSONObject;

/**
 * Download a content item from TDP.
 * This will call TDP and retrieve a URL to the content. The content is then downloaded, unpackaged and persisted to local storage.
 */
public final class TWXDownloadAPITask extends TWXAPITask
{


	private TWXDownloadAPITask()
	{

	}
	// --------------------------------------------------------------------------------------------
	// PUBLIC
	// --------------------------------------------------------------------------------------------

	public static void reloadContentItem(final String contentItemId, final boolean isPreload, final Context context)
	{

		// The paths, the size and the packaged flag are read here as plain values, so the queued
		// task only needs these and the id, not the item object.
		final TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId);

		final boolean isPackaged = contentItem.isPackaged();

		final String localFolder = contentItem.localFolder(context);
		final String zipPath = contentItem.zipPath(context);
		final long contentSize = contentItem.getContentSize(); // Used to report download progress
		final String localTempPath = contentItem.localTempPath(context);

		// abort
		if (contentItem.isDownloading())
		{
			// An item that is already downloading returns without posting any result.
			return;
		}

		String localURL = contentItem.localURL(context);

		// Load from disk if already persisted
		if (contentItem.isDownloaded(context))
		{
			try
			{
				String contentUrl = contentItem.getContentUrlString();
				if (contentItem.isPackaged())
				{
					// A packaged item is served from its local URL; an unpackaged one keeps its
					// content URL string.
					contentUrl = localURL;
				}

				TWXDownloadManager.postDownloadComplete(contentUrl, contentItem.getId(), isPreload, context);
			} catch (Exception e)
			{
				TWXLogger.error("Failed to download content item: " + contentItemId, e);
			}
			return;
		}

		if (!TWXHttpKit.isReachable(context))
		{
			TWXLogger.error("Failed to load content item: " + contentItem.getId() + " no network connection");
			TWXDownloadManager.postDownloadFailed(TWXTranslationKit.translate(context, R.string.error_no_network_connection), contentItem.getId(), isPreload, context);
			return;
		}

		// Clear disk cache
		contentItem.clearDiskCache(context);

		// The disk cache is cleared before this check, so an item without content also loses its
		// cached files.
		if (!contentItem.isHasContent())
		{
			TWXLogger.error("Failed to load content item: " + contentItem.getId() + ", no content url");
			TWXDownloadManager.postDownloadFailed(TWXTranslationKit.translate(context, R.string.error_failed_to_get_content_url), contentItem.getId(), isPreload, context);
			return;
		}

		// Download from URL from TDP
		final String url = apiURLForAction("download", context) + "/" + contentItem.getProjectId() + "/" + contentItem.getId();

		final Map<String, String> parameters = apiParameters(context);

		TWXLogger.info("HTTP POST " + url + " " + parameters.toString() + " (" + contentItem.getId() + ")");

		TWXAPICallQueue.execute(new Runnable()
		{
			@Override public void run()
			{

				HttpRequest request = HttpRequest.post(url);
				request.acceptGzipEncoding().uncompress(true);
				request.form(parameters);

				TWXLogger.info(TWXHttpRequest.getDebugString(request, parameters));

				if (request.ok())
				{
					try
					{
						// The response must contain a "url" string. A missing key throws, and the
						// failure is posted with the HTTP message rather than the exception text.
						JSONObject jsonObject = new JSONObject(request.body());

						if (isPackaged)
						{
							downloadContentItem(contentItemId, jsonObject.getString("url"), isPreload, context, localFolder, zipPath, contentSize, localTempPath);

						} else
						{
							// Unpackaged content is not saved locally; the remote URL is passed on
							// as the completed location.
							TWXDownloadManager.postDownloadComplete(jsonObject.getString("url"), contentItemId, isPreload, context);
						}

					} catch (Exception e)
					{
						TWXLogger.error("Failed to download content item: " + contentItemId, e);
						TWXDownloadManager.postDownloadFailed(request.message(), contentItemId, isPreload, context);
					}

				} else
				{
					TWXLogger.error(request.message());
					TWXDownloadManager.postDownloadFailed(request.message(), contentItemId, isPreload, context);
				}
			}
		});
	}

    public static void downloadContentItem(final String contentItemId, final String url, final boolean isPreload, final Context context, final String localFolder, final String zipPath, final long contentSize, final String localTempPath)
    {
        // A null URL fails at once, and nothing is queued.
        if (url == null)
        {
            TWXLogger.error("Failed to load content item: " + contentItemId + ", no download url or already started downloading");
            TWXDownloadManager.postDownloadFailed(TWXTranslationKit.translate(context, R.string.error_failed_to_get_download_url), contentItemId, isPreload, context);

        } else if (isPreload)
        {


            // A preload is skipped when the id is already queued at either priority, so a second
            // request for the same item is not queued again.
            if (!TWXLowPriorityDownloadQueue.isInQueue(contentItemId) && !TWXHighPriorityDownloadQueue.isInQueue(contentItemId))
            {

                TWXLowPriorityDownloadQueue.execute(new Runnable()
                {
                    @Override public void run()
                    {
                        new TWXLowPriorityDownloadManager(context, contentItemId, TWXContentRepository.localPath(context), localFolder, localTempPath, url);
                    }
                }, contentItemId);
            }

        } else
        {
            // A user-requested download is queued at high priority without the duplicate check. It
            // downloads to zipPath and gets contentSize for progress, while the preload manager
            // writes to localTempPath.
            TWXHighPriorityDownloadQueue.execute(new Runnable()
            {
                @Override public void run()
                {
                    new TWXHighPriorityDownloadManager(context, contentItemId, TWXContentRepository.localPath(context), localFolder, zipPath, contentSize, url);
                }
            }, contentItemId);
        }

    }

	/**
	 * Decompress if necessary and persist the downloaded zip file
	 */
	public static void processDownloadedContentItem(final String contentItemId, final boolean isPreload, final Context context, final String localTempPath)
	{

		TWXContentItem contentItem = TWXContentRepository.contentItemById(contentItemId);

		final String localPath = contentItem.localPath(context);
		final String zipPath = contentItem.zipPath(context);
		final String localURL = contentItem.localURL(context);

		final String contentType = contentItem.getContentType();

		// No need to decompress for pdf or image type of content (but do need to copy to disk)
		if (contentType.equals("pdf") || contentType.equals("image"))
		{
			// Any content type other than pdf, image, article and indesign-article falls through
			// both branches and posts no result.
			TWXFileKit.moveItemFromPath(localTempPath, zipPath);
			TWXDownloadManager.postDownloadComplete(localURL, contentItem.getId(), isPreload, context);
		} else if(contentType.equals("article")||contentType.equals("indesign-article"))
		{
			// decompress ZIP file in background thread and post progress
			TWXArticleProcessingQueue.execute(new Runnable()
			{
				@Override public void run()
				{
					Timer unzipProgress = null;
					try
					{
						TWXLogger.debug("Decompressing: " + localTempPath);

						ZipFile zipfile = new ZipFile(localTempPath);
						unzipProgress = initUnzipProgress(zipfile, contentItemId);
						// Extraction goes to a side folder with the preload suffix. The old
						// content at localPath is deleted and replaced only after extraction
						// succeeds, so a failed unzip leaves it in place.
						zipfile.extractAll(localPath + TWXAppConstants.kPreloadSuffix);
						TWXFileKit.deleteRecursive(localPath);
						TWXFileKit.moveItemFromPath(localPath + TWXAppConstants.kPreloadSuffix, localPath);
						TWXFileKit.deleteRecursive(new File(localTempPath));
						TWXDownloadManager.postDownloadComplete(localURL, contentItemId, isPreload, context);

					} catch (Exception e)
					{
						// A failed unzip never reaches 100, so its progress timer is stopped here.
						if (unzipProgress != null)
						{
							unzipProgress.cancel();
						}
						// The temporary zip is removed on failure as well as on success, so no
						// partial download stays on disk.
						TWXFileKit.deleteRecursive(new File(localTempPath));
						TWXDownloadManager.postDownloadFailed(e.toString(), contentItemId, isPreload, context);
					}

				}
			});
		}
	}

	/**
	 * Polls every 500 ms from the start and reports unzip progress as the upper half of the bar.
	 * The timer stops once 100 is posted, or when the caller cancels the returned timer.
	 */
	private static Timer initUnzipProgress(final ZipFile zipfile, final String contentItemId)
	{
		final ProgressMonitor progress = zipfile.getProgressMonitor();
		// java.util.Timer runs the scheduled task on its own background thread until it is
		// cancelled.
		final Timer timer = new Timer();

		timer.schedule(new TimerTask()
		{
			@Override public void run()
			{
				// Each run maps percentDone p to 50 + p × 0.5, cut to an int. For example, 0 gives
				// 50, 40 gives 70 and 99 gives 99. A missing monitor or a value of 100 posts 100
				// and stops the timer.
				if (progress != null && progress.getPercentDone() < 100)
				{
					// scale progress to last 50%
					final int pctDone = (int) (50f + (progress.getPercentDone() * 0.5f));
					TWXLogger.info("[%s] Unzip Progress: %d%%", contentItemId, pctDone);
					TWXDownloadManager.postProgress(String.valueOf(pctDone), contentItemId);
				} else
				{
					TWXDownloadManager.postProgress(String.valueOf(100), contentItemId);
					timer.cancel();
				}
			}
		}, 0, 500);
		return timer;
	}

}
