/*
 * Lists the projects selected by the own filter and opens the chosen one's root collection.
 * onCreate builds a swipe-to-refresh list, may jump straight into a start project named by the
 * intent, and then calls fullReload. Inside the window held in nextFullReload, fullReload only
 * redraws from the local repository through reloadData. After the window it fetches from the
 * server first and starts a new five-minute window. Swipe refresh and the empty view's button
 * clear the window to force a fetch. Tapping a project opens its stored root collection or fetches
 * that project first.
 */
package com.allalin.twixlreader.controllers.reviewer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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
import com.allalin.twixlreader.shared.analytics.TWXAnalytics;
import com.allalin.twixlreader.shared.core.TWXLogger;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationAPITask;
import com.allalin.twixlreader.shared.distributionplatform.TWXApplicationsAPITask;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.shared.kits.TWXDateKit;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.views.base.TWXProgressHUD;
import com.allalin.twixlreader.views.error.TWXErrorWithButtonView;
import com.allalin.twixlreader.views.project.TWXProjectsCollectionView;
import com.allalin.twixlreader.views.project.TWXProjectsCollectionViewAdapter;
import com.allalin.twixlreader.views.project.TWXProjectsCollectionViewClickListener;

import io.realm.RealmResults;

import java.util.Date;

import needle.Needle;

public class TWXProjectsActivity extends TWXBaseActivity {

    private RelativeLayout rl;

    /**
     * Repository query results; null until the first reloadData, and read by position when an item
     * is tapped.
     */
    private RealmResults<TWXProject> projects;

    private SwipeRefreshLayout swipeContainer;
    private TWXProjectsCollectionView collectionView;
    private TWXProjectsCollectionViewAdapter collectionViewAdapter;
    private TWXErrorWithButtonView emptyView;

    private Context context;

    /**
     * Time before which fullReload skips the server; null forces a fetch. It is kept across
     * recreation through the saved instance state.
     */
    private Date nextFullReload;
    private String filter;
    private static String KEY_NEXT_FULL_RELOAD = "KEY_NEXT_FULL_RELOAD";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        boolean isTablet = TWXDeviceKit.isTablet(this);
        if (!isTablet) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The fixed filter goes to both the server fetch and the local query, so both work on the
        // same set.
        this.filter = "own";

