/*
 * Starts the project screen against the platform server and follows it to the browse screen for
 * the root collection. It then taps each of the three laid-out rows and checks which screen each
 * tap starts and with which extras. The detail screen for the spanning cell is built to check that
 * it shows that item and its title. Pressing back on the root browse screen must not finish it.
 */
package com.allalin.twixlreader.controllers.reader;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.allalin.twixlreader.TWXTestPlatform;
import com.allalin.twixlreader.shared.kits.TWXActivityKit;
import com.allalin.twixlreader.views.browse.TWXBrowseCollectionView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

import static com.allalin.twixlreader.TWXTestKit.nextStarted;
import static com.allalin.twixlreader.TWXTestKit.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough for all three rows
public class TWXBrowseCollectionActivityTest {

    @Rule
    public final TWXTestPlatform platform = new TWXTestPlatform(false);

    /**
     * Rows are the recycler's direct children and cells are a row's children, so row and index
     * address views as laid out, not adapter positions; only rows that layout attached can be
     * reached.
     */
    private static View cell(RecyclerView cells, int row, int index) {
        return ((ViewGroup) cells.getChildAt(row)).getChildAt(index);
    }

    @Test
    public void plainReaderLandsOnTheRootCollectionAndOpensTappedItems() throws Exception {
        Robolectric.buildActivity(TWXProjectActivity.class).setup();
        Intent intent = nextStarted();
        assertEquals(TWXBrowseCollectionActivity.class.getName(), intent.getComponent().getClassName());

        TWXBrowseCollectionActivity browse = Robolectric.buildActivity(TWXBrowseCollectionActivity.class, intent).setup().get();
        final ViewGroup content = browse.findViewById(android.R.id.content);
        // The collection loads asynchronously. This waits until the browse view has replaced the
        // content and laid out three rows, because a tap before that would find no children.
        waitFor(() -> content.getChildAt(0) instanceof TWXBrowseCollectionView
                && ((TWXBrowseCollectionView) content.getChildAt(0)).layout.getChildCount() == 3);
        RecyclerView cells = ((TWXBrowseCollectionView) content.getChildAt(0)).layout;
        assertEquals("Sample Magazine", browse.getSupportActionBar().getTitle().toString());
        // The options menu is filled into a RoboMenu directly so that its items can be looked up
        // by id.
        RoboMenu menu = new RoboMenu(browse);
        browse.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(TWXActivityKit.kSettingsMenuId));

        // Two columns: two covers, two covers, then the cell spanning both.
        cell(cells, 0, 0).performClick();
        intent = nextStarted();
        assertEquals(TWXDetailCollectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("issue-1", intent.getStringExtra("collectionId"));

        cell(cells, 1, 0).performClick();
        intent = nextStarted();
        assertEquals(TWXPDFDownloadProgressActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("pdf-guide", intent.getStringExtra("contentItemId"));

        // The spanning cell opens the detail screen of its parent collection, root, with itself as
        // the current item, whereas the first cover passes only its own collection id.
        cell(cells, 2, 0).performClick();
        intent = nextStarted();
        assertEquals(TWXDetailCollectionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("root", intent.getStringExtra("collectionId"));
        assertEquals("web-cell", intent.getStringExtra("contentItemId"));
        final TWXDetailCollectionActivity detail = Robolectric.buildActivity(TWXDetailCollectionActivity.class, intent).setup().get();
        waitFor(() -> detail.getCurrentContentItem() != null);
        assertEquals("web-cell", detail.getCurrentContentItem().getId());
        assertEquals("On the web", detail.getSupportActionBar().getTitle().toString());

        browse.onBackPressed();
        assertFalse(browse.isFinishing());
    }
}
