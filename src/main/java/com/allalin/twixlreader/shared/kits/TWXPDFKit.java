/*
 * Wraps the PlugPDF library to render cached page thumbnails, classify a document's page
 * orientations, read its top-level outline and test a password, and it initialises the library at
 * startup. Each query opens its own PDFDocument and releases it in a finally block, so no document
 * stays open between calls. Exceptions are logged and turned into a null or default result instead
 * of being thrown. performStartupTasks sets the license key, disables the update check and caps
 * zoom at 5.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.epapyrus.plugpdf.core.OutlineItem;
import com.epapyrus.plugpdf.core.PDFDocument;
import com.epapyrus.plugpdf.core.PlugPDF;
import com.epapyrus.plugpdf.core.PlugPDFException;
import com.epapyrus.plugpdf.core.PropertyManager;
import com.allalin.twixlreader.shared.core.TWXLogger;

import java.util.List;

public final class TWXPDFKit {

    private TWXPDFKit() {

    }

    public static Bitmap getThumbnail(String fileLocation, int pageNo, float pixelSize, Context context) {
        // Try to find it in the cache first
        String cacheKey = String.format("%s_%d_%.0f", TWXFileKit.checksum(fileLocation), pageNo, pixelSize);
        // The key joins the file checksum, the page number and the pixel size rounded to a whole
        // number. For example, checksum "ab12", page 3 and size 120.4 give "ab12_3_120". A cache
        // hit skips opening the PDF entirely.
        Bitmap thumbnail = TWXCacheKit.getCachedBitmap(cacheKey, context);
        if (thumbnail == null) {
            PDFDocument doc = null;
            try {
                doc = new PDFDocument(fileLocation, "");
                // The requested size is converted to device pixels and becomes the longer side of
                // the thumbnail.
                int maxPixelSize = TWXPixelKit.scaledPixel(pixelSize, context);
                PointF pageSize = doc.getPageSize(pageNo);
                int width = maxPixelSize;
                int height = maxPixelSize;
                // Example: with maxPixelSize 200, a 600x800 page is portrait, so width = (int)(200
                // * 0.75) = 150 and height stays 200. A square page takes this branch and comes
                // out 200x200.
                if (pageSize.y >= pageSize.x) {
                    // Portrait
                    width = (int) (maxPixelSize * (pageSize.x / pageSize.y));
                } else {
                    // Landscape
                    height = (int) (maxPixelSize * (pageSize.y / pageSize.x));
                }
                thumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                doc.drawPage(pageNo, thumbnail, width, height, 0, 0, width, height);
                // Stored under the same key, so the next call with identical file, page and size
                // returns it without rendering.
                TWXCacheKit.cacheBitmap(cacheKey, thumbnail, context);
            } catch (Exception e) {
                TWXLogger.error(e.toString());
            } finally {
                if (doc != null && !doc.wasReleased()) {
                    doc.release();
                }
            }
        }
        return thumbnail;
    }

    public enum TWXPDFOrientation {
        TWXPDFOrientationPortraitOnly,
        TWXPDFOrientationLandscapeOnly,
        TWXPDFOrientationMixed,
    }

    public static TWXPDFOrientation getOrientations(String pdfPath, Context context) {
        Boolean hasPortrait = false;
        Boolean hasLandscape = false;
        PDFDocument doc = null;
        try {
            doc = new PDFDocument(pdfPath, "");
            int pageCount = doc.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                PointF pageSize = doc.getPageSize(i);
                // Both tests use >=, so a square page sets both flags and a single square page
                // makes the result Mixed.
                if (pageSize.y >= pageSize.x) {
                    hasPortrait = true;
                }
                if (pageSize.x >= pageSize.y) {
                    hasLandscape = true;
                }
                // Stops early because once both kinds have been seen the result cannot change.
                if (hasPortrait && hasLandscape) {
                    break;
                }
            }
        } catch (Exception e) {
            TWXLogger.error(e.toString());
        } finally {
            if (doc != null && !doc.wasReleased()) {
                doc.release();
            }
        }
        // If opening fails or the document has no pages, both flags stay false and PortraitOnly is
        // returned.
        return (hasLandscape && hasPortrait) ? TWXPDFOrientation.TWXPDFOrientationMixed : (hasLandscape ? TWXPDFOrientation.TWXPDFOrientationLandscapeOnly : TWXPDFOrientation.TWXPDFOrientationPortraitOnly);
    }

    public static List<OutlineItem> getOutline(String fileName, Context context) {
        List<OutlineItem> outlineList = null;
        PDFDocument doc = null;
        try {
            doc = new PDFDocument(fileName, "");
            outlineList = doc.getOutline();
            if (outlineList != null) {
                // remove nested entries
                int size = outlineList.size() - 1;
                // Walks backwards so that removing an entry does not shift the indexes still to be
                // visited. Entries whose getDeps() is above zero are dropped, leaving only
                // depth-zero items.
                for (int i = size; i >= 0; i--) {
                    if (outlineList.get(i).getDeps() > 0) {
                        outlineList.remove(outlineList.get(i));
                    }
                }
            }
        } catch (Exception e) {
            TWXLogger.error(e.toString());
        } finally {
            if (doc != null && !doc.wasReleased()) {
                doc.release();
            }
        }
        // Null when the document has no outline or when opening throws.
        return outlineList;
    }

    public static void performStartupTasks(Context context) {
        final String key = "YOUR_PLUGPDF_LICENSE_KEY";
        try {
            PlugPDF.init(context.getApplicationContext(), key);
            PlugPDF.setUpdateCheckEnabled(false);
            PropertyManager.setMaximumZoomLevel(5d);
        } catch (PlugPDFException.InvalidLicense ex) {
            TWXLogger.error("Failed to initialize PlugPDF", ex);
        }
    }

    public static boolean canBeUnlockedWithPassword(String fileName, String password) {
        boolean canBeUnlocked = false;
        try {
            // Success depends only on the constructor not throwing with this password. Any
            // exception from opening yields false, and the document is released at once.
            PDFDocument doc = new PDFDocument(fileName, password);
            doc.release();
            canBeUnlocked = true;
        } catch (Exception e) {
            // nothing to do
        }
        return canBeUnlocked;
    }

}
