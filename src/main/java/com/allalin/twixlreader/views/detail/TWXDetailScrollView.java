/*
 * Pages through content item detail pages as a ViewPager and acts as their delegate, passing each
 * page callback on to its own pageDelegate when one is set. reloadData stores the fragment manager
 * and builds the adapter from the Realm results and the initial item id. Until then getDetailPage
 * returns null, so goToCurrentItem, renderItem and cleanupItem do nothing. setPagingEnabled turns
 * off user swipes while programmatic page changes keep working, and sendNotification broadcasts to
 * the fragments the manager holds.
 */
package com.allalin.twixlreader.views.detail;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXNotification;

import io.realm.RealmResults;

import java.util.List;

public final class TWXDetailScrollView extends ViewPager implements TWXDetailPageDelegate {
    // Delegate
    private TWXDetailPageDelegate pageDelegate;

    /**
     * Null until reloadData runs, which makes sendNotification a no-op until then.
     */
    private FragmentManager fm;

    // Paging is not always enabled
    // But we still want to be able to access the swiping between pages programatically
    // All the user swipe events are intercepted if pagingEnabled is false
    private boolean isPagingEnabled;

    public TWXDetailScrollViewAdapter adapter;

    private String initialContentItemId;

    public TWXDetailScrollView(Context context, String initialContentItemId) {
        super(context);

        isPagingEnabled = true;

        this.initialContentItemId = initialContentItemId;
    }

    public void reloadData(FragmentManager fm, RealmResults<TWXContentItem> contentItems) {
        this.fm = fm;

        adapter = new TWXDetailScrollViewAdapter(fm, contentItems, initialContentItemId);
        // The delegate is handed to the adapter only here, so setPageDelegate must be called
        // before reloadData for pages to receive it.
        adapter.setPageDelegate(pageDelegate);
        setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isPagingEnabled) {
            return super.onTouchEvent(event);
        }
        // Returning false leaves the touch unhandled, so no swipe is tracked while paging is off.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (isPagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        // Never intercepting lets child views, such as a page's web view, receive every touch
        // while paging is off.
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        isPagingEnabled = enabled;
    }

    public void goToCurrentItem(int index, int pageNumber) {
        // Passing false jumps to the page without the smooth-scroll animation, and the page then
        // scrolls to pageNumber if its fragment is registered.
        setCurrentItem(index, false);

        TWXDetailPage detailPage = this.getDetailPage(index);
        if (detailPage != null) {
            detailPage.scrollToPage(pageNumber);
        }
    }

    /**
     * Starts loading or downloading the item at the index; indexes with no registered fragment are
     * skipped.
     */
    public void renderItem(int index) {
        TWXDetailPage detailPage = this.getDetailPage(index);
        if (detailPage != null) {
            detailPage.startProcessingContentItem();
        }
    }

    public void cleanupItem(int index) {
        TWXDetailPage detailPage = this.getDetailPage(index);
        if (detailPage != null) {
            detailPage.stopProcessingContentItem();
        }
    }

    public void sendNotification(TWXNotification notification) {
        if (fm != null) {
            List<Fragment> fragments = fm.getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    // Every fragment the manager holds is cast to TWXDetailPage, and null entries
                    // are skipped; each page filters by item id itself.
                    TWXDetailPage detailPage = (TWXDetailPage) fragments.get(i);
                    if (detailPage != null) {
                        detailPage.consumeNotification(notification);
                    }
                }
            }
        }
    }

    public TWXDetailPage getDetailPage(int position) {
        // Returns null before reloadData has set the adapter, and for positions with no
        // registered fragment.
        return adapter == null ? null : (TWXDetailPage) adapter.getRegisteredFragment(position);
    }

    public TWXDetailPageDelegate getPageDelegate() {
        return pageDelegate;
    }

    public void setPageDelegate(TWXDetailPageDelegate pageDelegate) {
        this.pageDelegate = pageDelegate;
    }

    /**
     * Each delegate callback below is dropped when no pageDelegate is set.
     */
    @Override
    public void onDetailPageShowNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate.onDetailPageShowNavigationTools();
        }
    }

    @Override
    public void onDetailPageHideNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate.onDetailPageHideNavigationTools();
        }
    }

    @Override
    public void onDetailPageToggleNavigationTools() {
        if (pageDelegate != null) {
            pageDelegate.onDetailPageToggleNavigationTools();
        }
    }

    @Override
    public void onDetailPageShowTOC() {
        if (pageDelegate != null) {
            pageDelegate.onDetailPageShowTOC();
        }
    }

    @Override
    public void onLoadURL(String url) {
        if (pageDelegate != null) {
            pageDelegate.onLoadURL(url);
        }
    }

}
