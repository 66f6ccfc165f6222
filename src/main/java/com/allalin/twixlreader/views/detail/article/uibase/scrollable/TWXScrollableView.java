/*
 * Shows a tall scrollable image as the background of a vertical ScrollView by decoding it in
 * horizontal strips with a BitmapRegionDecoder, while movie placeholders, web viewers and autoplay
 * movies live in a separate interactive layer under that background. The constructor opens the
 * decoder on a worker thread, then on the UI thread lays out up to three full strips plus a
 * shorter final strip. onScrollChanged later re-decodes and moves those three strip views so they
 * follow the scroll position. A touch listener decides when the parent may take over a gesture,
 * snaps to page positions when paging is enabled, and feeds a GestureDetector whose taps go to the
 * article's hit testing. runAutoPlay and cleanUp are public entry points, and cleanUp releases the
 * decoder and images.
 */
package com.allalin.twixlreader.views.detail.article.uibase.scrollable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.bitmap.TWXBitmapDecoderWorkerTask;
import com.allalin.twixlreader.views.detail.article.model.TWXMovie;
import com.allalin.twixlreader.views.detail.article.model.TWXScrollable;
import com.allalin.twixlreader.views.detail.article.model.TWXSound;
import com.allalin.twixlreader.views.detail.article.model.TWXWebviewer;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUINestedMovie;
import com.allalin.twixlreader.views.detail.article.uibase.TWXUISound;
import com.allalin.twixlreader.views.detail.article.uibase.webview.TWXUIWebview;
import com.allalin.twixlreader.views.detail.article.util.TWXFileLocator;

import java.io.File;
import java.io.IOException;

/**
 * Basic principle: Display the scrollable's image as a background, decoded in
 * horizontal strips on demand while scrolling. Interactive elements are kept
 * in a separate container.
 */

public class TWXScrollableView extends ScrollView {

	/**
	 * Opened on the worker thread in the constructor, so it stays null until that finishes, and
	 * also if the file cannot be opened; every strip decode and the scroll recycling read it.
	 */
	private BitmapRegionDecoder bitmapDecoder;

	/**
	 * On-screen size of the whole scrollable content at the article's scale; strip views are
	 * pageWidth wide, and their vertical placement uses this coordinate space.
	 */
	private int pageWidth;
	private int pageHeight;
	/**
	 * Pixel size of the source image as reported by the decoder; decode rectangles are in these
	 * coordinates, and FIT_XY stretches each decoded strip to its on-screen size.
	 */
	private int imageWidth;
	private int imageHeight;

	private BitmapFactory.Options bitmapOptions;

	private TWXScrollable scrollable;

	private Context mContext;
	private int SPLIT_HEIGHT; // split the page to multiple parts, units: pixel
	private int IMAGE_SPLIT_HEIGHT; // same split height, in pixels of the
									// source image
	private ImageView imageview1;
	private Bitmap bitmap1;
	private ImageView imageview2;
	private Bitmap bitmap2;
	private ImageView imageview3;
	private Bitmap bitmap3;
	/**
	 * Holds the final strip, which is shorter than SPLIT_HEIGHT; it is laid out once and
	 * onScrollChanged never moves it.
	 */
	private ImageView imageviewlatest;
	private Bitmap bitmaplatest;
	/**
	 * On-screen and source heights of that final strip, the remainders left after the full strips;
	 * a zero on-screen remainder means no final strip is added.
	 */
	private double latestVerticalHeight;
	private double latestVerticalImageHeight;
	/**
	 * Count of full strips; it is incremented once more on the UI thread when the final partial
	 * strip is added.
	 */
	private int totalItems;

	/**
	 * Two paging snap targets, starting at 0 and one visible height; ACTION_UP scrolls to one of
	 * them and may shift both by one visible height.
	 */
	private int pagingPos1;
	private int pagingPos2;
	private int mTouchSlop; // dead zone for scroll

