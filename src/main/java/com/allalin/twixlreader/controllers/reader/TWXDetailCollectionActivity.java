/*
 * Shows the content items of one collection as horizontally paged detail views, with a
 * table-of-contents list that slides in at the right edge. onCreate reads the collection id and an
 * optional content item id from the intent, builds the pager and the list inside one
 * RelativeLayout, and then loads data: root collections opened as "detail" go through a throttled
 * network reload, and all others read local data. reloadData refreshes collection, items and
 * tocItems, and then either redirects when the collection's open mode has changed or refreshes the
 * pager, the TOC, the empty view and the paywall. Pager scroll callbacks keep currentIndex in
 * step, render neighbouring pages during a swipe and clean them up after it, and
 * configureForCurrentItem updates the title, analytics, tools and media. Detail pages call back
 * through the delegate methods, and onLoadURL turns custom-scheme links into navigation.
 */
package com.allalin.twixlreader.controllers.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.analytics.TWXAnalytics;
import com.allalin.twixlreader.shared.categories.TWXString;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTimerKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXCollectionStyle;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXNotification;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.shared.networking.TWXObservableObject;
import com.allalin.twixlreader.views.TOC.TWXTOCMenuAdapter;
import com.allalin.twixlreader.views.TOC.TWXTOCMenuItem;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;
import com.allalin.twixlreader.views.detail.TWXDetailPageDelegate;
import com.allalin.twixlreader.views.detail.TWXDetailPageMovie;
import com.allalin.twixlreader.views.detail.TWXDetailScrollView;
import com.allalin.twixlreader.views.error.TWXErrorWithButtonView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import needle.Needle;

/**
 * Receives TOC selections, pager scrolling, observable notifications and detail-page callbacks, so
 * all of them act on the shared currentIndex and items fields.
 */
public final class TWXDetailCollectionActivity extends TWXBaseActivity implements TWXTOCMenuAdapter.MenuItemSelectedListener, ViewPager.OnPageChangeListener, Observer, TWXDetailPageDelegate {

    private Context context;

    /**
     * Replaced with a fresh repository lookup on every reloadData, so later callbacks read the
     * latest record.
     */
    private TWXCollection collection;
    /**
     * Captured once at creation; reloadData uses it to choose between a lookup by project root and
     * a lookup by the collection's own id.
     */
    private boolean isRootCollection;
    /**
     * Null when the intent had no item id; onCreate then falls back to the first item, and a
     * finished fullReload moves to this item.
     */
    private TWXContentItem initialContentItem;

    private RelativeLayout container;

    private TWXDetailScrollView twxDetailScrollView;

    /**
     * items holds the pager pages in pager-position order; tocItems feeds the TOC list, and
     * menuItemSelected indexes it by list position. Both stay null until reloadData takes its
     * non-redirect branch.
     */
    RealmResults<TWXContentItem> items, tocItems;

    private RecyclerView menuListview;
    private TWXTOCMenuAdapter tocMenuAdapter;
    private TWXErrorWithButtonView emptyView;

    /**
     * The pager position last treated as settled; onPageScrolled and scrollToArticle update it.
     */
    private int currentIndex = 0;
    /**
     * Each flag records whether the neighbour on that side has been rendered since the last
     * settle, so a drag renders it only once; both reset when a new position settles.
     */
    private boolean leftItemRendered = false;
    private boolean rightItemRendered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Requested before any content is set; with the overlay, the action bar floats over the
        // pager instead of pushing it down.
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        // Paired with printElapsed at the end of onCreate to log startup time.
        TWXTimerKit.startTimer();
        context = this;

        Intent intent = getIntent(); // gets the previously created intent
        String collectionId = intent.getStringExtra("collectionId");
        String contentItemId = intent.getStringExtra("contentItemId");

        collection = TWXContentRepository.collectionById(collectionId);
        isRootCollection = collection.isRoot();
        // A missing or empty item id leaves initialContentItem null.
        if (!TextUtils.isEmpty(contentItemId)) {
            initialContentItem = TWXContentRepository.contentItemById(contentItemId);
        }

        setBarTitle(collection.getTitle());
        configureWithProjectId(collection.getProjectId());

        TWXCollectionStyle style = collection.getCollectionStyle();

