package com.allalin.twixlreader.views.detail;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.allalin.twixlreader.shared.model.TWXContentItem;

import io.realm.RealmResults;

/**
 * One detail page per content item, of the page class its content type needs. The page of
 * initialContentItemId processes its item as soon as it starts.
 */
public final class TWXDetailScrollViewAdapter extends FragmentStatePagerAdapter {

    public String initialContentItemId;

    private final RealmResults<TWXContentItem> items;
    private final SparseArray<Fragment> registeredFragments = new SparseArray<>();
    private TWXDetailPageDelegate pageDelegate;

    public TWXDetailScrollViewAdapter(FragmentManager fm, RealmResults<TWXContentItem> items, String initialContentItemId) {
        super(fm);
        this.items = items;
        this.initialContentItemId = initialContentItemId;
    }

    public void setPageDelegate(TWXDetailPageDelegate pageDelegate) {
        this.pageDelegate = pageDelegate;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Fragment getItem(int position) {
        TWXContentItem item = items.get(position);
        return newPage(item.getContentType(), item.getId(), item.getId().equals(initialContentItemId));
    }

    /**
     * Web, template article and image items show in the web page; the interactive article
     * ("indesign-article") and movie page classes each add their case here.
     */
    private static TWXDetailPage newPage(String contentType, String contentItemId, boolean process) {
        switch (String.valueOf(contentType)) {
            case "indesign-article": return TWXDetailPageArticle.newInstance(contentItemId, process);
            case "movie": return TWXDetailPageMovie.newInstance(contentItemId, process);
            default:
                return TWXDetailPageWebviewer.newInstance(contentItemId, process);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages restored from saved state come back here too, without a delegate.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        ((TWXDetailPage) fragment).setPageDelegate(pageDelegate);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The current page shows its item, also after a jump to a neighbour built unprocessed.
        TWXDetailPage page = (TWXDetailPage) object;
        if (page.getView() != null && !page.isProcessing()) {
            page.startProcessingContentItem();
        }
        super.setPrimaryItem(container, position, object);
    }

    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }
}
