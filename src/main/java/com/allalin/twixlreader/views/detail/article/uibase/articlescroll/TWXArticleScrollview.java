/*
 * A vertical ScrollView that stacks one background image view and one interactive-content layer
 * per article page in a single RelativeLayout, and snaps scrolling to whole pages of fixed height.
 * Touches go through onTouch: the GestureDetector takes taps, move events render the neighbouring
 * page ahead of time, and release moves activeItem by at most one page before snapToActiveItem
 * runs. Programmatic navigation (gotoPage, previous, next, first, last) renders the target page
 * first and only snaps and resets distant pages once its image has loaded. activeItem and the two
 * render flags are state shared by all these paths. The view is its own page-change listener, and
 * that listener resets the new page's neighbours.
 */
package com.allalin.twixlreader.views.detail.article.uibase.articlescroll;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.article.model.TWXPage;
import com.allalin.twixlreader.views.detail.article.uibase.articlescroll.TWXPageImageView.ArticleLoadingListener;
import com.allalin.twixlreader.views.detail.article.util.TWXViewUtil;

import java.util.ArrayList;

/**
 * Custom ScrollView
 */
public class TWXArticleScrollview extends ScrollView implements View.OnTouchListener, GestureDetector.OnGestureListener, TWXPageChangedListener {

	/**
	 * Divisor for the swipe threshold: a release turns the page only if the finger travelled more
	 * than itemHeight / 15 pixels, e.g. 100 px for a 1500 px page.
	 */
	private int SWIPE_PAGE_ON_FACTOR = 15;
	private int maxItem = 0;

	/**
	 * Index of the page being shown; onTouch overwrites it from the article's current page
	 * position on every touch event.
	 */
	private int activeItem = 0;
	/**
	 * Page shown before a jump, read later by the load callbacks to decide which old pages to
	 * reset.
	 */
	private int previousActiveItem = 0;

	/**
	 * Raw screen Y of the first move event of a drag, not a scroll offset.
	 */
	private float prevScrollY = 0;
	/**
	 * True until the first move event of a drag records prevScrollY; set back to true on release
	 * or cancel.
	 */
	private boolean start = true;
	/**
	 * Page height in pixels, truncated from the constructor's double; the scroll offset of page n
	 * is n * itemHeight.
	 */
	private int itemHeight = 0;
	public String DEFAULT_PAGE_TYPE = "default";

	private Context context;
	private TWXDetailPageArticle twxDetailPageArticle;

	/**
	 * When false, onTouch consumes every event, so the view never scrolls by finger.
	 */
	private boolean mScrollEnabled;

	private RelativeLayout pagesContainerLayout;

	/**
	 * The two view lists run parallel to articlePages, so one index addresses the same page in
	 * each.
	 */
	private ArrayList<TWXPageImageView> pageImageViews = new ArrayList<TWXPageImageView>();
	private ArrayList<TWXPageInteractiveContent> pageInteractiveContents = new ArrayList<TWXPageInteractiveContent>();
	private ArrayList<TWXPage> articlePages = new ArrayList<TWXPage>();
	private int articleIndex;

	private GestureDetector gestureDetector;

	/**
	 * Ensure renderPrevious and renderNext render each neighbour at most once; every page change
	 * clears them again.
	 */
	private boolean previousPageRendered = false;
	private boolean nextPageRendered = false;
	/**
	 * True while a smooth snap is running; onScrollChanged or snapToActiveItem clears it and calls
	 * scrollFinished.
	 */
	private boolean busyScrolling;

	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
	/**
	 * Scroll target still waiting for a layout pass; -1 means none is pending.
	 */
	private int desiredScrollY = -1;

	TWXPageChangedListener pageChangedListener;

	public TWXArticleScrollview(Context context, int articleIndex, ArrayList<TWXPage> originalPages, double pageHeight, boolean scrolling,
			TWXDetailPageArticle articlePage) {
		super(context);

		this.context = context;
		this.twxDetailPageArticle = articlePage;

		setVerticalFadingEdgeEnabled(false);
		setFadingEdgeLength(0);
		setSmoothScrollingEnabled(true);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);

		maxItem = originalPages.size();
		itemHeight = (int) pageHeight;
		gestureDetector = new GestureDetector(context, this);
		setOnTouchListener(this);