        container = new RelativeLayout(context);
        twxDetailScrollView = new TWXDetailScrollView(context, contentItemId);
        // Gives the pager a resource id, because reloadData fills it through the support fragment
        // manager, which attaches fragments to a container by id.
        twxDetailScrollView.setId(R.id.my_viewpager);
        twxDetailScrollView.addOnPageChangeListener(this);
        twxDetailScrollView.setPageDelegate(this);

        // Style colours are stored without the leading '#'; Color.parseColor throws
        // IllegalArgumentException on a malformed value.
        twxDetailScrollView.setBackgroundColor(Color.parseColor("#" + style.getBackgroundColor()));
        // When the style disallows swiping, pages change only through scrollToArticle, the TOC or
        // links.
        twxDetailScrollView.setPagingEnabled(collection.getCollectionStyle().getAllowSwipingInDetailView());
        twxDetailScrollView.setHorizontalScrollBarEnabled(collection.getCollectionStyle().getShowScrollbars());
        twxDetailScrollView.setVerticalScrollBarEnabled(false);

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        twxDetailScrollView.setLayoutParams(lParams);

        container.addView(twxDetailScrollView);
        setContentView(container, lParams);

        emptyView = new TWXErrorWithButtonView(this, R.string.error_view_nothing_here, R.string.error_view_no_articles_in_collection, R.string.error_view_refresh, new TWXCallback() {
            @Override
            public void callback() {
                // Clearing the next reload time makes fullReload's throttle check pass, so Refresh
                // always hits the network.
                collection.getProject().setNextFullReload(null);
                fullReload();
            }
        });

        // Only a root collection opened as "detail" triggers a network reload here; other
        // collections show local data at once.
        if (collection.isRoot() && collection.getOpenCollectionAs().equals("detail")) {
            fullReload();
        } else {
            reloadData();
        }

        menuListview = new RecyclerView(context);

        // Width in unscaled units, 380 on tablets and 280 on phones, converted by scaledPixel.
        float width = 380;
        if(TWXDeviceKit.isPhone(context)) {
            width = 280;
        }

        RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(TWXPixelKit.scaledPixel(width, context), RelativeLayout.LayoutParams.MATCH_PARENT);
        // The top margin equals the action bar height, so the list starts below the overlaid bar.
        TWXPixelKit.setScaledMargins(listViewParams, 0, TWXDeviceKit.getActionBarHeight(context), 0, 0, context);

        listViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Stays hidden until onDetailPageShowTOC or onDetailPageToggleTOC makes it visible.
        menuListview.setVisibility(View.INVISIBLE);
        menuListview.setLayoutParams(listViewParams);
        menuListview.setLayoutManager(new LinearLayoutManager(this));
        menuListview.setItemAnimator(new DefaultItemAnimator());
        tocMenuAdapter = new TWXTOCMenuAdapter(this);
        menuListview.setAdapter(tocMenuAdapter);

        TWXProject project = TWXContentRepository.projectById(collection.getProjectId());

        // The list takes the project's nav bar colours.
        int backgroundColor = Color.parseColor("#" + project.getNavBarBackgroundColor());
        int foregroundColor = Color.parseColor("#" + project.getNavBarForegroundColor());

        menuListview.setBackgroundColor(backgroundColor);
        tocMenuAdapter.setForegroundColor(foregroundColor);

        container.addView(menuListview);
        // The adapter is created only after the reload above ran, and reloadData skips the menu
        // while tocMenuAdapter is null, so the menu has to be filled here.
        tocMenuAdapter.setMenuItems(getMenuItems(),this);

        // items stays null while an asynchronous fullReload is in progress; the finished reload
        // then moves to the initial item.
        if (items != null && items.size() > 0) {
            if (initialContentItem == null) {
                initialContentItem = items.get(0);
            }
            moveToContentItem(initialContentItem, 0);
        }
        // Balanced by deleteObserver in onStop; onRestart registers again.
        TWXObservableObject.getInstance().addObserver(this);
        TWXAnalytics.sharedAnalytics(context).startSessionForProjectId(collection.getProjectId());
        TWXAnalytics.sharedAnalytics(context).trackCollectionIdView(collection.getId(), TWXAppConstants.kCollectionViewModeDetail);

