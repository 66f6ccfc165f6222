/*
 * Shows a tall page as a vertical scroll view by decoding its image in horizontal strips, never as
 * one whole bitmap. render opens a region decoder on a worker thread. It then builds, on the UI
 * thread, up to three full-strip image views plus one view for any shorter remainder strip, all in
 * the background layer, with the interactive layer stacked above at the same full-page size. As
 * the user scrolls, onScrollChanged moves the strip view furthest from the viewport to the other
 * end and decodes the region that belongs there, so only three full-strip views ever exist.
 * cleanup drops the bitmaps and the decoder and resets the strip bookkeeping so that render can
 * build everything again.
 */
package com.allalin.twixlreader.views.detail.article.uibase.longpage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.bitmap.TWXBitmapDecoderWorkerTask;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.model.TWXPublication;
import com.allalin.twixlreader.views.detail.article.util.TWXFileLocator;

import java.io.File;
import java.io.IOException;

public class TWXLongpageScrollview extends ScrollView {
    public TWXLongpageInteractiveContainer interactiveContainer;
    private TWXLongpageBackgroundContainer backgroundContainer;
    private TWXPage longpage;
    private TWXDetailPageArticle twxDetailPageArticle;
    private TWXPublication twxPublication;
    private Context context;
    /**
     * Height in view pixels of one full strip, two thirds of the article height: a 900-pixel
     * article gives 600-pixel strips.
     */
    private int SPLIT_HEIGHT;
    /**
     * The same strip height counted in rows of the decoded source image; render sets it, and it
     * can differ from SPLIT_HEIGHT when the image is not stored at the scaled page size.
     */
    private int IMAGE_SPLIT_HEIGHT;
    /**
     * Count of full strips; the UI-thread part of render adds one more when a shorter remainder
     * strip exists.
     */
    private int totalItems;
    /**
     * Leftover page height after the full strips, in view pixels; the next field is the same
     * leftover in image rows.
     */
    private double latestVerticalHeight;
    private double latestVerticalImageHeight;
    private int pageWidth;
    private int imageWidth;
    private int pageHeight;
    private int imageHeight;
    /**
     * Full-strip count, copied before totalItems can grow, so scrolling down never moves a
     * recycled view onto the remainder strip, which keeps its own view.
     */
    private int maxImagePosition;
    private int offsetX;
    private int offsetY;
    private BitmapFactory.Options bitmapOptions;
    private BitmapRegionDecoder bitmapDecoder;
    private ImageView imageview1;
    private ImageView imageview2;
    private ImageView imageview3;
    private ImageView imageviewlatest;
    /**
     * Which of imageview1, imageview2 and imageview3 (numbered 1 to 3) holds the topmost loaded
     * strip; highImage names the one holding the bottommost.
     */
    private int lowImage = 1;
    private int highImage = 1;
    /**
     * 1-based strip numbers of the topmost and bottommost loaded strips; strip n covers view y
     * from SPLIT_HEIGHT * (n - 1).
     */
    private int lowImagePosition = 1;
    private int highImagePosition = 1;
    /**
     * Top y of the topmost loaded strip; scrolling above it loads the strip before. highImageY is
     * the top of the strip below that one, and scrolling past it frees the top view.
     */
    private int lowImageY;
    private int highImageY;
    /**
     * Guards render against running twice and keeps onScrollChanged and cleanup idle until render
     * has started.
     */
    private boolean isRendered = false;

    public TWXLongpageScrollview(Context context, TWXPage longpage, TWXDetailPageArticle twxDetailPageArticle, TWXPublication twxPublication) {
        super(context);

        this.longpage = longpage;
        this.context = context;
        this.twxDetailPageArticle = twxDetailPageArticle;
        this.twxPublication = twxPublication;

        this.backgroundContainer = new TWXLongpageBackgroundContainer(context);
        this.interactiveContainer = new TWXLongpageInteractiveContainer(context, longpage, twxDetailPageArticle);
        this.interactiveContainer.setTag("longpage");
        
        RelativeLayout container = new RelativeLayout(context);

        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);

        this.SPLIT_HEIGHT = (int) (twxDetailPageArticle.height * 2.0 / 3.0);

        this.offsetX = (int) Math.round(twxDetailPageArticle.offsetX);
        this.offsetY = (int) Math.round(twxDetailPageArticle.offsetY);
        
