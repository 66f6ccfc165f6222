/*
 * Sets up the shared Universal Image Loader with in-memory caching as the default, and saves
 * bitmaps as PNG files.
 */
package com.allalin.twixlreader.shared.kits;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class TWXImageKit {

    private TWXImageKit() {
    }

    /** Starts Universal Image Loader once; later calls (every enter-foreground) leave it as it is. */
    public static synchronized void performStartupTasks(Context context) {
        // synchronized together with isInited keeps two first calls at the same time from both
        // calling init.
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
            // The application context keeps the loader from holding on to an activity.
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context.getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .build());
        }
    }

    public static void writeBitmapToFile(Bitmap bitmap, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect. A false return from
            // compress becomes an IOException, and the stream is closed either way.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Failed to write PNG: " + file);
            }
        }
    }
}