        TWXTimerKit.printElapsed("Detail collection view startup", context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies title, tools and media playback whenever the screen becomes visible again.
        configureForCurrentItem();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // java.util.Observable ignores an observer that is already registered, so this never adds
        // a second copy.
        TWXObservableObject.getInstance().addObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TWXObservableObject.getInstance().deleteObserver(this);
    }

    @Override
    public void menuItemSelected(String menuItem, int position) {
        // The TOC position indexes tocItems, not items; moveToContentItem then finds the matching
        // pager index by id, and the list closes.
        twxDetailScrollView.adapter.initialContentItemId = tocItems.get(position).getId();
        moveToContentItem(tocItems.get(position),0);
        menuListview.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Same condition under which onBackPressed ignores the back key.
        if (TWXReaderSettings.appType(this) == TWXReaderSettings.TWXAppType.TWXAppTypePlain && collection.isRoot() && collection.getOpenCollectionAs().equalsIgnoreCase("detail")) {
            installSettingsButton(menu, collection.getProject());
        }
        installShareButton(menu, collection);
        installTocButton(menu, collection);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        TWXContentItem contentItem = getCurrentContentItem();
        // Passes a null id when no current item exists, for example before data loads.
        return TWXActivityKit.onOptionsItemSelected(this, item, collection.getProjectId(), contentItem == null ? null : contentItem.getId());
    }

    @Override
    public void update(Observable observable, final Object data) {
        // Notifications may arrive on any thread, so the pager is only touched on the main thread;
        // data must be a TWXNotification.
        Needle.onMainThread().execute(new Runnable() {
            @Override
            public void run() {
                twxDetailScrollView.sendNotification((TWXNotification) data);
            }
        });
    }

    private void fullReload() {
        final TWXProject project = collection.getProject();
        // Reloads only when no next time is stored or it is no longer in the future. For example,
        // a reload finishing at minute 0 stores minute 5, so a call at minute 3 only reads local
        // data.
        if (project.getNextFullReload() == null || TWXDateKit.twxIsInTheFuture(project.getNextFullReload()) == false) {
            TWXProgressHUD.showMessage(translate(R.string.loading),context);

            final String projectId = project.getId();

            TWXApplicationAPITask.reloadProject(project.getId(), context, new TWXCallbackCompletion() {
                @Override
                public void complete(String error) {
                    TWXProject project = TWXContentRepository.projectById(projectId);
                    // Set before the error check, so a failed reload also waits five minutes
                    // before the next attempt.
                    project.setNextFullReload(TWXDateKit.twxDateByAddingMinutes(5));
                    TWXLogger.debug("Next detail app " + project.getId() + " reload: " + project.getNextFullReload().toString());

                    if (!TextUtils.isEmpty(project.getId())) {
                        TWXContentRepository.preloadProjectId(project.getId());
                    }

                    TWXProgressHUD.dismiss();
                    // On success, data is refreshed and the pager moves to the initial or current
                    // item; on error only an alert is shown and items keep their previous value.
                    if (error == null) {
                        reloadData();
                        moveToContentItem(initialContentItem != null ? initialContentItem : getCurrentContentItem(), 0);
                    } else {
                        TWXAlerter.showError(error,context);
                    }

                }
            });
        } else {
            TWXLogger.info("Collection doesn't need reload, next reload at " + project.getNextFullReload().toString());
            reloadData();
        }
    }

