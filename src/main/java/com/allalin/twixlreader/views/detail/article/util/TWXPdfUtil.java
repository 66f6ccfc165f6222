/*
 * Opens a PDF referenced from an article. Local sources are resolved through TWXFile and opened at
 * once. Remote sources are opened from their downloaded copy in the article's external/pdf/
 * folder; when no copy exists, a TWXDownloadPdfTask is started unless one for the same source is
 * already running.
 */
package com.allalin.twixlreader.views.detail.article.util;

import android.content.Context;
import android.net.Uri;
import android.widget.Toast;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.shared.categories.TWXList;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXTwixlElement;
import com.allalin.twixlreader.views.detail.article.tasks.TWXDownloadPdfTask;

import java.io.File;
import java.net.URI;

import org.apache.commons.io.FilenameUtils;

public class TWXPdfUtil
{
	public static void handlePdf(TWXDetailPageArticle detailPage, String source)
	{
		URI sourceUri = URI.create(source);
		// Local means anything that is not a valid web URL, plus the file and webresource schemes;
		// because of the short-circuit, the scheme is only read for valid web URLs.
		if (!TWXTwixlElement.isValidWebUrl(source) || sourceUri.getScheme().equalsIgnoreCase("file") || sourceUri.getScheme().equalsIgnoreCase("webresource"))
		{
			String webResourceUrl = TWXFile.getWebviewUrl(source, detailPage.articleFile);
			Uri webResourceUri = Uri.parse(webResourceUrl);

			Context context = detailPage.getContext();
			String pdfPath = webResourceUri.getPath();
			String currentPdfPassword = "";
			// The title is the last path segment, such as "guide.pdf" for ".../docs/guide.pdf",
			// and an empty password is passed.
			String pdfTitle = TWXList.getLast(webResourceUri.getPathSegments());
			TWXProject project = detailPage.getContentItem().getProject();
			TWXNavigator.navigateToPDFController(pdfPath, currentPdfPassword, pdfTitle, project, context);
		}
		else
		{
			String pdfFileName = FilenameUtils.getName(source);
			// Only the file name of the URL is kept, so two remote URLs ending in the same name
			// share one local copy.
			File pdfFile = TWXFileLocator.getDownloadPathForPDF(pdfFileName, detailPage.articleFile);
			boolean alreadyDownloading = TWXDownloadPdfTask.tasksRunning(source);

			// A file that exists while its download is still running may be incomplete, so it is
			// opened only when no task for this source is active.
			if (pdfFile.exists() && !alreadyDownloading)
			{
				Context context = detailPage.getContext();
				String pdfPath = pdfFile.getAbsolutePath();
				String currentPdfPassword = "";
				String pdfTitle = pdfFile.getName();
				TWXProject project = detailPage.getContentItem().getProject();
				TWXNavigator.navigateToPDFController(pdfPath, currentPdfPassword, pdfTitle, project, context);
			}
			else
			{
				Context context = detailPage.getContext();
				if (alreadyDownloading)
				{
					TWXAlerter.showError(R.string.pdf_download_busy, context);
					Toast.makeText(context, TWXTranslationKit.translate(context, R.string.pdf_download_busy), Toast.LENGTH_SHORT).show();
				}
				else
				{
					TWXDownloadPdfTask downloadTask = new TWXDownloadPdfTask(detailPage, source);
					downloadTask.executeToPool();
					Toast.makeText(context, TWXTranslationKit.translate(context, R.string.pdf_download_started), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
