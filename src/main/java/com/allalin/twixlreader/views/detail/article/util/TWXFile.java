/*
 * Resolves article-relative URLs to files under an article root folder through TWXFileLocator: it
 * turns webresource links into file URLs, loads images (including rendered PDF pages) as
 * Drawables, and checks whether a file is present.
 */
package com.allalin.twixlreader.views.detail.article.util;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.allalin.twixlreader.shared.core.TWXLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class TWXFile
{
	public static String getWebviewUrl(String url, File rootFolder)
	{
		Uri uri = Uri.parse(url);
		String protocol = uri.getScheme();
		// Only webresource links are rewritten, and any other scheme or a URL without a scheme
		// comes back unchanged.
		if ("webresource".equalsIgnoreCase(protocol))
		{
			String[] split_string = url.split("://");
			if (split_string.length > 1)
			{
				String htmlpath = "WebResources/".concat(split_string[1]);
				File html_file = TWXFileLocator.getPathForUrl(htmlpath, 0, 0, 0, false, rootFolder);
				url = Uri.fromFile(html_file).toString();
			}
		}
		return url;
	}

	public static Drawable loadImage(String url, int pageIndex, double width, double height, boolean transparency, double scale, File rootFolder)
	{
		Drawable drawable = null;
		InputStream inputStream = null;
		// Scaling happens before the lookup, so a 100x50 PDF page at scale 2 is rendered and
		// cached at 200x100.
		width = width * scale;
		height = height * scale;
		File file = null;
		try
		{
			file = TWXFileLocator.getPathForUrl(url, pageIndex, width, height, transparency, rootFolder);
			if (file != null)
			{
				inputStream = new FileInputStream(file);
			}
			if (inputStream != null)
			{
				drawable = Drawable.createFromStream(inputStream, null);
				inputStream.close();
			}
		}
		catch (Exception e)
		{
			// Any failure, including a missing file, is only logged, and the method then returns
			// null.
			TWXLogger.error("Could not find image: " + url + " " + e);
		}
		return drawable;
	}

	public static boolean fileExists(String urlpath, File rootFolder)
	{
		boolean doesExist = false;
		File file = TWXFileLocator.getPathForUrl(urlpath, 0, 0, 0, false, rootFolder);
		if (file != null && file.exists())
		{
			doesExist = true;
		}
		else
		{
			TWXLogger.error("File not found: " + urlpath);
		}
		return doesExist;
	}
}
