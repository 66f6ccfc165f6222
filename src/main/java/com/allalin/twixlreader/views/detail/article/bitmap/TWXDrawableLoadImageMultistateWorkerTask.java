/*
 * Decodes one image file off the UI thread through TWXFile.loadImage, using the page number,
 * target size, transparency flag and the article page's scale and article file. On the UI thread
 * it sets the result on the image view and tells the multistate view flipper which state type has
 * finished loading. The image view is held weakly, so a pending task does not keep a discarded
 * view alive.
 */
package com.allalin.twixlreader.views.detail.article.bitmap;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.uibase.multistate.TWXMultistateViewFlipper;
import com.allalin.twixlreader.views.detail.article.util.TWXFile;

import java.lang.ref.WeakReference;

/**
 * Loads an image into an ImageView in the background and notifies the multistate view flipper.
 */
public class TWXDrawableLoadImageMultistateWorkerTask extends AsyncTask<String, Void, Drawable> {
    /**
     * A weak reference, so the view can be collected while the task is running; onPostExecute
     * checks whether it still exists.
     */
    private final WeakReference<ImageView> imageViewReference;
    private int pageNumber;
    private double width;
    private double height;
    private boolean transparency;
    /**
     * Passed back to the flipper so it knows which of its states received an image.
     */
    private String type;

    private TWXMultistateViewFlipper multistateViewFlipper;

    /**
     * Filled from the first execute argument in doInBackground.
     */
    private String file = "";
    private TWXDetailPageArticle twxDetailPageArticle;

    public TWXDrawableLoadImageMultistateWorkerTask(TWXDetailPageArticle twxDetailPageArticle, ImageView imageView, int pageNumber, double width, double height, boolean transparency, TWXMultistateViewFlipper multistateViewFlipper, String type) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        this.pageNumber = pageNumber;
        this.width = width;
        this.height = height;
        this.transparency = transparency;

        this.multistateViewFlipper = multistateViewFlipper;
        this.type = type;

        this.twxDetailPageArticle = twxDetailPageArticle;
    }

    /**
     * Background processing.
     */
    @Override
    protected Drawable doInBackground(String... params) {
        file = params[0];
        // An empty path returns null without loading anything, and the flipper is then never
        // notified for this type.
        return !file.equals("")  ? TWXFile.loadImage(file, pageNumber, width, height, transparency, this.twxDetailPageArticle.scale, this.twxDetailPageArticle.articleFile) : null;
    }

    /**
     * Postprocessing on UI thread.
     */
    @Override
    protected void onPostExecute(Drawable drawable) {
        // A null drawable, from an empty path or a failed load, leaves the view unchanged.
        if (imageViewReference != null && drawable != null) {
            final ImageView imageView = imageViewReference.get();
            if (imageView != null) {
                imageView.setImageDrawable(drawable);
                // The flipper is notified only after the image is set, and only if the view still
                // exists.
                multistateViewFlipper.postExecute(type);
            }
        }
    }
}