        String startProjectId = getIntent().getStringExtra("startProjectId");
        // When the intent names a project whose root collection is already stored, that collection
        // opens at once; no fetch is made for it here.
        if (!TextUtils.isEmpty(startProjectId)) {
            TWXCollection rootCollection = TWXContentRepository.rootCollectionForProjectId(startProjectId);
            if (rootCollection != null) TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, context);
        }

        rl = new RelativeLayout(this);
        rl.setBackgroundColor(Color.WHITE);

        setBarTitle(R.string.applications);
        configureWithProject(null);

        swipeContainer = new SwipeRefreshLayout(this);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                // Clearing the window makes fullReload go to the server even right after a fetch.
                nextFullReload = null;
                fullReload();
            }
        });

        collectionView = new TWXProjectsCollectionView(this);
        // projects is still null here; reloadData later gives the adapter the query result through
        // updateProjects.
        collectionViewAdapter = new TWXProjectsCollectionViewAdapter(projects, context, isTablet);
        collectionView.addOnItemTouchListener(new TWXProjectsCollectionViewClickListener(context, new TWXProjectsCollectionViewClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {

                final TWXProject project = projects.get(position);
                // Stamps the tapped project with a date five minutes ahead, as produced by
                // TWXDateKit.
                project.setNextFullReload(TWXDateKit.twxDateByAddingMinutes(5));

                TWXCollection rootCollection = TWXContentRepository.rootCollectionForProjectId(project.getId());
                // A stored root collection opens at once; otherwise the project is fetched under a
                // progress message and the lookup is tried again.
                if (rootCollection != null) {
                    TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, context);
                } else {
                    TWXProgressHUD.showMessage(translate(R.string.loading), context);
                    TWXApplicationAPITask.reloadProject(project.getId(), context, new TWXCallbackCompletion() {
                        @Override public void complete(String error) {
                            Needle.onMainThread().execute(new Runnable() {
                                @Override public void run() {
                                    TWXProgressHUD.dismiss();

                                    // The error argument is not read; success is judged only by
                                    // whether the root collection now exists.
                                    TWXCollection rootCollection = TWXContentRepository.rootCollectionForProjectId(project.getId());
                                    if (rootCollection == null) {
                                        TWXAlerter.showError(R.string.error_failed_to_get_root_collection, context);
                                    } else {
                                        TWXNavigator.navigateToViewControllerForCollection(rootCollection, null, context);
                                    }
                                }
                            });
                        }
                    });

                }

            }
        }));

        if (isTablet) {
            // Tablets get one column per quarter of the portrait width, using integer division:
            // with a portrait width of 800 and a landscape width of 1280, each column is 200,
            // giving 4 columns upright and 6 turned sideways.
            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), (TWXDeviceKit.getScreenWidth(context) / (TWXDeviceKit.getScreenWidthPortrait(context) / 4)) );
            collectionView.setLayoutManager(layoutManager);
        } else {
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            collectionView.setLayoutManager(layoutManager);
        }
        collectionView.setItemAnimator(new DefaultItemAnimator());
        collectionView.setAdapter(collectionViewAdapter);

        swipeContainer.addView(collectionView);

        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rl.addView(swipeContainer, lParams);

        setContentView(rl, lParams);

        emptyView = new TWXErrorWithButtonView(this, R.string.error_view_nothing_here, R.string.error_view_no_active_projects, R.string.error_view_refresh, new TWXCallback() {
            @Override public void callback() {
                nextFullReload = null;
                fullReload();
            }
        });

        // The analytics session is stopped each time this list is created.
        TWXAnalytics.sharedAnalytics(context).stopSession();

        // A restored window keeps a recreated screen from fetching again before the five minutes
        // are up.
        if (savedInstanceState != null) nextFullReload = (Date)savedInstanceState.getSerializable(KEY_NEXT_FULL_RELOAD);
        fullReload();
    }

    @Override protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putSerializable(KEY_NEXT_FULL_RELOAD, nextFullReload);
    }

    private void fullReload() {
        if (nextFullReload != null && TWXDateKit.twxIsInTheFuture(nextFullReload)) {
            reloadData();
        } else {

            // The progress message is skipped during a pull, because the swipe layout already
            // shows its own spinner.
            if (!swipeContainer.isRefreshing()) TWXProgressHUD.showMessage(translate(R.string.loading_applications), context);

            TWXApplicationsAPITask.reloadProjects(filter, context, new TWXCallbackCompletion() {
                @Override public void complete(final String error) {

                    // The window restarts even when the fetch failed, so a plain fullReload in the
                    // next five minutes will not retry; only a swipe or the empty view button
                    // clears it.
                    nextFullReload = TWXDateKit.twxDateByAddingMinutes(5);
                    TWXLogger.debug("Next projects reload: " + nextFullReload.toString());

                    Needle.onMainThread().execute(new Runnable() {
                        @Override public void run() {
                            // Both indicators are cleared, whichever of them fullReload started.
                            swipeContainer.setRefreshing(false);
                            TWXProgressHUD.dismiss();

                            // On error the list keeps its current contents and only an alert is
                            // shown.
                            if (error == null) {
                                reloadData();
                            } else {
                                TWXLogger.error(error);
                                TWXAlerter.showError(error, context);
                            }

                        }
                    });

                }
            });

        }
    }

    private void reloadData() {
        emptyView.configureWithCollection(null, context);

        // Queried again each time, so the adapter sees whatever the last fetch stored.
        projects = TWXContentRepository.allProjects(filter);
        collectionViewAdapter.updateProjects(projects);
        collectionViewAdapter.notifyDataSetChanged();

        // Passes the count so the base class can show or hide the empty view inside the root
        // layout.
        showEmptyViewIfNeeded(projects.size(), rl, emptyView);

    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        installSettingsButton(menu, null);
        return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        return TWXActivityKit.onOptionsItemSelected(this, item, null, null);
    }

}
