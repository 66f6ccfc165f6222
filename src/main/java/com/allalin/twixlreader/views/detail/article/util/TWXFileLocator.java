/*
 * Maps an article URL to a file under a root folder. A URL ending in ".pdf" with a usable page
 * index and a positive size is rendered by the PDF library into a PNG cached under external/pdf/,
 * keyed by URL, page, size and transparency. Every other URL is looked up as a plain file, falling
 * back between plain, @2x and @3x variants. TWXFile and the PDF download flow both resolve paths
 * through getPathForUrl.
 */
package com.allalin.twixlreader.views.detail.article.util;

import android.graphics.Bitmap;

import com.epapyrus.plugpdf.core.PDFDocument;
import com.allalin.twixlreader.shared.core.TWXLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class TWXFileLocator
{
	private static final String PDF_FOLDER = "external/pdf/";

	public static File getPathForUrl(String url, int pageIndex, double width, double height, boolean transparency, File rootFolder)
	{
		// Callers of this overload always get the page rendered when its cache file is missing.
		return getPathForUrl(url, pageIndex, width, height, transparency, rootFolder, true);
	}

	public static File getPathForUrl(String url, int pageIndex, double width, double height, boolean transparency, File rootFolder, boolean renderPDF)
	{
		File returnfile = null;

		// A page index of 999 skips rendering, and getDownloadPathForPDF uses this to reach the
		// plain file lookup; a zero width or height has the same effect.
		if (url.endsWith(".pdf") && pageIndex != 999 && width > 0 && height > 0)
		{
			OutputStream ostream = null;
			try
			{
				File pdfFolder = new File(rootFolder.getPath(), PDF_FOLDER);
				if (!pdfFolder.exists())
				{
					pdfFolder.mkdirs();
				}

				String replacedUrl = url.replace("/", "_");
				// The name encodes every render input, so a new page or size gets its own cached
				// PNG. For example, "a/b.pdf", page 2, 200x100, not transparent gives
				// "a_b.pdf_2_200.0_100.0_false.png".
				String datafilename = replacedUrl + "_" + pageIndex + "_" + width + "_" + height + "_" + transparency + ".png";

				returnfile = new File(pdfFolder, datafilename);
				// With renderPDF false, the cache path is returned even if the PNG was never
				// written.
				if (renderPDF && !returnfile.exists())
				{
					Bitmap doubleBuffer = null;
					double transparent = transparency ? 0.0 : 255.0;
					File pdffile = new File(rootFolder.getPath() + File.separator + url);

					// If the source PDF is absent, no bitmap is made, and the returned path points
					// at a cache file that does not exist.
					if (pdffile.exists())
					{
						byte[] pdfbuffer = FileUtils.readFileToByteArray(pdffile);

						TWXLogger.debug("Rendering PDF file: " + datafilename);

						// Sizes are truncated to whole pixels here, while the cache name keeps the
						// double values, such as "200.0".
						doubleBuffer = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
						PDFDocument doc = new PDFDocument(pdfbuffer, pdfbuffer.length, "");
						doc.drawPage(pageIndex, doubleBuffer, doubleBuffer.getWidth(), doubleBuffer.getHeight(), 0, 0, doubleBuffer.getWidth(), doubleBuffer.getHeight(), transparent);
						if (doc != null && !doc.wasReleased())
						{
							doc.release();
						}
					}

					if (doubleBuffer != null)
					{
						// render to a temporary file first, then move it into place
						String tmp = UUID.randomUUID().toString();
						File filetmp = new File(pdfFolder, datafilename + tmp);
						ostream = new FileOutputStream(filetmp);
						doubleBuffer.compress(Bitmap.CompressFormat.PNG, 100, ostream);
						ostream.flush();
						ostream.close();

						if (!doubleBuffer.isRecycled())
						{
							doubleBuffer.recycle();
						}

						returnfile = new File(pdfFolder, datafilename);
						// The final name only appears after the PNG is fully written and closed;
						// if another call created the file in the meantime, this copy is deleted
						// instead.
						if (returnfile.exists())
						{
							filetmp.delete();
						}
						else
						{
							filetmp.renameTo(returnfile);
						}
					}
				}
			}
			catch (Exception e)
			{
				// Errors are only logged, and returnfile may then name a cache file that was never
				// written.
				TWXLogger.error(e.toString());
			}
		}
		else
		{
			returnfile = locateFoundFilePath(new File(rootFolder, url));
		}

		return returnfile;
	}

	public static File locateFoundFilePath(File path)
	{
		File returnFile = null;

		// A null path, or a path with no parent, yields null.
		if (path != null && path.getParentFile() != null)
		{
			String directory = path.getParentFile().getAbsolutePath();
			String file = FilenameUtils.getBaseName(path.getAbsolutePath());
			String fileExtension = FilenameUtils.getExtension(path.getAbsolutePath());
			// Both markers are removed anywhere in the base name, so "logo@3x" and "logo" resolve
			// to the same candidates.
			file = file.replace("@3x", "");
			file = file.replace("@2x", "");

			File file3x = new File(directory, file + "@3x." + fileExtension);
			File file2x = new File(directory, file + "@2x." + fileExtension);
			returnFile = new File(directory, file + "." + fileExtension);

			if (!returnFile.exists())
			{
				if (file2x.exists())
				{
					returnFile = file2x;
				}
				else if (file3x.exists())
				{
					returnFile = file3x;
				}
				else
				{
					returnFile = path;
				}
			}
		}

		return returnFile;
	}

	public static File getDownloadPathForPDF(String pdfFile, File rootFolder)
	{
		return getPathForUrl(PDF_FOLDER + pdfFile, 999, 0, 0, false, rootFolder);
	}
}
