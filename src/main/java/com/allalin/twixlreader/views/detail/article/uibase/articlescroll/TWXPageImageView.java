/*
 * An ImageView for one page's background. It looks up the page's image file on the article
 * rendering queue, then on the main thread loads it with Universal Image Loader and calls back
 * once it is shown. reset empties it again.
 */
package com.allalin.twixlreader.views.detail.article.uibase.articlescroll;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.queues.TWXArticleRenderingQueue;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.util.TWXFileLocator;

import java.io.File;

import needle.Needle;

public class TWXPageImageView extends ImageView {

	private TWXPage page;

	/**
	 * Refers to this view itself, for use inside the anonymous runnables.
	 */
	private ImageView mImageView;

	private TWXDetailPageArticle twxDetailPageArticle;

	public TWXPageImageView(Context context, TWXPage page, TWXDetailPageArticle twxDetailPageArticle) {
		super(context);
		this.page = page;
		setLayerType(View.LAYER_TYPE_NONE, null);
		mImageView = this;
		this.twxDetailPageArticle = twxDetailPageArticle;

	}

	/**
	 * The file is located from the page's full URL in the publication XML, its zero-based page
	 * number and its size times the article scale. The callback fires only on a completed load; a
	 * failure is just logged, so a waiting navigation never snaps.
	 */
	public void render(final ArticleLoadingListener onArticleLoaded) {

		TWXArticleRenderingQueue.execute(new Runnable() {

			@Override
			public void run() {
				File image = TWXFileLocator.getPathForUrl(page.getFull(twxDetailPageArticle.publicationsettings.getPublicationXml()), Integer.parseInt(page.getNumber())-1,
						page.getWidth() * twxDetailPageArticle.scale, page.getHeight() * twxDetailPageArticle.scale, false, twxDetailPageArticle.articleFile);
				final String imageUrl = "file:///" + image.toString();
				
				/* Renders the image in UIThread */
				Needle.onMainThread().execute(new Runnable() {
					
					@Override
					public void run() {
				
						try {
							
							// Cancelling first makes a repeated render replace any load still
							// running for this view.
							ImageLoader.getInstance().cancelDisplayTask(mImageView);

							ImageLoader.getInstance().displayImage(imageUrl, mImageView, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri, View view) {
								}

								@Override
								public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
									TWXLogger.error("Failed to load: " + imageUri + " (" + failReason.toString() + ")" + String.valueOf(failReason.getCause()));

								}

								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									// Removes any background once the real image is shown.
									setBackgroundResource(0);
									if (onArticleLoaded != null) {
										onArticleLoaded.articleLoaded();
									}
								}

								@Override
								public void onLoadingCancelled(String imageUri, View view) {
								}

							});
						
						} catch (Exception e) {
							TWXLogger.error("something wrong when rendering the image");
						}

					}
				});

			}
		});

	}

	public TWXPage getPage() {
		return page;
	}

	public void reset() {
		this.setImageBitmap(null);
		ImageLoader.getInstance().cancelDisplayTask(this);
		// This clears the loader's whole shared memory cache, not only this page's bitmap.
		ImageLoader.getInstance().clearMemoryCache();
	}

	/**
	 * Called on the main thread after the page image has loaded successfully.
	 */
	public static interface ArticleLoadingListener {
		public void articleLoaded();
	}

}