        // The visible window is the article height less offsetY above and below, and it sits
        // offsetY down; its content below is the full scaled page height, so the view scrolls over
        // the whole page.
        RelativeLayout.LayoutParams scrollPageParams = new RelativeLayout.LayoutParams((int)twxDetailPageArticle.width, (int)twxDetailPageArticle.height - offsetY * 2);
        scrollPageParams.setMargins(0, offsetY, 0, 0);
        this.setLayoutParams(scrollPageParams);
        RelativeLayout.LayoutParams fullPageParams = new RelativeLayout.LayoutParams((int)twxDetailPageArticle.width, (int) Math.round(longpage.getHeight() * twxDetailPageArticle.scale));

        container.setLayoutParams(fullPageParams);
        container.addView(this.backgroundContainer, fullPageParams);
        container.addView(this.interactiveContainer, fullPageParams);
        this.addView(container, fullPageParams);

        this.setBackgroundColor(Color.TRANSPARENT);

        // Touch events go to a gesture detector so that single taps can be recognised and passed
        // on as page taps.
        final GestureDetector gestureDetector = new GestureDetector(context, new GestureListener());
        View.OnTouchListener gestureTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };
        this.setOnTouchListener(gestureTouchListener);
    }
    
    public void render() {
    	// The flag is set before any work starts, so a second call while decoding is still running
    	// does nothing; if opening the decoder fails, it stays set until cleanup.
    	if (!this.isRendered) {
			this.isRendered = true;
	        // Finding the file and opening the decoder happen off the UI thread; building views
	        // must happen on it, hence the later runOnUiThread.
	        Thread thread = new Thread() {
	            public void run() {
	            	try {
	            		// The page's width and height are scaled to view pixels, and its number
	            		// string is parsed and lowered by one for the lookup.
	            		File imageFile = TWXFileLocator.getPathForUrl(longpage.getFull(twxPublication.getPublicationXml()), Integer.parseInt(longpage.getNumber()) - 1, longpage.getWidth() * twxDetailPageArticle.scale, longpage.getHeight() * twxDetailPageArticle.scale, false, twxDetailPageArticle.articleFile);
	                    bitmapDecoder = BitmapRegionDecoder.newInstance(imageFile.toString(), true);
	                } catch (IOException e) {
	                    TWXLogger.error(e.toString());
	                    return;
	                }
	
	                pageWidth = (int)(longpage.getWidth() * twxDetailPageArticle.scale);
	                imageWidth = bitmapDecoder.getWidth();
	
	                pageHeight = (int)(longpage.getHeight() * twxDetailPageArticle.scale);
	                imageHeight = bitmapDecoder.getHeight();
	                // Integer scaling of the strip height into image rows: a 2000-pixel page, a
	                // 4000-row image and 600-pixel strips give 4000 * 600 / 2000 = 1200 rows.
	                IMAGE_SPLIT_HEIGHT = (imageHeight * SPLIT_HEIGHT) / pageHeight;
	                bitmapOptions = new BitmapFactory.Options();
	
	                // Continuing the example, 2000 / 600 gives 3 full strips and 2000 % 600 leaves
	                // 200 pixels; the image remainder below is 4000 % 1200 = 400 rows.
	                totalItems = pageHeight / SPLIT_HEIGHT;
	                latestVerticalHeight = pageHeight % SPLIT_HEIGHT;
	                // A zero strip height in rows would make the modulo throw ArithmeticException,
	                // so the remainder is taken as zero instead.
	                if (IMAGE_SPLIT_HEIGHT > 0) {
	                    latestVerticalImageHeight = imageHeight % IMAGE_SPLIT_HEIGHT;
	                } else {
	                    latestVerticalImageHeight = 0;
	                }
	
	                maxImagePosition = totalItems;
	
	                // Start with strip 1 at the top, so scrolling down first acts once the scroll
	                // passes the top of strip 2.
	                lowImageY = 0;
	                highImageY = SPLIT_HEIGHT;
	                
	                // Without an activity, no strip views are built, though isRendered remains
	                // true.
	                if (twxDetailPageArticle.getActivity() != null) {
		                twxDetailPageArticle.getActivity().runOnUiThread(new Thread(new Runnable(){
		                    @Override
		                    public void run(){
		                        // Strip 1 takes image rows 0 to IMAGE_SPLIT_HEIGHT - 1 and sits at
		                        // y 0; FIT_XY stretches the decoded region to pageWidth by
		                        // SPLIT_HEIGHT whatever the image's own resolution, and offsetX
		                        // shifts it right.
		                        if (totalItems > 0) {
		                            imageview1 = new ImageView(context);
		                            TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask (imageview1, bitmapDecoder, bitmapOptions);
		                            // The arguments are the region's left and top, then its right
		                            // and bottom, each ending one short of where the next strip
		                            // begins.
		                            task.execute(0, 0, imageWidth - 1, IMAGE_SPLIT_HEIGHT - 1);
		                            imageview1.setLayerType(View.LAYER_TYPE_NONE, null);
		
		                            imageview1.setScaleType(ImageView.ScaleType.FIT_XY);
		
		                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pageWidth, SPLIT_HEIGHT);
		                            layoutParams.setMargins(offsetX, 0, 0, 0);
		
		                            imageview1.setLayoutParams(layoutParams);
		                            backgroundContainer.addView(imageview1);
		                        }
		
		                        if (totalItems > 1) {
		                            imageview2 = new ImageView(context);
		                            TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask (imageview2, bitmapDecoder, bitmapOptions);
		                            task.execute(0, IMAGE_SPLIT_HEIGHT, imageWidth - 1, IMAGE_SPLIT_HEIGHT * 2 - 1);
		
		                            imageview2.setLayerType(View.LAYER_TYPE_NONE, null);
		                            imageview2.setScaleType(ImageView.ScaleType.FIT_XY);
		                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pageWidth, SPLIT_HEIGHT);
		
		                            layoutParams.setMargins(offsetX, SPLIT_HEIGHT, 0, 0);
		                            imageview2.setLayoutParams(layoutParams);
		                            backgroundContainer.addView(imageview2);
		
		                            // The bottom loaded strip is now the second view; a third
		                            // strip below updates this again.
		                            highImage = 2;
		                            highImagePosition = 2;
		                        }
		
		                        if (totalItems > 2) {
		                            imageview3 = new ImageView(context);
		                            TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask (imageview3, bitmapDecoder, bitmapOptions);
		                            task.execute(0, IMAGE_SPLIT_HEIGHT * 2, imageWidth - 1, IMAGE_SPLIT_HEIGHT * 3 - 1);
		
		                            imageview3.setLayerType(View.LAYER_TYPE_NONE, null);
		                            imageview3.setScaleType(ImageView.ScaleType.FIT_XY);
		                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pageWidth, SPLIT_HEIGHT);
		
		                            layoutParams.setMargins(offsetX, SPLIT_HEIGHT * 2, 0, 0);
		                            imageview3.setLayoutParams(layoutParams);
		                            backgroundContainer.addView(imageview3);
		
		                            highImage = 3;
		                            highImagePosition = 3;
		                        }
		
		                        // In the example the remainder view decodes rows 3600 to 3999 and
		                        // sits at y 1800 with height 200.
		                        if (latestVerticalHeight > 0) {
		                            imageviewlatest = new ImageView(context);
		                            TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask (imageviewlatest, bitmapDecoder, bitmapOptions);
		                            task.execute(0, totalItems * IMAGE_SPLIT_HEIGHT, imageWidth - 1, (int)(totalItems * IMAGE_SPLIT_HEIGHT + latestVerticalImageHeight) - 1);
		
		                            imageviewlatest.setScaleType(ImageView.ScaleType.FIT_XY);
		
		                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pageWidth, (int)latestVerticalHeight);
		
		                            layoutParams.setMargins(offsetX, totalItems * SPLIT_HEIGHT, 0, 0);
		                            imageviewlatest.setLayoutParams(layoutParams);
		                            backgroundContainer.addView(imageviewlatest);
		
		                            // The remainder now counts as an item, but maxImagePosition
		                            // was copied earlier and does not change.
		                            totalItems++;
		                        }
		                    }
		                }));
	                }
	            }
	        };
	        thread.start();
	        // The overlay renders at once on the calling thread, without waiting for the strips to
	        // decode.
	        this.interactiveContainer.render();
    	}
    }
    
    public void runAutoPlay() {
        this.interactiveContainer.runAutoPlay();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        
        if (this.isRendered) {
            // A zero change takes the downward branch, where nothing happens unless the scroll is
            // already past highImageY.
            int dy = t - oldt;
            if (dy < 0) { // Scroll up
                // At strip 1 there is nothing above to load. A long jump shifts one strip per pass.
                if (lowImagePosition > 1) {
                    // The view holding the bottom strip is reused for the strip above the top one.
                    // Example: the top strip is 2 at y 600 and t is 500; the view holding strip 4
                    // decodes strip 1 (image rows 0 to 1199) and moves to y 0, leaving strips 1 to
                    // 3 with lowImageY 0 and highImageY 600.
                    while (t < lowImageY && lowImagePosition > 1) {
                        if (highImage == 1) {
                        	TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask (imageview1, bitmapDecoder, bitmapOptions);
		                    // Strip lowImagePosition - 1 in 1-based numbering has zero-based index
		                    // lowImagePosition - 2, which gives both its image rows and its view
		                    // y.
		                    task.execute(0, IMAGE_SPLIT_HEIGHT * (lowImagePosition - 2), imageWidth - 1, IMAGE_SPLIT_HEIGHT * (lowImagePosition - 1) - 1);
		                            
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pageWidth, SPLIT_HEIGHT);
                            layoutParams.setMargins(offsetX, SPLIT_HEIGHT * (lowImagePosition - 2), 0, 0);
                            imageview1.setLayoutParams(layoutParams);
                            
                            // The three views keep a fixed cyclic order 1, 2, 3: the reused view
                            // becomes the top, and the view before it in that cycle becomes the
                            // bottom.
                            highImage = 3;
                            lowImage = 1;
                            lowImagePosition--;
                            highImagePosition--;
                            lowImageY = lowImageY - SPLIT_HEIGHT;
                            highImageY = highImageY - SPLIT_HEIGHT;
                        } else if (highImage == 2) {
                        	TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask (imageview2, bitmapDecoder, bitmapOptions);
		                    task.execute(0, IMAGE_SPLIT_HEIGHT * (lowImagePosition - 2), imageWidth - 1, IMAGE_SPLIT_HEIGHT * (lowImagePosition - 1) - 1);
		                            
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pageWidth, SPLIT_HEIGHT);
                            layoutParams.setMargins(offsetX, SPLIT_HEIGHT * (lowImagePosition - 2), 0, 0);
                            imageview2.setLayoutParams(layoutParams);
                            
                            highImage = 1;
                            lowImage = 2;
                            lowImagePosition--;
                            highImagePosition--;
                            lowImageY = lowImageY - SPLIT_HEIGHT;
                            highImageY = highImageY - SPLIT_HEIGHT;
                        } else if (highImage == 3) {
                        	TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask (imageview3, bitmapDecoder, bitmapOptions);
		                    task.execute(0, IMAGE_SPLIT_HEIGHT * (lowImagePosition - 2), imageWidth - 1, IMAGE_SPLIT_HEIGHT * (lowImagePosition - 1) - 1);
		                            
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pageWidth, SPLIT_HEIGHT);
                            layoutParams.setMargins(offsetX, SPLIT_HEIGHT * (lowImagePosition - 2), 0, 0);
                            imageview3.setLayoutParams(layoutParams);
                            
                            highImage = 2;
                            lowImage = 3;
                            lowImagePosition--;
                            highImagePosition--;
                            lowImageY = lowImageY - SPLIT_HEIGHT;
                            highImageY = highImageY - SPLIT_HEIGHT;
                        }
                    }
                }
            } else { // Scroll down
                // This stops once the bottom loaded strip is the last full strip. A long jump or
                // fling shifts one strip per pass.
                if (maxImagePosition > highImagePosition) {
                    // The top view is reused for the strip below the bottom one. Example with 8
                    // full strips: strips 1 to 3 are loaded and t reaches 700, past highImageY
                    // 600; imageview1 decodes strip 4 and moves to y 1800, leaving strips 2 to 4
                    // with lowImageY 600 and highImageY 1200.
                    while (t > highImageY && maxImagePosition > highImagePosition) {
                        if (lowImage == 1) {
                        	TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask (imageview1, bitmapDecoder, bitmapOptions);
		                    // The new strip's zero-based index equals the old 1-based
		                    // highImagePosition, which sets both its image rows and its view y.
		                    task.execute(0, IMAGE_SPLIT_HEIGHT * highImagePosition, imageWidth - 1, IMAGE_SPLIT_HEIGHT * (highImagePosition + 1) - 1);
		
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pageWidth, SPLIT_HEIGHT);
                            layoutParams.setMargins(offsetX, SPLIT_HEIGHT * highImagePosition, 0, 0);
                            imageview1.setLayoutParams(layoutParams);
                            
                            // The reused view becomes the bottom, and the next view in the 1, 2, 3
                            // cycle becomes the top.
                            highImage = 1;
                            lowImage = 2;
                            lowImagePosition++;
                            highImagePosition++;
                            lowImageY = lowImageY + SPLIT_HEIGHT;
                            highImageY = highImageY + SPLIT_HEIGHT;
                        } else if (lowImage == 2) {
                        	TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask (imageview2, bitmapDecoder, bitmapOptions);
		                    task.execute(0, IMAGE_SPLIT_HEIGHT * highImagePosition, imageWidth - 1, IMAGE_SPLIT_HEIGHT * (highImagePosition + 1) - 1);
		                            
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pageWidth, SPLIT_HEIGHT);
                            layoutParams.setMargins(offsetX, SPLIT_HEIGHT * highImagePosition, 0, 0);
                            imageview2.setLayoutParams(layoutParams);
                            
                            highImage = 2;
                            lowImage = 3;
                            lowImagePosition++;
                            highImagePosition++;
                            lowImageY = lowImageY + SPLIT_HEIGHT;
                            highImageY = highImageY + SPLIT_HEIGHT;
                        } else if (lowImage == 3) {
                        	TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask (imageview3, bitmapDecoder, bitmapOptions);
		                    task.execute(0, IMAGE_SPLIT_HEIGHT * highImagePosition, imageWidth - 1, IMAGE_SPLIT_HEIGHT * (highImagePosition + 1) - 1);
		                            
                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pageWidth, SPLIT_HEIGHT);
                            layoutParams.setMargins(offsetX, SPLIT_HEIGHT * highImagePosition, 0, 0);
                            imageview3.setLayoutParams(layoutParams);
                            
                            highImage = 3;
                            lowImage = 1;
                            lowImagePosition++;
                            highImagePosition++;
                            lowImageY = lowImageY + SPLIT_HEIGHT;
                            highImageY = highImageY + SPLIT_HEIGHT;
                        }
                    }
                }
            }
        }
    }

    public void scrollToTop() {
        // Posted to the view's message queue, so the jump runs later on the UI thread and not at
        // the moment of the call.
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_UP);
            }
        });
    }

    public void scrollToBottom() {
        post(new Runnable() {
            @Override
            public void run() {
                fullScroll(View.FOCUS_DOWN);
            }
        });
    }
    
    public void cleanup() {
    	// Does nothing, including the overlay cleanup, unless render has started since the last
    	// cleanup.
    	if (this.isRendered) {
			if (this.imageview1 != null) {
		        // Bitmaps are detached from the views before the decoder that produced them is
		        // recycled.
		        this.imageview1.setImageBitmap(null);
		    }
		    if (this.imageview2 != null) {
		        this.imageview2.setImageBitmap(null);
		    }
		    if (this.imageview3 != null) {
		        this.imageview3.setImageBitmap(null);
		    }
		    if (this.imageviewlatest != null) {
		        this.imageviewlatest.setImageBitmap(null);
		    }
		    if (this.bitmapDecoder != null) {
		        this.bitmapDecoder.recycle();
		    }
		    // render adds new strip views.
		    this.backgroundContainer.removeAllViews();
		    
		    // The strip counters go back to their state before render; lowImageY and highImageY
		    // are set again by render itself.
		    this.lowImage = 1;
		    this.highImage = 1;
		    this.lowImagePosition = 1;
		    this.highImagePosition = 1;

		    this.cleanupInteractiveContent();
		    
		    // Cleared last, so a later render call rebuilds both layers.
		    this.isRendered = false;
    	}
    }

    public void cleanupInteractiveContent() {
        this.interactiveContainer.cleanup();
    }
    
    public void stopAutoPlay() {
        this.interactiveContainer.stopAutoPlay();
    }

    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Converts the tap to page coordinates by adding the scroll position and the top
            // margin the window was placed at.
            twxDetailPageArticle.tapCheck(event.getX(), event.getY() + getScrollY() + twxDetailPageArticle.offsetY);
            return super.onSingleTapConfirmed(event);
        }
    }
}