	/**
	 * Ring state of the three reusable strip views. lowImage and highImage are the indices (1 to
	 * 3) of the views holding the topmost and bottommost strips. The Position fields are their
	 * 1-based strip numbers, and lowImageY and highImageY are the scroll offsets that trigger
	 * moving a view.
	 */
	private int lowImage = 1;
	private int highImage = 1;
	private int lowImagePosition = 1;
	private int highImagePosition = 1;
	private int lowImageY;
	private int highImageY;
	/**
	 * Number of full strips; scrolling down never decodes a strip past this number.
	 */
	private int maxImagePosition;

	/**
	 * Set by onScrollChanged when the scroll offset reaches either end, so that a further drag in
	 * that direction is handed to the parent.
	 */
	private boolean hitBorderTop;
	private boolean hitBorderBottom;
	/**
	 * Touch point of the latest ACTION_DOWN and the reference for drag distances; onScrollChanged
	 * also overwrites mLastTouchY at either border.
	 */
	private float mLastTouchX;
	private float mLastTouchY;

	private TWXDetailPageArticle twxDetailPageArticle;

	private TWXScrollableBackgroundContainer backgroundContainer;
	private TWXScrollableInteractiveContainer interactiveContainer;
	private ScrollView scrollview;

	/**
	 * Created on the thread that builds the view, so runnables posted by scrollSmooth run on that
	 * thread's looper.
	 */
	private Handler mHandler = new Handler();