		/* Single-page articles always scroll */
		if (originalPages.size() > 1)
			mScrollEnabled = scrolling;
		else
			mScrollEnabled = true;

		this.articlePages = originalPages;
		this.articleIndex = articleIndex;
		// The view listens to its own page changes, so scrollFinished ends up in onPageChanged
		// below.
		setPageChangedListener(this);
		// init reads the article's size and offsets, so twxDetailPageArticle and articlePages must
		// be assigned before this call.
		init();
	}

	/**
	 * Each page gets a background image inset by the article offsets and a full-size interactive
	 * layer. Each view is chained BELOW the previous view of its own kind, so both columns step
	 * down one page at a time and overlap. The container is pages × height tall, e.g. 3 pages of
	 * 1000 px give 3000.
	 */
	public void init() {
		int width = (int) twxDetailPageArticle.width;
		int height = (int) twxDetailPageArticle.height;
		this.setTag(articleIndex);

		pagesContainerLayout = new RelativeLayout(context);
		pagesContainerLayout.setLayoutParams(new ViewGroup.LayoutParams(width, articlePages.size() * height));
		pagesContainerLayout.setBackgroundColor(Color.TRANSPARENT);

		// Seed ids given to no view, so the first page's BELOW rules have no anchor.
		int lastImageviewId = TWXViewUtil.getNextViewId();
		int lastInteractiveContentId = TWXViewUtil.getNextViewId();
		for (int i = 0; i < articlePages.size(); i++) {

			/* Background */
			TWXPageImageView backgroundImage = new TWXPageImageView(context, articlePages.get(i), twxDetailPageArticle);
			backgroundImage.setLayerType(View.LAYER_TYPE_NONE, null);

			// Generate a new view id
			int bgViewId = TWXViewUtil.getNextViewId();
			int currentInteractiveContentId = TWXViewUtil.getNextViewId();

			backgroundImage.setId(bgViewId);
			backgroundImage.setTag(i);

			int offsetX = (int) Math.round(twxDetailPageArticle.offsetX);
			int offsetY = (int) Math.round(twxDetailPageArticle.offsetY);

			// Margins on both sides shrink the image, e.g. width 1080 with offsetX 20 gives 1040.
			RelativeLayout.LayoutParams lpModelImage = new RelativeLayout.LayoutParams(width - offsetX * 2, height - offsetY * 2);
			lpModelImage.addRule(RelativeLayout.BELOW, lastImageviewId);
			lpModelImage.setMargins(offsetX, offsetY, offsetX, offsetY);
			lpModelImage.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			pageImageViews.add(backgroundImage);
			backgroundImage.setLayoutParams(lpModelImage);
			pagesContainerLayout.addView(backgroundImage, lpModelImage);

			TWXPageInteractiveContent interactiveContentContainer = new TWXPageInteractiveContent(twxDetailPageArticle, context, articlePages.get(i));

			interactiveContentContainer.setId(currentInteractiveContentId);

			interactiveContentContainer.setTag(DEFAULT_PAGE_TYPE);
			pageInteractiveContents.add(interactiveContentContainer);
			RelativeLayout.LayoutParams lpInteractiveContentContainer = new RelativeLayout.LayoutParams(width, height);
			lpInteractiveContentContainer.addRule(RelativeLayout.BELOW, lastInteractiveContentId);
			lpInteractiveContentContainer.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			interactiveContentContainer.setLayoutParams(lpInteractiveContentContainer);
			pagesContainerLayout.addView(interactiveContentContainer, lpInteractiveContentContainer);

			// The next page anchors below this page's views.
			lastImageviewId = bgViewId;
			lastInteractiveContentId = currentInteractiveContentId;

		}

		addView(pagesContainerLayout);

	}

	@Override
	public void onPageChanged(int newPageIndex) {
		// Neighbours are reset so only the new page keeps its content; clearing the flags lets the
		// next drag render them again.
		twxDetailPageArticle.stopCurrentMedia();
		twxDetailPageArticle.startAutoPlay();

		cleanUp(newPageIndex - 1);
		cleanUp(newPageIndex + 1);
		nextPageRendered = false;
		previousPageRendered = false;
	}

	/**
	 * No range check: activeItem must be a valid page index here.
	 */
	public RelativeLayout getCurrentInteractiveContainer() {
		return pageInteractiveContents.get(activeItem);
	}

	public void renderPrevious() {
		if (!previousPageRendered && activeItem > 0) {
			previousPageRendered = true;
			renderPage(activeItem - 1, null);
		}

	}

	public void renderNext() {

		if (!nextPageRendered && activeItem < articlePages.size() - 1) {
			nextPageRendered = true;
			renderPage(activeItem + 1, null);
		}

	}

	/**
	 * An out-of-range index does nothing. The listener goes only to the image view, so callbacks
	 * wait for the image load, while the interactive layer renders at once.
	 */
	public void renderPage(int pageIndex, ArticleLoadingListener listener) {

		if (pageIndex >= 0 && pageIndex < pageImageViews.size()) {
			TWXPageImageView imageView = pageImageViews.get(pageIndex);
			// Load the image into the view
			if (imageView != null) {
				imageView.render(listener);
			}
		}

		if (pageIndex >= 0 && pageIndex < pageInteractiveContents.size()) {
			TWXPageInteractiveContent interactiveContainer = pageInteractiveContents.get(pageIndex);
			interactiveContainer.render();
		}

	}

	public void runAutoPlay() {
		if (activeItem >= 0 && activeItem < pageInteractiveContents.size()) {
			TWXPageInteractiveContent interactiveContainer = pageInteractiveContents.get(activeItem);
			interactiveContainer.runAutoPlay();
		}
	}

	/**
	 * Jumps without rendering, animation or notification. ScrollView clamps scrollTo to its
	 * content, so before the first layout the scroll can fall short. When that happens, the target
	 * is kept and reapplied by a one-shot layout listener.
	 */
	public void movetoPage(int selectedPage) {
		activeItem = selectedPage;
		int scrollTo = activeItem * itemHeight;
		nextPageRendered = false;
		previousPageRendered = false;
		scrollTo(0, scrollTo);

		// Drops any earlier pending target so a landed scroll is not overridden by the layout
		// listener.
		desiredScrollY = -1;

		if (getScrollY() != scrollTo) {
			desiredScrollY = scrollTo;

			// Registered until the next layout, which reapplies either the pending target or the
			// current scroll and then removes it.
			if (globalLayoutListener == null) {
				globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {

						int scroll = (desiredScrollY == -1) ? getScrollY() : desiredScrollY;
						desiredScrollY = -1;
						scrollTo(0, scroll);
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
						globalLayoutListener = null;
					}
				};

				this.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
			}
		}

	}

	/**
	 * Nothing happens for the current page. After the image loads, the callback snaps without
	 * animation and resets the old page and its neighbours, except those within one page of the
	 * new page. For example, moving from 2 to 3 resets only 1, while moving from 2 to 7 resets 1,
	 * 2 and 3.
	 */
	public void gotoPage(int selectedpage) {
		if (selectedpage != activeItem) {
			twxDetailPageArticle.stopCurrentMedia();

			previousActiveItem = activeItem;
			activeItem = selectedpage;
			ArticleLoadingListener onArticleLoaded = new ArticleLoadingListener() {

				@Override
				public void articleLoaded() {
					// A non-smooth snap never reaches scrollFinished, so autoplay is started here
					// directly.
					snapToActiveItem(false);
					twxDetailPageArticle.startAutoPlay();

					if (previousActiveItem != activeItem && previousActiveItem != activeItem + 1 && previousActiveItem != activeItem - 1) {
						cleanUp(previousActiveItem);
					}

					if (previousActiveItem - 1 != activeItem && previousActiveItem - 1 != activeItem + 1 && previousActiveItem - 1 != activeItem - 1) {
						cleanUp(previousActiveItem - 1);
					}

					if (previousActiveItem + 1 != activeItem && previousActiveItem + 1 != activeItem + 1 && previousActiveItem + 1 != activeItem - 1) {
						cleanUp(previousActiveItem + 1);
					}

					nextPageRendered = false;
					previousPageRendered = false;
				}
			};
			renderPage(activeItem, onArticleLoaded);

		}
	}

	/**
	 * On the first page, only a forced call acts: it resets this page and the next and steps the
	 * article back if one exists. Otherwise the page before is rendered, and the two pages after
	 * it are reset once it has loaded.
	 */
	public void previous(boolean force) {
		twxDetailPageArticle.stopCurrentMedia();

		if (activeItem == 0) {
			if (force) {
				cleanUp(activeItem);
				cleanUp(activeItem + 1);

				int prev = twxDetailPageArticle.currentArticle - 1;
				if (prev >= 0) {
					twxDetailPageArticle.currentArticle--;
					twxDetailPageArticle.previousArticle();

				}
			}
		} else {
			activeItem--;
			ArticleLoadingListener onArticleLoaded = new ArticleLoadingListener() {

				@Override
				public void articleLoaded() {
					snapToActiveItem(false);
					twxDetailPageArticle.startAutoPlay();
					cleanUp(activeItem + 1);
					cleanUp(activeItem + 2);

					nextPageRendered = false;
					previousPageRendered = false;
				}
			};
			renderPage(activeItem, onArticleLoaded);

		}
	}

	/**
	 * Mirrors previous: on the last page a forced call resets this page and the one before and
	 * asks the article for the next one. Otherwise, after the load, the two pages before the new
	 * page are reset.
	 */
	public void next(boolean force) {
		twxDetailPageArticle.stopCurrentMedia();

		if (activeItem == maxItem - 1) {
			if (force) {
				cleanUp(activeItem);
				cleanUp(activeItem - 1);
				twxDetailPageArticle.nextArticle();

			}
		} else {
			activeItem++;
			ArticleLoadingListener onArticleLoaded = new ArticleLoadingListener() {

				@Override
				public void articleLoaded() {
					snapToActiveItem(false);
					twxDetailPageArticle.startAutoPlay();
					cleanUp(activeItem - 1);
					cleanUp(activeItem - 2);

					nextPageRendered = false;
					previousPageRendered = false;
				}
			};
			renderPage(activeItem, onArticleLoaded);

		}
	}

	/**
	 * The checks keep pages 0 and 1 and reset the old page and its neighbours, e.g. going from 5
	 * resets 4, 5 and 6.
	 */
	public void first() {
		previousActiveItem = activeItem;
		activeItem = 0;

		ArticleLoadingListener onArticleLoaded = new ArticleLoadingListener() {

			@Override
			public void articleLoaded() {
				snapToActiveItem(false);
				twxDetailPageArticle.startAutoPlay();

				if (previousActiveItem != activeItem && previousActiveItem != activeItem + 1) {
					cleanUp(previousActiveItem);
				}

				if (previousActiveItem - 1 != activeItem && previousActiveItem - 1 != activeItem + 1) {
					cleanUp(previousActiveItem - 1);
				}

				if (previousActiveItem + 1 != activeItem && previousActiveItem + 1 != activeItem + 1) {
					cleanUp(previousActiveItem + 1);
				}

				nextPageRendered = false;
				previousPageRendered = false;
			}
		};
		renderPage(activeItem, onArticleLoaded);

	}

	/**
	 * The checks keep the last two pages, e.g. going from 1 to 9 of 10 pages resets 0, 1 and 2.
	 */
	public void last() {
		previousActiveItem = activeItem;
		activeItem = maxItem - 1;
		ArticleLoadingListener onArticleLoaded = new ArticleLoadingListener() {

			@Override
			public void articleLoaded() {
				snapToActiveItem(false);
				twxDetailPageArticle.startAutoPlay();

				if (previousActiveItem != activeItem && previousActiveItem != activeItem - 1) {
					cleanUp(previousActiveItem);
				}

				if (previousActiveItem - 1 != activeItem && previousActiveItem - 1 != activeItem - 1) {
					cleanUp(previousActiveItem - 1);
				}

				if (previousActiveItem + 1 != activeItem && previousActiveItem + 1 != activeItem - 1) {
					cleanUp(previousActiveItem + 1);
				}

				nextPageRendered = false;
				previousPageRendered = false;
			}
		};
		renderPage(activeItem, onArticleLoaded);

	}

	/**
	 * Scrolls and moves the index only; it renders nothing and leaves the render flags as they
	 * are.
	 */
	public void scrollToTop() {
		this.scrollTo(0, 0);
		activeItem = 0;

	}

	public void cleanUp() {
		for (TWXPageImageView image : pageImageViews) {
			image.reset();
		}

		for (TWXPageInteractiveContent interactiveContainer : pageInteractiveContents) {
			interactiveContainer.cleanUp();
		}
		nextPageRendered = false;
		previousPageRendered = false;
	}

	/**
	 * Out-of-range indexes are ignored, so callers may pass index - 1 or index + 2 at the ends.
	 */
	private void cleanUp(int index) {

		if (index < pageImageViews.size() && index >= 0 && pageImageViews.get(index) != null) {
			TWXPageImageView image = pageImageViews.get(index);
			image.reset();
		}

		if (index < pageInteractiveContents.size() && index >= 0 && pageInteractiveContents.get(index) != null) {
			TWXPageInteractiveContent interactiveContainer = pageInteractiveContents.get(index);
			interactiveContainer.cleanUp();
		}

	}

	public void stopAutoPlay() {
		int index = activeItem;
		if (index < pageInteractiveContents.size() && index >= 0 && pageInteractiveContents.get(index) != null) {
			TWXPageInteractiveContent interactiveContainer = pageInteractiveContents.get(index);
			interactiveContainer.stopAutoPlay();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// previousItem records the page at touch time; scrollFinished compares against it to tell
		// whether a snap changed the page.
		activeItem = twxDetailPageArticle.getCurrentPagePosition();
		twxDetailPageArticle.previousItem = activeItem;
		// onSingleTapUp returns true, so taps are consumed here, as is every event when scrolling
		// is disabled.
		if (gestureDetector.onTouchEvent(event) || !mScrollEnabled) {
			return true;
		} else {
			// The detector has seen this event already.
			boolean returnValue = false;
			// Raw screen Y is not shifted by this view's own scrolling, so drag distances stay in
			// screen pixels.
			int y = (int) event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				start = true;
				int swipeThreshold = itemHeight / SWIPE_PAGE_ON_FACTOR;
				// Finger moved up past the threshold, e.g. 150 px against 100, so the next page is
				// shown, clamped at the last page.
				if (prevScrollY - y > swipeThreshold) {
					if (activeItem < maxItem - 1) {
						activeItem++;
					}
				} else if (y - prevScrollY > swipeThreshold) {
					if (activeItem > 0) {
						activeItem--;
					}
				}
				snapToActiveItem(true);

				// Consuming the release keeps the ScrollView's own fling from moving past the
				// snapped page.
				returnValue = true;

				break;

			case MotionEvent.ACTION_MOVE:

				if (start) {

					prevScrollY = y;
					start = false;

				} else {
					// Direction is measured from the drag's first point: a finger above it means
					// the next page comes into view.
					if (prevScrollY - y > 0) {
						this.renderNext();
					} else {
						this.renderPrevious();
					}

				}
				break;
			}

			return returnValue;
		}
	}

	protected void snapToActiveItem(boolean smoothScroll) {

		int scrollTo = activeItem * itemHeight;

		// Stores the page under the current article number in the article's map.
		twxDetailPageArticle.articlemap.put(twxDetailPageArticle.currentArticle, activeItem);

		if (smoothScroll) {
			// Set first, as the scroll may land at once; when already there no scroll comes, so the
			// snap finishes here.
			busyScrolling = true;
			smoothScrollTo(0, scrollTo);
			// smoothScrollTo may have landed already, or never scroll if already there; in both
			// cases no boundary event comes, so the snap finishes here.
			if (busyScrolling && getScrollY() == scrollTo) {
				busyScrolling = false;
				scrollFinished();
			}
		} else {
			scrollTo(0, scrollTo);
		}
	}

	private void scrollFinished() {
		// The page comparison is against the page held at touch time, not activeItem before the
		// snap.
		if (activeItem != twxDetailPageArticle.previousItem) { // Only notify when the page actually changed
			if (pageChangedListener != null) {
				pageChangedListener.onPageChanged(activeItem);
			}
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Returning false leaves down, scroll and fling events to the snapping code in onTouch.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The first scroll offset that is an exact multiple of itemHeight ends a smooth snap.
		if (t % itemHeight == 0 && busyScrolling) {
			busyScrolling = false;
			scrollFinished();
		}
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		// Stores the page before passing the tap's view coordinates to the article.
		twxDetailPageArticle.articlemap.put(twxDetailPageArticle.currentArticle, activeItem);
		twxDetailPageArticle.tapCheck(e.getX(), e.getY());
		return true;
	}

	public void setPageChangedListener(TWXPageChangedListener pageChangedListener) {
		this.pageChangedListener = pageChangedListener;
	}
}