    private void reloadData() {
        // Root collections are re-resolved through their project, others through their own id.
        if (isRootCollection) {
            collection = TWXContentRepository.rootCollectionForProjectId(collection.getProjectId());
        } else {
            collection = TWXContentRepository.collectionById(collection.getId());
        }

        setBarTitle(collection.getTitle());
        configureWithProjectId(collection.getProjectId());
        emptyView.configureWithCollection(collection, context);

        // If the open mode differs from the last recorded one, the new mode is stored, the screen
        // for the collection opens and this one finishes. Storing it stops the same change from
        // redirecting again.
        if (!collection.getOpenCollectionAs().equals(collection.getPreviousOpenCollectionAs())) {

            // Realm only allows changes to managed objects inside a write transaction; the
            // instance is closed after the commit.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            collection.setPreviousOpenCollectionAs(collection.getOpenCollectionAs());
            realm.commitTransaction();
            realm.close();

            TWXNavigator.navigateToViewControllerForCollection(collection, null, context);
            finish();
        } else {

            items = TWXContentRepository.allDetailContentItemsForCollectionId(collection.getId());
            tocItems = TWXContentRepository.allTocContentItemsForCollectionId(collection.getId());

            // since the title has been updated at this point, update the actionbar
            supportInvalidateOptionsMenu();

            // reload data into data source
            // then show or hide empty view
            twxDetailScrollView.reloadData(getSupportFragmentManager(), items);
            showEmptyViewIfNeeded(items.size(), twxDetailScrollView, emptyView);

            // show the navigation tools while the empty view is shown
            if (emptyView.getParent() != null) {
                onDetailPageShowNavigationTools();
            }

            // reload the menu
            if (tocMenuAdapter != null) {
                tocMenuAdapter.setMenuItems(getMenuItems(), this);
            }

            // Preload the collection in the background
            final String collectionId = collection.getId();
            // Only the id string goes to the background thread, because Realm managed objects are
            // confined to the thread that loaded them.
            Needle.onBackgroundThread().execute(new Runnable() {
                @Override
                public void run() {
                    TWXContentRepository.preloadCollectionId(collectionId, context);
                }
            });

            // Unpurchased collections show the paywall without a close option.
            if (!collection.isPurchased(context)) {
                actionShowPaywall(false);
            } else {
                actionHidePaywall();
            }
        }
    }

    private void actionShowPaywall(boolean allowClose) {
        // The paywall only appears for collections opened as "detail"; paywallView comes from the
        // base activity.
        if (collection.getOpenCollectionAs().equalsIgnoreCase("detail")) {
            paywallView.configureWithCollection(collection, allowClose, new TWXCallbackCompletion() {
                @Override
                public void complete(String error) {
                    // Once the paywall completes it is removed; reviewer apps stop there, and
                    // others clear the throttle and force a full reload.
                    container.removeView(paywallView);
                    if (TWXReaderSettings.appType(context) == TWXReaderSettings.TWXAppType.TWXAppTypeReviewer) {
                        return;
                    }
                    collection.getProject().setNextFullReload(null);
                    fullReload();
                }
            });

            // Adding a view that already has a parent throws IllegalStateException, so it is added
            // only once.
            if (paywallView.getParent() == null) {
                container.addView(paywallView);
            }
        }
    }

    private void actionHidePaywall() {
        if (paywallView.getParent() != null) {
            container.removeView(paywallView);
        }
    }

    private List<TWXTOCMenuItem> getMenuItems() {
        List<TWXTOCMenuItem> menuItems = new ArrayList<TWXTOCMenuItem>();
        // Zero or one TOC item gives an empty menu; for example, a collection with one article
        // shows an empty list.
        if (tocItems != null && tocItems.size() > 1) {
            for (int i = 0; i < tocItems.size(); i++) {
                TWXContentItem tocItem = tocItems.get(i);
                menuItems.add(new TWXTOCMenuItem(tocItem.getTocTitleText(), tocItem.getTocSubtitleText(), tocItem.getCoverImageUrl()));
            }
        }
        return menuItems;
    }

    public TWXContentItem getCurrentContentItem() {
        if (items != null) {
            int currentItem = twxDetailScrollView.getCurrentItem();
            // Returns null when the pager position is past the end, for example after a reload
            // shrank items.
            if (items.size() > currentItem) {
                return items.get(currentItem);
            }
        }
        return null;
    }

