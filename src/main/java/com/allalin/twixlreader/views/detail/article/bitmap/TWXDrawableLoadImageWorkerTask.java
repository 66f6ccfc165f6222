/*
 * Decodes one image file off the UI thread through TWXFile.loadImage, using the page number,
 * target size, transparency flag and the article page's scale and article file. It then sets the
 * result on the image view if that view still exists.
 */
package com.allalin.twixlreader.views.detail.article.bitmap;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.util.TWXFile;

import java.lang.ref.WeakReference;

public class TWXDrawableLoadImageWorkerTask extends AsyncTask<String, Void, Drawable> {
    /**
     * Held weakly so a pending task does not keep a discarded view alive.
     */
    private final WeakReference<ImageView> imageViewReference;
    private int pageNumber;
    private double width;
    private double height;
    private boolean transparency;

    private String file = "";
    private TWXDetailPageArticle twxDetailPageArticle;

    public  TWXDrawableLoadImageWorkerTask(TWXDetailPageArticle twxDetailPageArticle, ImageView imageView, int pageNumber, double width, double height, boolean transparency) {
        imageViewReference = new WeakReference<ImageView>(imageView);
        this.pageNumber = pageNumber;
        this.width = width;
        this.height = height;
        this.transparency = transparency;

        this.twxDetailPageArticle = twxDetailPageArticle;
    }

    /**
     * Background processing.
     */
    @Override
    protected Drawable doInBackground(String... params) {
        file = params[0];
        // An empty path returns null without touching the file system.
        return !file.equals("") ? TWXFile.loadImage(file, pageNumber, width, height, transparency, this.twxDetailPageArticle.scale, this.twxDetailPageArticle.articleFile) : null;
    }

    /**
     * Postprocessing on UI thread.
     */
    @Override
    protected void onPostExecute(Drawable drawable) {
        // A null drawable, from an empty path or a failed load, leaves the view's current image in
        // place.
        if(imageViewReference != null && drawable != null) {
            final ImageView imageView = imageViewReference.get();
            if(imageView != null) {
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
