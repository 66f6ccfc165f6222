/*
 * Opens a PDF from the intent's path and password in a PlugPDF ReaderView and builds a
 * table-of-contents list from the document outline. It restores the last page stored for that path
 * and saves the page again on every page change. configureDrawer must run before the reader is
 * built: it sets displayMode and creates menuListview and pdfMenuAdapter, which the reader setup
 * and configureWithProject rely on. Tapping a link annotation whose destination starts with "URI:"
 * opens that URL through TWXNavigator, while other single taps show or hide the action bar. The
 * isHandlingTouchEvent flag, set in onTapUp and cleared in onSingleTapUp, keeps a link tap from
 * also toggling the toolbars.
 */
package com.allalin.twixlreader.controllers.reader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.epapyrus.plugpdf.core.OutlineItem;
import com.epapyrus.plugpdf.core.PropertyManager;
import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.AnnotLink;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.ReaderListener;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.allalin.twixlreader.R;
import com.allalin.twixlreader.TWXNavigator;
import com.allalin.twixlreader.controllers.base.TWXBaseActivity;
import com.allalin.twixlreader.shared.kits.TWXDeviceKit;
import com.allalin.twixlreader.shared.kits.TWXDrawableKit;
import com.allalin.twixlreader.shared.kits.TWXPDFKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXPreferences;
import com.allalin.twixlreader.shared.model.TWXProject;
import com.allalin.twixlreader.shared.model.TWXReaderSettings;
import com.allalin.twixlreader.views.pdf.TWXPDFMenuAdapter;
import com.allalin.twixlreader.views.pdf.TWXPDFMenuItem;

import java.util.ArrayList;
import java.util.List;

public final class TWXPDFActivity extends TWXBaseActivity implements TWXPDFMenuAdapter.MenuItemSelectedListener, ReaderListener, AnnotEventListener {

    private Context context;
    private RelativeLayout relativeLayout;
    private ReaderView mReader;
    /**
     * Set only in configureDrawer, and onChangeDisplayMode applies it again, so the reader keeps
     * the layout chosen at creation.
     */
    private BasePlugPDFDisplay.PageDisplayMode displayMode;
    private RecyclerView menuListview;
    private TWXPDFMenuAdapter pdfMenuAdapter;
    private String path;
    private String projectId;
    private TWXProject project = null;
    private List<OutlineItem> outlineList;
    /**
     * Item id of the table-of-contents button, matched in onOptionsItemSelected.
     */
    private int kTocMenuId = 0;