    public TWXContentItem getContentItemByName(final String contentItemName) {
        if (items == null || TextUtils.isEmpty(contentItemName)) {
            return null;
        }
        for (TWXContentItem item : items) {
            // The match ignores case, and the first match wins.
            if (item.getName().equalsIgnoreCase(contentItemName)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // A new position with zero pixel offset means the pager has settled. For example, settling
        // on 3 from 2 sets currentIndex to 3, cleans up 2 and 4, and resets both flags.
        if (position != currentIndex && positionOffsetPixels == 0) {
            currentIndex = position;

            twxDetailScrollView.cleanupItem(currentIndex - 1);
            twxDetailScrollView.cleanupItem(currentIndex + 1);

            rightItemRendered = false;
            leftItemRendered = false;
            configureForCurrentItem();
        } else if (position == currentIndex && positionOffset > 0) {
            // The upper bound stops rendering past the last item.
            if (!rightItemRendered && currentIndex < items.size() - 1) {
                rightItemRendered = true;
                twxDetailScrollView.renderItem(currentIndex + 1);
            }
        } else if (!leftItemRendered && positionOffset > 0 && currentIndex > 0) {
            leftItemRendered = true;
            twxDetailScrollView.renderItem(currentIndex - 1);
        }
    }

    private void configureForCurrentItem() {
        // Skips item handling while items is null or the index is past the end.
        if (items != null && currentIndex < items.size()) {
            TWXContentItem item = items.get(currentIndex);
            handleActionBarAndAnalytics(item);
            String contentType = item.getContentType();
            // Articles and images hide the tools; every other content type shows them.
            if (contentType.equalsIgnoreCase("indesign-article") || contentType.equalsIgnoreCase("image")) {
                onDetailPageHideNavigationTools();
            } else {
                onDetailPageShowNavigationTools();
            }
            // Each time an item becomes current, its last visit date is recorded.
            TWXContentRepository.updateLastVisitDateForContentItemId(item.getId());
        }
        // A movie page starts playback and an article page starts autoplay when it becomes
        // current.
        if (twxDetailScrollView.getDetailPage(currentIndex) instanceof TWXDetailPageMovie) {
            TWXDetailPageMovie twxDetailPageMovie = ((TWXDetailPageMovie)twxDetailScrollView.getDetailPage(currentIndex));
            twxDetailPageMovie.startPlayingMovie();
        }
        else if (twxDetailScrollView.getDetailPage(currentIndex) instanceof TWXDetailPageArticle) {
            TWXDetailPageArticle twxDetailPageArticle = ((TWXDetailPageArticle)twxDetailScrollView.getDetailPage(currentIndex));
            twxDetailPageArticle.startAutoPlay();
        }
        supportInvalidateOptionsMenu();
    }

    private void moveToContentItem(TWXContentItem contentItem, int page) {
        if (contentItem != null) {
            handleActionBarAndAnalytics(contentItem);
            // Items from another collection open through the navigator instead of this pager.
            if (contentItem.getCollectionId().equals(collection.getId())) {
                if (items != null && !items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        TWXContentItem item = items.get(i);
                        if (item.getId().equals(contentItem.getId())) {
                            TWXLogger.debug("Scrolling to page: " + i);
                            // The page index passes through to the pager, for example from a page
                            // link.
                            scrollToArticle(i, page);
                        }
                    }
                }
            } else {
                TWXNavigator.navigateToContentItem(contentItem, contentItem.getCollection(), context);
            }
        }
    }

    private void handleActionBarAndAnalytics(TWXContentItem contentItem) {
        // The bar title switches from the collection title to the item's TOC title.
        setBarTitle(contentItem.getTocTitleText());
        configureWithProjectId(collection.getProjectId());
        TWXAnalytics.sharedAnalytics(context).trackContentItemIdView(contentItem.getId());
    }

    public void previous() {
        // Out-of-range targets are ignored by the bounds check; for example, previous() at index 0
        // asks for -1 and nothing happens.
        scrollToArticle(currentIndex - 1);
    }

    public void next() {
        scrollToArticle(currentIndex + 1);
    }

    public void first() {
        scrollToFirstArticle();
    }

    public void last() {
        scrollToLastArticle();
    }

    private void scrollToFirstArticle() {
        scrollToArticle(0);
    }

    private void scrollToLastArticle() {
        // With no items this asks for -1, which the bounds check rejects.
        scrollToArticle(items.size() - 1);
    }

    private void scrollToArticle(int articleIndex) {
        scrollToArticle(articleIndex, 0);
    }

    private void scrollToArticle(int articleIndex, int pageIndex) {
        // Requires items to be non-null; indexes outside 0 to size - 1 do nothing.
        if (articleIndex >= 0 && articleIndex < items.size()) {
            // Set before the jump, so onPageScrolled then sees position equal to currentIndex and
            // does not treat the jump as a new settle; configureForCurrentItem runs explicitly
            // instead.
            currentIndex = articleIndex;
            twxDetailScrollView.adapter.initialContentItemId = items.get(articleIndex).getId();
            twxDetailScrollView.goToCurrentItem(articleIndex, pageIndex);
            configureForCurrentItem();
        }
    }

    @Override
    public void onDetailPageShowNavigationTools() {
        showNavigationTools();
    }

    @Override
    public void onDetailPageHideNavigationTools() {
        // Hiding the tools also hides the TOC, so the list never shows without the action bar.
        menuListview.setVisibility(View.INVISIBLE);
        hideNavigationTools();
    }

    @Override
    public void onDetailPageToggleNavigationTools() {
        // The action bar's visibility is the toggle state; without an action bar nothing changes.
        if (getSupportActionBar() != null) {
            if (getSupportActionBar().isShowing()) {
                onDetailPageHideNavigationTools();
            } else {
                onDetailPageShowNavigationTools();
            }
        }
    }

    @Override
    public void onDetailPageShowTOC() {
        // Tools are shown first so the list sits under a visible action bar, matching its top
        // margin.
        onDetailPageShowNavigationTools();
        menuListview.setVisibility(View.VISIBLE);
    }

    public void onDetailPageHideTOC() {
        menuListview.setVisibility(View.INVISIBLE);
    }

    public void onDetailPageToggleTOC() {
        if (menuListview.getVisibility() == View.VISIBLE) {
            menuListview.setVisibility(View.INVISIBLE);
        } else {
            menuListview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadURL(String url) {
        // Dispatch is by scheme, compared case-insensitively, and the host picks a sub-action for
        // some schemes.
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (scheme.equalsIgnoreCase("tp-paywall") && host.equalsIgnoreCase("show")) {
            actionShowPaywall(true);
        } else if (scheme.equalsIgnoreCase("tp-next-article")) {
            next();
        } else if (scheme.equalsIgnoreCase("tp-previous-article")) {
            previous();
        } else if (scheme.equalsIgnoreCase("tp-first-article")) {
            first();
        } else if (scheme.equalsIgnoreCase("tp-last-article")) {
            last();
        } else if (scheme.equalsIgnoreCase("mailto")) {
            TWXNavigator.navigateToEmailSheet(uri, context);
        } else if (scheme.equalsIgnoreCase("tp-collection")) {
            // Host "parent" closes this screen, "root" opens the root collection and closes this
            // screen, and any other host names a collection by name or id.
            if (host.equalsIgnoreCase("parent")) {
                finish();
            } else if (host.equalsIgnoreCase("root")) {
                TWXNavigator.navigateToRootCollection(this.collection.getProject(), this);
                finish();
            } else {
                TWXCollection collection = TWXContentRepository.collectionByNameOrId(host);
                // The path is the item's name or id after its leading "/".
                TWXContentItem initialItem = TWXContentRepository.contentItemByNameOrId(TWXString.trimStringByString(uri.getPath(), "/"));
                if (collection != null) {
                    TWXNavigator.navigateToViewControllerForCollection(collection, initialItem, context);
                }
            }
        } else if (scheme.equalsIgnoreCase("tp-pagelink") || scheme.equalsIgnoreCase("navto")) {
            int pageNumber = 0;

            try {
                if (scheme.equalsIgnoreCase("tp-pagelink")) {
                    String page = TWXString.trimStringByString(uri.getPath(), "/");
                    pageNumber = Integer.valueOf(page) - 1;
                } else if (scheme.equalsIgnoreCase("navto")) {
                    String page = TWXString.trimStringByString(uri.getFragment(), "#");
                    pageNumber = Integer.valueOf(page);
                }
            } catch (Exception e) {
            }

            // For both schemes the host is the item's name; an unknown name is ignored.
            TWXContentItem contentItem = getContentItemByName(host);
            if (contentItem != null) {
                moveToContentItem(contentItem, pageNumber);
            }
        } else if (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) {
            // Web links go to the navigator together with the project.
            TWXNavigator.navigateToURL(uri, this.collection.getProject(), context);
        } else {
            // Every unrecognised scheme shows an error alert containing the URL.
            String errorString = translate(R.string.error_unsupported_url) + ": " + url;
            TWXAlerter.showError(errorString, context);
        }
    }

    @Override
    public void onBackPressed() {
        // Disable back-button for scrollview collections
        if (TWXReaderSettings.appType(this) == TWXReaderSettings.TWXAppType.TWXAppTypePlain && collection.isRoot() && collection.getOpenCollectionAs().equalsIgnoreCase("detail")) {

        } else {
            // Any other case keeps the normal back behaviour.
            super.onBackPressed();
        }
    }
}