	public TWXScrollableView(final Context context,
			final TWXDetailPageArticle twxDetailPageArticle,
			TWXScrollable scrollable) {

		super(context);

		this.scrollable = scrollable;

		mContext = context;
		this.twxDetailPageArticle = twxDetailPageArticle;
		// With an article height of 900, for example, each strip is 600 pixels on screen.
		SPLIT_HEIGHT = (int) (twxDetailPageArticle.height * 2.0 / 3.0); // two
																		// thirds
																		// of
																		// the
																		// page
																		// height
		pagingPos1 = 0;
		pagingPos2 = scrollable.getScaledH(twxDetailPageArticle.scale);

		// The overfling distance is the threshold a vertical drag must exceed before border
		// hand-off or paging reacts.
		mTouchSlop = ViewConfiguration.get(context)
				.getScaledOverflingDistance();

		// The view starts at the top, so a downward drag before any scrolling is offered to the
		// parent.
		hitBorderTop = true;
		hitBorderBottom = false;

		backgroundContainer = new TWXScrollableBackgroundContainer(context);
		interactiveContainer = new TWXScrollableInteractiveContainer(context);
		interactiveContainer.setTag("default");

		// Opening the decoder reads the file, so it runs off the UI thread; all view creation is
		// then handed back to the UI thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					File imageFile = TWXFileLocator.getPathForUrl(
							scrollable.getFile(), 0, scrollable.getContentW(),
							scrollable.getContentH(), true,
							twxDetailPageArticle.articleFile);
					// The true argument requests a shareable decoder.
					bitmapDecoder = BitmapRegionDecoder.newInstance(
							imageFile.toString(), true);
				} catch (IOException e) {
					// On failure nothing below runs, so no background strips are created.
					TWXLogger.error(e.toString());
					return;
				}

				pageWidth = scrollable.getScaledContentW(twxDetailPageArticle.scale);
				imageWidth = bitmapDecoder.getWidth();
				pageHeight = scrollable.getScaledContentH(twxDetailPageArticle.scale);
				imageHeight = bitmapDecoder.getHeight();
				// Integer scaling of the strip height into source rows: content 3200 high on
				// screen, strips of 500 and a 6400-pixel image give 6400 * 500 / 3200 = 1000 rows
				// per strip.
				IMAGE_SPLIT_HEIGHT = imageHeight * SPLIT_HEIGHT / pageHeight;

				bitmapOptions = new BitmapFactory.Options();

				// In that example, 3200 / 500 gives 6 full strips and a 200-pixel final strip on
				// screen, and 6400 % 1000 = 400 source rows for it.
				totalItems = pageHeight / SPLIT_HEIGHT;
				latestVerticalHeight = pageHeight % SPLIT_HEIGHT;
				latestVerticalImageHeight = imageHeight % IMAGE_SPLIT_HEIGHT;

				// Recycling starts with strips 1 to 3 in place, and the first downward threshold
				// is the bottom of strip 1.
				maxImagePosition = totalItems;
				lowImageY = 0;
				highImageY = SPLIT_HEIGHT;

			//  load the first 3 bitmaps and the remaining bottom part
			twxDetailPageArticle.getActivity().runOnUiThread(new Thread(
				new Runnable() {
					public void run() {
						// Each strip view has its decode task started before it is attached; the
						// end coordinates passed are one less than the start of the next strip.
						if (totalItems > 0) {
							imageview1 = new ImageView(mContext);
							TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask(
								imageview1, bitmapDecoder, bitmapOptions);
							task.execute(0,	0, imageWidth - 1, IMAGE_SPLIT_HEIGHT - 1);
							imageview1.setLayerType(View.LAYER_TYPE_NONE, null);
							imageview1.setScaleType(ImageView.ScaleType.FIT_XY);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									pageWidth, SPLIT_HEIGHT);
							layoutParams.setMargins(0, 0, 0, 0);
							imageview1.setLayoutParams(layoutParams);
							backgroundContainer.addView(imageview1);
						}

						// Each extra strip moves highImage and highImagePosition to it. With three
						// strips or fewer, highImagePosition therefore starts at or above
						// maxImagePosition, and onScrollChanged never moves a view.
						if (totalItems > 1) {
							imageview2 = new ImageView(mContext);
							TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask(
								imageview2, bitmapDecoder, bitmapOptions);
							task.execute(0,	IMAGE_SPLIT_HEIGHT, imageWidth - 1, IMAGE_SPLIT_HEIGHT * 2 - 1);
							imageview2.setLayerType(View.LAYER_TYPE_NONE, null);
							imageview2.setScaleType(ImageView.ScaleType.FIT_XY);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pageWidth, SPLIT_HEIGHT);
							layoutParams.setMargins(0, SPLIT_HEIGHT, 0, 0);
							imageview2.setLayoutParams(layoutParams);

							backgroundContainer.addView(imageview2);

							highImage = 2;
							highImagePosition = 2;
						}
						if (totalItems > 2) {
							imageview3 = new ImageView(mContext);
							TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask(
									imageview3, bitmapDecoder,
									bitmapOptions);
							task.execute(0,
									IMAGE_SPLIT_HEIGHT * 2, imageWidth - 1,
									IMAGE_SPLIT_HEIGHT * 3 - 1);
							imageview3.setLayerType(View.LAYER_TYPE_NONE, null);
							imageview3
									.setScaleType(ImageView.ScaleType.FIT_XY);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(pageWidth, SPLIT_HEIGHT);
							layoutParams.setMargins(0, SPLIT_HEIGHT * 2, 0,
									0);
							imageview3.setLayoutParams(layoutParams);
							backgroundContainer.addView(imageview3);

							highImage = 3;
							highImagePosition = 3;
						}

						// The final strip sits right under the last full strip at totalItems *
						// SPLIT_HEIGHT, with its own height: 6 * 500 = 3000 and 200 high in the
						// example above.
						if (latestVerticalHeight > 0) {
							imageviewlatest = new ImageView(mContext);
							TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask(
									imageviewlatest,
									bitmapDecoder, bitmapOptions);

							task.execute(0, totalItems * IMAGE_SPLIT_HEIGHT,
									imageWidth - 1, (int) (totalItems
											* IMAGE_SPLIT_HEIGHT + latestVerticalImageHeight) - 1);
							imageviewlatest
									.setScaleType(ImageView.ScaleType.FIT_XY);
							RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
									pageWidth, (int) latestVerticalHeight);
							layoutParams.setMargins(0, totalItems
									* SPLIT_HEIGHT, 0, 0);
							imageviewlatest.setLayoutParams(layoutParams);
							backgroundContainer.addView(imageviewlatest);

							totalItems++;
						}
					}
				}));
			}
		};
		thread.start();

		setVerticalScrollBarEnabled(scrollable.isShowScrollbars());
		setHorizontalScrollBarEnabled(scrollable.isShowScrollbars());

		final RelativeLayout container = new RelativeLayout(mContext);

		final RelativeLayout.LayoutParams fullPageParams = new RelativeLayout.LayoutParams(
				scrollable.getScaledContentW(twxDetailPageArticle.scale),
				scrollable.getScaledContentH(twxDetailPageArticle.scale));

		// Because it is added after the interactive layer, the background container is drawn over
		// it; both span the full content size.
		container.addView(interactiveContainer, fullPageParams);
		container.addView(backgroundContainer, fullPageParams); // on top of
																// interactive
																// container

		
		addView(container, fullPageParams);
		

		setLayoutParams(fullPageParams);

		// parent
		scrollview = twxDetailPageArticle.getScrollView();

		// The scrollable's full-visible scale is used to size movie placeholders and autoplay
		// movies inside the content.
		final float defaultScale = scrollable.getFullVisibleScale();

		// Placeholders and web viewers are added right away; movies themselves start only through
		// runAutoPlay.
		checkScrollableContent(scrollable, interactiveContainer, defaultScale);

		// Handle taps on the interactive scrollable in the parent
		class GestureListener extends
				GestureDetector.SimpleOnGestureListener {
			@Override
			public boolean onSingleTapConfirmed(final MotionEvent e) {
				// The tap is first tested against the scrollable's own content, turning view y
				// into content y by adding the scroll offset. Only a miss goes to the page-level
				// tapCheck, with the tap moved into page coordinates through the article offsets
				// and the scrollable's scaled origin.
				if (!twxDetailPageArticle.tapCheckScrollable(
						scrollable, interactiveContainer,
						(int) e.getX(),
						(int) e.getY() + getScrollY()
						)) {
					twxDetailPageArticle.tapCheck(twxDetailPageArticle.offsetX
							+ e.getX() + scrollable.getX()
							* twxDetailPageArticle.scale,
							twxDetailPageArticle.offsetY + e.getY()
									+ scrollable.getY()
									* twxDetailPageArticle.scale
							);
				}
				return super.onSingleTapConfirmed(e);
			}

			/**
			 * Claiming the gesture on every down stops the parent from intercepting until the
			 * touch listener explicitly releases it.
			 */
			@Override
			public boolean onDown(final MotionEvent event) {
				// Disallow ScrollView to intercept touch events.
				getParent().requestDisallowInterceptTouchEvent(true);

				// Must return true to get rest of the events
				return true;
			}
		}

		final GestureDetector gestureDetector = new GestureDetector(mContext,
				new GestureListener());

		OnTouchListener gestureTouchListener = new OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			// Differences are measured from the last ACTION_DOWN, so they grow over the whole drag
			// rather than per move event.
			final float x = event.getX();
			final float y = event.getY();
			final int yDiff = (int) Math.abs(y - mLastTouchY);
			final int xDiff = (int) Math.abs(x - mLastTouchX);

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastTouchX = event.getX();
				mLastTouchY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				// A horizontal drag wider than a third of the visible width is released to the
				// parent.
				if (xDiff > scrollable.getScaledW(twxDetailPageArticle.scale) / 3) {
					// let the parent handle horizontal swipes
					getParent().requestDisallowInterceptTouchEvent(false);
				}

				// At the top, a downward finger movement cannot scroll this view any further, and
				// at the bottom neither can an upward one, so in those cases the parent may take
				// the gesture.
				if (yDiff > mTouchSlop) {
					if (hitBorderTop && y - mLastTouchY > 0) {
						getParent().requestDisallowInterceptTouchEvent(
								false);
					} else if (hitBorderBottom && y - mLastTouchY < 0) {
						getParent().requestDisallowInterceptTouchEvent(
								false);
					}
				}

				break;

			case MotionEvent.ACTION_UP: // WHEN TOUCH_UP
				// Paging on release works as follows. A drag shorter than half the visible height
				// snaps to one target, and a longer one goes to the other target and then may
				// shift both. With a visible height of 400, an upward drag of 150 scrolls to
				// pagingPos1 and one of 250 scrolls to pagingPos2.
				if (scrollable.isEnablePaging() && yDiff > mTouchSlop) {

					if (y - mLastTouchY < 0) {
						// up
						if (yDiff < scrollable.getScaledH(twxDetailPageArticle.scale) / 2) {
							scrollSmooth(0, pagingPos1);

						} else {
							scrollSmooth(0, pagingPos2);

							if (pagingPos1 > 0) {
								pagingPos1 = pagingPos1
										- scrollable
												.getScaledH(twxDetailPageArticle.scale);
								pagingPos2 = pagingPos2
										- scrollable
												.getScaledH(twxDetailPageArticle.scale);
							}
						}

					} else if (y - mLastTouchY > 0) { // down
						if (yDiff < (scrollable.getScaledH(twxDetailPageArticle.scale)) / 2) { 
							scrollSmooth(0, pagingPos2);

						} else {
							
							scrollSmooth(0, pagingPos1);

							// The targets only advance while pagingPos2 is below the start of the
							// last page, and pagingPos2 is capped at the content height.
							if (pagingPos2 < scrollable
							          .getScaledContentH(twxDetailPageArticle.scale)
							          - scrollable.getScaledH(twxDetailPageArticle.scale)) {
								
								pagingPos1 = pagingPos1
										+ scrollable.getScaledH(twxDetailPageArticle.scale);
								pagingPos2 = pagingPos2
										+ scrollable.getScaledH(twxDetailPageArticle.scale);

								if (pagingPos2 > scrollable
										.getScaledContentH(twxDetailPageArticle.scale)) {
									pagingPos2 = scrollable
											.getScaledContentH(twxDetailPageArticle.scale);
								}

							}

						}
					}
				}
				break;

			default:
				break;
			}

			// Returning the detector's result keeps later events of the gesture coming, because
			// onDown returns true.
			return gestureDetector.onTouchEvent(event);
		}
		};
				
		setOnTouchListener(gestureTouchListener);
		
	}

	/**
	 * Starts autoplay sounds and movies with the same full-visible scale used for the
	 * placeholders.
	 */
	public void runAutoPlay() {
		float defaultScale = scrollable.getFullVisibleScale();
		runScrollableAutoPlay(scrollable, interactiveContainer, defaultScale);
	}

	/**
	 * Posting defers smoothScrollTo until the current touch event has been handled on the
	 * handler's looper.
	 */
	private void scrollSmooth(final int x, final int y){
	  mHandler.post(new Runnable(){
	    public void run(){
	      smoothScrollTo(x, y);
	    }
	  });
	}


	// Add movie placeholders and web viewers to the interactive container
	private void checkScrollableContent(final TWXScrollable scrollable,
			final RelativeLayout childContainer, final float defaultScale) {

		// Movie placeholders are added first and web viewers after them, so where they overlap the
		// web viewers are drawn above.
		for (int j = 0; j < scrollable.getMovies().size(); j++) {
			TWXMovie movie = scrollable.getMovies().get(j);

			addNestedMoviePlaceholder(childContainer, movie,
					defaultScale);
		}

		for (int j = 0; j < scrollable.getWebviewers().size(); j++) {
			TWXWebviewer wv = scrollable.getWebviewers().get(j);
			addWebViewer(childContainer, wv);
		}
	}

	// Start the sounds and movies that are marked to play automatically
	private void runScrollableAutoPlay(final TWXScrollable scrollable,
			final RelativeLayout childContainer, final float defaultScale) {

		// check sounds
		for (int j = 0; j < scrollable.getSounds().size(); j++) {
			TWXSound sound = scrollable.getSounds().get(j);
			// Each sound's delay is truncated to an int; movies load through loadNestedMovie,
			// which skips a movie that is already current.
			if (sound.isAuto()) {
				TWXUISound.createAudio(twxDetailPageArticle, sound,
						(int) sound.getDelay());
			}
		}

		for (int j = 0; j < scrollable.getMovies().size(); j++) {
			TWXMovie autoplaymovie = scrollable.getMovies().get(j);
			if (autoplaymovie.isAutoplay()) {
				loadNestedMovie(scrollable, childContainer, autoplaymovie,
						defaultScale);
			}
		}

	}

	public void stopAutoPlay() {
	}

	

	/**
	 * Web viewers are placed with the article scale alone, rounded to the nearest pixel: at scale
	 * 1.5, a viewer at x 101 gives 151.5, which rounds to 152.
	 */
	private void addWebViewer(final RelativeLayout childContainer,
			final TWXWebviewer wv) {
		int webviewerx = (int) Math.round(twxDetailPageArticle.scale
				* wv.getX());
		int webviewery = (int) Math.round(twxDetailPageArticle.scale
				* wv.getY());
		int webviewerw = (int) Math.round(twxDetailPageArticle.scale
				* wv.getW());
		int webviewerh = (int) Math.round(twxDetailPageArticle.scale
				* wv.getH());
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				webviewerw, webviewerh);
		lp.setMargins(webviewerx, webviewery, 0, 0);

		TWXUIWebview webview = new TWXUIWebview(mContext, twxDetailPageArticle, wv,
				childContainer, twxDetailPageArticle.mCustomViewContainer);
		childContainer.addView(webview.getLayout(), lp);
	}

	/**
	 * The placeholder frame is scaled by both the full-visible scale and the article scale, so a
	 * 200-wide movie at 0.5 and 1.5 gets 150 pixels. The tag built from the movie id names the
	 * placeholder within the container.
	 */
	private void addNestedMoviePlaceholder(final RelativeLayout childContainer,
			final TWXMovie movie, final float scrollableScale) {
		int videoH = (int) Math.round(movie.getH() * scrollableScale
				* twxDetailPageArticle.scale);
		int videoW = (int) Math.round(movie.getW() * scrollableScale
				* twxDetailPageArticle.scale);
		int marginX = (int) Math.round(movie.getX() * scrollableScale
				* twxDetailPageArticle.scale);
		int marginY = (int) Math.round(movie.getY() * scrollableScale
				* twxDetailPageArticle.scale);

		final RelativeLayout.LayoutParams lpnested = new RelativeLayout.LayoutParams(
				videoW, videoH);
		lpnested.setMargins(marginX, marginY, 0, 0);

		final RelativeLayout placeholder = new RelativeLayout(mContext);
		placeholder.setTag("Placeholder" + movie.getId());

		childContainer.addView(placeholder, lpnested);
	}

	/**
	 * Unlike the placeholder, size and margins here use only the scrollable scale, with the
	 * margins shifted by the content offset and truncated rather than rounded.
	 */
	private void loadNestedMovie(final TWXScrollable scrollable,
			final RelativeLayout childContainer,
			final TWXMovie autoplaymovie, final float scrollableScale) {

		final RelativeLayout.LayoutParams lpnested = new RelativeLayout.LayoutParams(
				(int) (autoplaymovie.getW() * scrollableScale),
				(int) (autoplaymovie.getH() * scrollableScale));

		final int contentX = (int) scrollable.getContentX();
		final int contentY = (int) scrollable.getContentY();
		
		lpnested.setMargins(
			(int) ((autoplaymovie.getX() + contentX) * scrollableScale),
			(int) ((autoplaymovie.getY() + contentY) * scrollableScale),
			0, 0);

		// currentMovie is static and shared across views. When it already is this movie nothing is
		// rebuilt; otherwise earlier movies are removed before the new surface and its controls
		// are added.
		if (TWXUINestedMovie.currentMovie != autoplaymovie) {
			// remove previous movies
			twxDetailPageArticle.removePreviousMovies(childContainer);

			final TWXUINestedMovie uimovie = new TWXUINestedMovie();
			TextureView scaleablemovie = uimovie.createScaleableMovie(
					twxDetailPageArticle, mContext, autoplaymovie);

			childContainer.addView(scaleablemovie, lpnested);

			// set vars
			TWXUINestedMovie.currentMovie = autoplaymovie;
		
			// The controls are brought to front and then added beside the movie with the same
			// layout params.
			TWXUINestedMovie.videocontrols = uimovie.initMovieControls(autoplaymovie, scrollable);
			TWXUINestedMovie.videocontrols.bringToFront();
			
			twxDetailPageArticle.addMovieControlsToContainer(
					TWXUINestedMovie.videocontrols, childContainer, autoplaymovie,
					lpnested);
		}

	}

	@Override
	protected void onScrollChanged(final int x, final int y, final int oldX, final int oldY) {
		super.onScrollChanged(x, y, oldX, oldY);

		// The bottom border counts as reached once the offset is within one visible height of the
		// content end. Reaching one border leaves the other flag unchanged, and only the middle
		// range clears both.
		if (y <= 0) {// is top edge
			hitBorderTop = true;
			mLastTouchY = y;
		} else if (y >= (scrollable.getScaledContentH(twxDetailPageArticle.scale) - scrollable
				.getScaledH(twxDetailPageArticle.scale))) {
			hitBorderBottom = true;
			mLastTouchY = y;
		} else {
			hitBorderTop = false;
			hitBorderBottom = false;
		}
		
		// Reuse the three image views: move the bottom one above when
		// scrolling up, the top one below when scrolling down
		if (y - oldY < 0) { // scroll up
			// Scrolling up past lowImageY moves the bottom view (highImage) to the strip above the
			// current top: 0-based index lowImagePosition - 2, at y SPLIT_HEIGHT *
			// (lowImagePosition - 2). The indices rotate so that this view becomes lowImage and
			// the one before it becomes highImage, and positions and thresholds drop by one strip.
			if (lowImagePosition > 1 && y < lowImageY) {
				if (highImage == 1) {
					final TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask(
							imageview1, bitmapDecoder, bitmapOptions);
					task.execute(0, IMAGE_SPLIT_HEIGHT
									* (lowImagePosition - 2), imageWidth - 1,
									IMAGE_SPLIT_HEIGHT * (lowImagePosition - 1) - 1);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							pageWidth, SPLIT_HEIGHT);
					layoutParams.setMargins(0, SPLIT_HEIGHT
							* (lowImagePosition - 2), 0, 0);
					imageview1.setLayoutParams(layoutParams);
				
					// With 500-high strips at positions 2 to 4 and view 1 at the bottom, scrolling
					// above 500 re-decodes view 1 as strip 0 at y 0. This restores positions 1 to
					// 3 with thresholds 0 and 500.
					highImage = 3;
					lowImage = 1;
					lowImagePosition--;
					highImagePosition--;
					lowImageY -= SPLIT_HEIGHT;
					highImageY -= SPLIT_HEIGHT;
				} else if (highImage == 2) {
					final TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask(
							imageview2, bitmapDecoder, bitmapOptions);
					task.execute(0, IMAGE_SPLIT_HEIGHT
									* (lowImagePosition - 2), imageWidth - 1,
							IMAGE_SPLIT_HEIGHT * (lowImagePosition - 1) - 1);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							pageWidth, SPLIT_HEIGHT);
					layoutParams.setMargins(0, SPLIT_HEIGHT
							* (lowImagePosition - 2), 0, 0);
					imageview2.setLayoutParams(layoutParams);
					
					highImage = 1;
					lowImage = 2;
					lowImagePosition--;
					highImagePosition--;
					lowImageY -= SPLIT_HEIGHT;
					highImageY -= SPLIT_HEIGHT;
				} else if (highImage == 3) {
					final TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask(
							imageview3, bitmapDecoder, bitmapOptions);
					task.execute(0, IMAGE_SPLIT_HEIGHT
									* (lowImagePosition - 2), imageWidth - 1,
							IMAGE_SPLIT_HEIGHT * (lowImagePosition - 1) - 1);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							pageWidth, SPLIT_HEIGHT);
					layoutParams.setMargins(0, SPLIT_HEIGHT
							* (lowImagePosition - 2), 0, 0);
					imageview3.setLayoutParams(layoutParams);
					
					highImage = 2;
					lowImage = 3;
					lowImagePosition--;
					highImagePosition--;
					lowImageY -= SPLIT_HEIGHT;
					highImageY -= SPLIT_HEIGHT;
				}
			}
		} else {
			// Scrolling down past highImageY moves the top view (lowImage) to the strip below the
			// current bottom, 0-based index highImagePosition. With 500-high strips at positions 1
			// to 3, passing y 500 re-decodes view 1 as index 3 at y 1500 and makes it highImage.
			// Positions then become 2 to 4 and thresholds 500 and 1000.
			if (maxImagePosition > highImagePosition && y > highImageY) {
				if (lowImage == 1) {
					final TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask(
							imageview1, bitmapDecoder, bitmapOptions);
					task.execute(0, IMAGE_SPLIT_HEIGHT
									* (highImagePosition), imageWidth - 1,
									IMAGE_SPLIT_HEIGHT * (highImagePosition + 1) - 1);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							pageWidth, SPLIT_HEIGHT);
					layoutParams.setMargins(0, SPLIT_HEIGHT
							* (highImagePosition), 0, 0);
				
					imageview1.setLayoutParams(layoutParams);
					highImage = 1;
					lowImage = 2;
					lowImagePosition++;
					highImagePosition++;
					lowImageY += SPLIT_HEIGHT;
					highImageY += SPLIT_HEIGHT;
				} else if (lowImage == 2) {
					final TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask(
							imageview2, bitmapDecoder, bitmapOptions);
					task.execute(0, IMAGE_SPLIT_HEIGHT
									* (highImagePosition), imageWidth - 1,
									IMAGE_SPLIT_HEIGHT * (highImagePosition + 1) - 1);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							pageWidth, SPLIT_HEIGHT);
					layoutParams.setMargins(0, SPLIT_HEIGHT
							* (highImagePosition), 0, 0);
					imageview2.setLayoutParams(layoutParams);
					highImage = 2;
					lowImage = 3;
					lowImagePosition++;
					highImagePosition++;
					lowImageY += SPLIT_HEIGHT;
					highImageY += SPLIT_HEIGHT;
				} else if (lowImage == 3) {
					final TWXBitmapDecoderWorkerTask task = new TWXBitmapDecoderWorkerTask(
							imageview3, bitmapDecoder, bitmapOptions);
					task.execute(0, IMAGE_SPLIT_HEIGHT
									* (highImagePosition), imageWidth - 1,
									IMAGE_SPLIT_HEIGHT * (highImagePosition + 1) - 1);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(								pageWidth, SPLIT_HEIGHT);
					layoutParams.setMargins(0, SPLIT_HEIGHT
							* (highImagePosition), 0, 0);
					imageview3.setLayoutParams(layoutParams);
					highImage = 3;
					lowImage = 1;
					lowImagePosition++;
					highImagePosition++;
					lowImageY += SPLIT_HEIGHT;
					highImageY += SPLIT_HEIGHT;
				}
			}
		}

	}

	/**
	 * fullScroll is posted so it runs on the UI thread after the messages already queued.
	 */
	public void scrollToTop() {
		this.post(new Runnable() {
			@Override
			public void run() {
				fullScroll(View.FOCUS_UP);
			}
		});
	}

	public void scrollToBottom() {
		this.post(new Runnable() {
			@Override
			public void run() {
				fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Images are cleared from the views before the bitmaps are recycled; then the decoder, the
	 * interactive children and the touch listener are released. System.gc only requests a
	 * collection.
	 */
	public void cleanUp() {
		if (imageview1 != null) {
			imageview1.setImageBitmap(null);
		}
		if (imageview2 != null) {
			imageview2.setImageBitmap(null);
		}
		if (imageview3 != null) {
			imageview3.setImageBitmap(null);
		}
		if (imageviewlatest != null) {
			imageviewlatest.setImageBitmap(null);
		}

		if (bitmap1 != null) {
			bitmap1.recycle();
			bitmap1 = null;
		}

		if (bitmap2 != null) {
			bitmap2.recycle();
			bitmap2 = null;
		}

		if (bitmap3 != null) {
			bitmap3.recycle();
			bitmap3 = null;
		}

		if (bitmaplatest != null) {
			bitmaplatest.recycle();
			bitmaplatest = null;
		}

		if (bitmapDecoder != null) {
			bitmapDecoder.recycle();
		}

		if (interactiveContainer != null) {
			interactiveContainer.cleanup();
		}

		setOnTouchListener(null);

		System.gc();
	}

}
