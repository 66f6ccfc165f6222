package com.allalin.twixlreader.views.detail.article.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.allalin.twixlreader.shared.core.TWXLogger;

import java.lang.ref.WeakReference;

/**
 * Decodes one region of a large image in the background and sets it on an ImageView if the view
 * still exists. Executed with the region's left, top, right and bottom, where right and bottom
 * are the last column and row of the region.
 */
public class TWXBitmapDecoderWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

    private final WeakReference<ImageView> imageViewReference;
    private final BitmapRegionDecoder decoder;
    private final BitmapFactory.Options options;

    public TWXBitmapDecoderWorkerTask(ImageView imageView, BitmapRegionDecoder decoder, BitmapFactory.Options options) {
        this.imageViewReference = new WeakReference<ImageView>(imageView);
        this.decoder = decoder;
        this.options = options;
    }

    @Override
    protected Bitmap doInBackground(Integer... bounds) {
        // The owner recycles the decoder when its view is cleaned up, possibly while tasks wait.
        synchronized (decoder) {
            if (decoder.isRecycled()) return null;
            Rect region = new Rect(Math.max(0, bounds[0]), Math.max(0, bounds[1]),
                    Math.min(bounds[2] + 1, decoder.getWidth()), Math.min(bounds[3] + 1, decoder.getHeight()));
            if (region.isEmpty()) return null;
            try {
                return decoder.decodeRegion(region, options);
            } catch (RuntimeException e) {
                TWXLogger.error("Could not decode image region " + region + ": " + e);
                return null;
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        ImageView imageView = imageViewReference.get();
        if (imageView != null && bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