    /**
     * Set by onTapUp for any link annotation and reset at the end of every onSingleTapUp, so only
     * one toolbar toggle is skipped after a link tap.
     */
    private boolean isHandlingTouchEvent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY);

        setContentView(R.layout.activity_pdf);

        Intent intent = getIntent();
        this.path = intent.getStringExtra("path");
        String password = intent.getStringExtra("password");
        String title = intent.getStringExtra("title");
        this.projectId = intent.getStringExtra("projectId");

        if (!TextUtils.isEmpty(this.projectId)) {
            this.project = TWXContentRepository.projectById(this.projectId);
        }

        // Must precede configureWithProjectId and the ReaderView setup, because
        // configureWithProject dereferences menuListview and pdfMenuAdapter, and
        // setPageDisplayMode reads displayMode, all assigned here.
        this.configureDrawer(path);

        // custom title
        setBarTitle(title);
        this.configureWithProjectId(this.projectId);

        // plugPDF
        this.relativeLayout = findViewById(R.id.rlViewer);
        this.mReader = new ReaderView(this);
        this.mReader.setFitType(BasePlugPDFDisplay.FitType.MINIMUM);
        this.mReader.setPageDisplayMode(this.displayMode);
        this.mReader.openFile(this.path, password);
        this.mReader.getPlugPDFDisplay().setAnnotEventListener(this);
        this.relativeLayout.addView(this.mReader);

        // The page index is keyed by the file path, the same key onGoToPage writes under, so
        // reopening a document resumes where it was left.
        int storedPageNumber = TWXPreferences.pageNumberForDocument(path, context);
        this.mReader.goToPage(storedPageNumber);

        this.mReader.setReaderListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the PlugPDF reader's document after the base teardown.
        this.mReader.clear();
    }

    /* Action bar menu */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        int appTintColor = TWXReaderSettings.navBarTintColor(this);
        // This local shadows the project field and repeats the repository lookup. A project colour
        // overrides the app-wide tint; it is stored without '#', so "FF8800" becomes "#FF8800"
        // before parsing.
        TWXProject project = TWXContentRepository.projectById(this.projectId);
        if (project != null) {
            appTintColor = Color.parseColor("#" + project.getNavBarTintColor());
        }

        // The same size check as configureMenuItems, so the button shows only when the list has
        // entries; an outline of zero or one item gets neither.
        if(this.outlineList != null && this.outlineList.size() > 1) {

            MenuItem tocItem = menu.add(Menu.NONE, this.kTocMenuId, 2, "Table-of-Contents");
            tocItem.setIcon(R.mipmap.ic_toc);
            TWXDrawableKit.setTintColor(tocItem.getIcon(), appTintColor);
            tocItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        if (item.getItemId() == this.kTocMenuId) {

            // INVISIBLE rather than GONE keeps the list's layout space, so showing it again causes
            // no relayout.
            if(this.menuListview.getVisibility() == View.VISIBLE) {
                this.menuListview.setVisibility(View.INVISIBLE);
            } else {
                this.menuListview.setVisibility(View.VISIBLE);
            }

            handled = true;
        }

        // Any other item id returns false and is not passed to the superclass.
        return handled;
    }

    /**
     * Reads page orientations and the outline for contentUrl and sets up the table-of-contents
     * list. A portrait-only document is shown two pages side by side, with bilateral cover display
     * turned on; any other document is shown one page at a time, scrolling horizontally.
     */
    protected void configureDrawer(String contentUrl) {

        TWXPDFKit.TWXPDFOrientation pdfOrientations = TWXPDFKit.getOrientations(contentUrl, this);
        this.outlineList = TWXPDFKit.getOutline(contentUrl, this);

        this.menuListview = findViewById(R.id.pdfMenu);

        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) this.menuListview.getLayoutParams();
        // The top margin equals the scaled action bar height, because the bar is requested as an
        // overlay and would otherwise cover the first entries.
        mlp.setMargins(
            0,
            TWXPixelKit.scaledPixel(TWXDeviceKit.getActionBarHeight(context), context),
            0,
            0
        );
        this.menuListview.setLayoutParams(mlp);

        this.menuListview.setLayoutManager(new LinearLayoutManager(this));
        this.menuListview.setItemAnimator(new DefaultItemAnimator());

        this.pdfMenuAdapter = new TWXPDFMenuAdapter(this);
        this.menuListview.setAdapter(this.pdfMenuAdapter);

        if (pdfOrientations == TWXPDFKit.TWXPDFOrientation.TWXPDFOrientationPortraitOnly) {
            PropertyManager.setUseBilateralCoverDisplay(true);
            this.displayMode = BasePlugPDFDisplay.PageDisplayMode.BILATERAL_HORIZONTAL;
        } else {
            this.displayMode = BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL;
        }

        this.configureMenuItems(contentUrl);
    }

    @Override
    protected void configureWithProject(TWXProject project) {
        super.configureWithProject(project);
        int backgroundColor = Color.parseColor("#" + project.getNavBarBackgroundColor());
        int foregroundColor = Color.parseColor("#" + project.getNavBarForegroundColor());

        this.menuListview.setBackgroundColor(backgroundColor);
        this.pdfMenuAdapter.setForegroundColor(foregroundColor);
    }

    /**
     * Builds one menu item per outline entry in the same order, so an adapter position equals an
     * index into outlineList. An outline that is null or has fewer than two entries yields an
     * empty list.
     */
    private void configureMenuItems(String contentUrl) {

        List<TWXPDFMenuItem> menuItems = new ArrayList<>();
        if(this.outlineList != null && this.outlineList.size() > 1) {
            for (int i = 0; i < this.outlineList.size(); i++) {

                OutlineItem outlineItem = this.outlineList.get(i);

                menuItems.add(new TWXPDFMenuItem(
                        outlineItem.getTitle(),
                        contentUrl,
                        outlineItem.getPageIdx()));
            }
        }

        this.pdfMenuAdapter.setMenuItems(menuItems, this);
    }

    @Override
    public void menuItemSelected(String menuItem, int position) {
        // Relies on configureMenuItems keeping the adapter position equal to the outlineList
        // index; the list is hidden once the page is chosen.
        this.mReader.goToPage(this.outlineList.get(position).getPageIdx());
        this.menuListview.setVisibility(View.INVISIBLE);
    }

    /* PlugPDF listener methods */

    @Override
    public void onChangeZoom(double startZoom) {
    }

    @Override
    public void onDoubleTapUp(MotionEvent event) {
    }

    @Override
    public void onGoToPage(int idx, int totalPageCount) {

        // The reader's current page index is stored, not the idx argument.
        int currentPageIdx = this.mReader.getPageIdx();

        //save page index in local storage
        TWXPreferences.setPageNumberForDocument(currentPageIdx, this.path, context);
    }

    @Override
    public void onLoadFinish(DocumentState.OPEN state) {
    }

    @Override
    public void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode, int pagePos) {
        // The requested mode is ignored and the stored displayMode applied again, then the reader
        // returns to pagePos so the position is kept.
        this.mReader.setPageDisplayMode(displayMode);
        this.mReader.goToPage(pagePos);
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public void onScroll(int distanceX, int distanceY) {
    }

    @Override
    public boolean onTapUp(BaseAnnot annot) {
        // The flag is set for every link annotation, including those that are not URIs, so the
        // next single tap skips its toggle either way.
        if(annot instanceof AnnotLink) {
            this.isHandlingTouchEvent = true;

            AnnotLink link = (AnnotLink)annot;
            String destination = link.getDestination();

            if(destination.startsWith("URI:")) {
                // Strips the four-character "URI:" prefix, so "URI:abc" becomes "abc". Returning
                // true marks the tap as consumed; other destinations fall through and return
                // false.
                String url = destination.substring(4);
                TWXNavigator.navigateToURLString(url, project, context);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onSearchFinish(boolean result) {
    }

    @Override
    public boolean onLongPressDown(BaseAnnot annot) {
        return false;
    }

    @Override
    public void onSingleTapUp(MotionEvent event) {

        // A single tap shows or hides the action bar, and hiding it also hides the
        // table-of-contents list. The check is skipped while the action bar is absent.
        if(!this.isHandlingTouchEvent) {
            if (getSupportActionBar() != null) {
                if (getSupportActionBar().isShowing()) {
                    hideNavigationTools();
                    this.menuListview.setVisibility(View.INVISIBLE);
                } else {
                    showNavigationTools();
                }
            }
        }

        this.isHandlingTouchEvent = false;
    }
}
