/*
 * onCreate reads collectionId from the intent and builds the browse view and an empty view. It
 * then either runs a full reload (root collections) or renders straight from the repository.
 * fullReload limits project reloads through the project's next-reload date and ends in reloadData
 * in every case. reloadData fetches the collection again, refreshes the bar, the colours and the
 * empty view, and either fills the browse view or hands over to a new screen when the collection's
 * open-as setting has changed. The scroll position survives recreation through saved state, and
 * cell taps reach contentItemClicked.
 */
package com.allalin.twixlreader.controllers.reader;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXAlerter;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.callbacks.TWXCallback;
import com.allalin.twixlreader.callbacks.TWXCallbackCompletion;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.analytics.TWXAnalytics;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.browse.TWXBrowseCollectionView;
import com.allalin.twixlreader.views.error.TWXErrorWithButtonView;

import io.realm.Realm;

/**
 * Browse view of one collection: its items as a grid or list of cells laid out from the
 * collection and cell styles. A tap on a cell opens what the item leads to.
 */
public final class TWXBrowseCollectionActivity extends TWXBaseActivity {

    /**
     * Bundle key for the browse view's current item.
     */
    private static final String KEY_CURRENT_ITEM = "KEY_CURRENT_ITEM";

    private Context context;

    private TWXCollection collection;
    /**
     * Kept apart from collection, which reloadData replaces, and decides whether the collection is
     * found again by project or by id.
     */
    private boolean isRootCollection;

    private TWXBrowseCollectionView browseCollectionView;
    private TWXErrorWithButtonView emptyView;

    /**
     * Restored from saved state and applied again on each reloadData; 0 on a fresh screen.
     */
    private int currentItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        // collectionId must name a stored collection, because the lines below use the result
        // without a null check.
        collection = TWXContentRepository.collectionById(getIntent().getStringExtra("collectionId"));
        isRootCollection = collection.isRoot();
        if (savedInstanceState != null) {
            // getInt gives 0 when the key is missing.
            currentItem = savedInstanceState.getInt(KEY_CURRENT_ITEM);
        }

        // Title and colours come from stored data at once; reloadData sets them again from fresh
        // data.
        setBarTitle(collection.getTitle());
        configureWithProjectId(collection.getProjectId());

        // The cells are the content itself (no container), so the empty view can swap with them
        // both ways.
        browseCollectionView = new TWXBrowseCollectionView(context);
        setContentView(browseCollectionView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        emptyView = new TWXErrorWithButtonView(this, R.string.error_view_nothing_here, R.string.error_view_no_articles_in_collection, R.string.error_view_refresh, new TWXCallback() {
            @Override
            public void callback() {
                // Clearing the next-reload date lets the following fullReload skip the five-minute
                // wait.
                collection.getProject().setNextFullReload(null);
                fullReload();
            }
        });

        // A root collection fetches the project first; others render from stored data.
        if (isRootCollection) {
            fullReload();
        } else {
            reloadData();
        }

        TWXAnalytics.sharedAnalytics(context).startSessionForProjectId(collection.getProjectId());
        TWXAnalytics.sharedAnalytics(context).trackCollectionIdView(collection.getId(), TWXAppConstants.kCollectionViewModeBrowse);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from another screen: download states and the status overlay setting may have
        // changed, so the cells are bound again.
        RecyclerView.Adapter adapter = browseCollectionView.layout.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the view's live position rather than the field, so scrolling since the last reload
        // is kept.
        outState.putInt(KEY_CURRENT_ITEM, browseCollectionView.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the root collection of a plain-type app gets the settings button.
        if (TWXReaderSettings.appType(this) == TWXReaderSettings.TWXAppType.TWXAppTypePlain && collection.isRoot()) {
            installSettingsButton(menu, collection.getProject());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu handling is shared in TWXActivityKit, given this collection's project id.
        return TWXActivityKit.onOptionsItemSelected(this, item, collection.getProjectId(), null);
    }

    @Override
    public void onBackPressed() {
        // The root of a plain app is its first screen: Back does not leave it.
        if (!(TWXReaderSettings.appType(this) == TWXReaderSettings.TWXAppType.TWXAppTypePlain && collection.isRoot())) {
            super.onBackPressed();
        }
    }

    public void contentItemClicked(TWXContentItem item) {
        // The current collection is passed on for the case where the item has no target collection
        // and is no pdf.
        TWXNavigator.navigateToContentItem(item, collection, context);
    }

    private void fullReload() {
        TWXProject project = collection.getProject();
        // Reloads at most every five minutes; in between the stored data is shown.
        if (project.getNextFullReload() == null || !TWXDateKit.twxIsInTheFuture(project.getNextFullReload())) {
            TWXProgressHUD.showMessage(translate(R.string.loading), context);

            // Only the id is kept; the callback looks the project up again rather than using the
            // object read before the reload.
            final String projectId = project.getId();
            TWXApplicationAPITask.reloadProject(projectId, context, new TWXCallbackCompletion() {
                @Override
                public void complete(String error) {
                    // The next-reload date is set after failures as well as successes, so a
                    // failing server is asked again at most every five minutes.
                    TWXContentRepository.projectById(projectId).setNextFullReload(TWXDateKit.twxDateByAddingMinutes(5));
                    TWXContentRepository.preloadProjectId(projectId);
                    TWXProgressHUD.dismiss();
                    if (error != null) {
                        TWXAlerter.showError(error, context);
                    }
                    // After a failed reload the stored cells are still shown.
                    reloadData();
                }
            });
        } else {
            TWXLogger.info("Collection doesn't need reload, next reload at " + project.getNextFullReload().toString());
            reloadData();
        }
    }

    private void reloadData() {
        if (isRootCollection) {
            // A root collection is found again through its project rather than by its old id.
            collection = TWXContentRepository.rootCollectionForProjectId(collection.getProjectId());
        } else {
            collection = TWXContentRepository.collectionById(collection.getId());
        }

        setBarTitle(collection.getTitle());
        configureWithProjectId(collection.getProjectId());
        emptyView.configureWithCollection(collection, context);

        // A collection whose display mode changed is handed to the screen of its new mode.
        if (!TextUtils.equals(collection.getOpenCollectionAs(), collection.getPreviousOpenCollectionAs())) {
            // The stored previous value is set equal to the current one in a Realm write
            // transaction, so this check finds no change on the next load.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            collection.setPreviousOpenCollectionAs(collection.getOpenCollectionAs());
            realm.commitTransaction();

            TWXNavigator.navigateToViewControllerForCollection(collection, null, context);
            // finish removes this screen from the back stack; the screen opened for the new mode
            // takes its place.
            finish();
        } else {
            // Rebuilds the menu, whose settings button depends on the reloaded collection.
            supportInvalidateOptionsMenu();
            browseCollectionView.configureWithCollection(collection, this);
            browseCollectionView.setCurrentItem(currentItem);
            // The adapter's item count chooses between cells and the empty view; zero items shows
            // the empty view.
            showEmptyViewIfNeeded(browseCollectionView.layout.getAdapter().getItemCount(), browseCollectionView, emptyView);
        }
    }
}
