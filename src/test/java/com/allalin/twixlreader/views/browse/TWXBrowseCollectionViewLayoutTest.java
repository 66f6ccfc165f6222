/*
 * Checks how the browse layout groups items into lines by column span. Each test builds a
 * collection in Realm with a scroll direction, a column count and one cell span per item. It loads
 * the collection into the layout and binds adapter rows to inspect them. Each line is a
 * LinearLayout set across the scroll direction, with a spacer between cells. Its size is the
 * scaled sum of cell sizes and spacing.
 */
package com.allalin.twixlreader.views.browse;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.widget.LinearLayout;

import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.model.TWXCellStyle;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXCollectionStyle;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TWXBrowseCollectionViewLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** A collection of the given style whose items (100 x 80 each) have the given column spans. */
    private TWXBrowseCollectionViewLayout layoutWith(String scrollDirection, int columns, int... spans) throws Exception {
        // Calling this again overwrites rather than duplicates, because the ids are fixed and
        // createOrUpdateObjectFromJson updates an existing object with the same id.
        TWXContentRepository.performStartupTasks(context);
        Realm realm = Realm.getDefaultInstance();
        // Realm accepts these writes only inside a transaction, which is committed before the
        // layout reads the objects.
        realm.beginTransaction();
        TWXCollectionStyle style = realm.createOrUpdateObjectFromJson(TWXCollectionStyle.class, new JSONObject()
                .put("id", "style").put("numberOfColumns", columns).put("scrollDirection", scrollDirection)
                .put("spacingHorizontal", 10).put("spacingVertical", 20));
        TWXCollection collection = realm.createOrUpdateObjectFromJson(TWXCollection.class, new JSONObject()
                .put("id", "collection").put("sortMode", "manual"));
        collection.setCollectionStyle(style);
        for (int i = 0; i < spans.length; i++) {
            TWXCellStyle cellStyle = realm.createOrUpdateObjectFromJson(TWXCellStyle.class, new JSONObject()
                    .put("id", "cell-" + i).put("colSpan", spans[i]));
            TWXContentItem item = realm.createOrUpdateObjectFromJson(TWXContentItem.class, new JSONObject()
                    .put("id", "item-" + i).put("collectionId", "collection").put("sortOrder", i)
                    .put("contentType", "image").put("titleText", "")
                    .put("widthPortrait", 100).put("heightPortrait", 80).put("widthLandscape", 100).put("heightLandscape", 80));
            item.setCellStyle(cellStyle);
        }
        realm.commitTransaction();

        TWXBrowseCollectionViewLayout layout = new TWXBrowseCollectionViewLayout(context);
        layout.loadCollection(collection, null);
        return layout;
    }

    /**
     * Creates a fresh view holder, with the layout as parent and view type 0, and binds it to the
     * position; no view is recycled between calls.
     */
    private LinearLayout row(TWXBrowseCollectionViewLayout layout, int position) {
        TWXBrowseCollectionViewLayoutAdapter adapter = (TWXBrowseCollectionViewLayoutAdapter) layout.getAdapter();
        TWXBrowseCollectionViewLayoutAdapter.ViewHolder holder = adapter.onCreateViewHolder(layout, 0);
        adapter.onBindViewHolder(holder, position);
        return holder.linearLayout;
    }

    @Test
    public void verticalCollectionFillsRowsUpToTheColumnCountBySpan() throws Exception {
        TWXBrowseCollectionViewLayout layout = layoutWith("vertical", 3, 1, 2, 2, 1);

        // Spans 1+2 fill the first row; the next 2 overflows it and opens the second with the 1.
        assertEquals(2, layout.getAdapter().getItemCount());
        assertEquals(LinearLayoutManager.VERTICAL, ((LinearLayoutManager) layout.getLayoutManager()).getOrientation());

        LinearLayout row = row(layout, 0);
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        assertEquals(3, row.getChildCount()); // cell, spacer, cell
        // Width is 100 + 10 horizontal spacing + 100 = 210 units, scaled; height is a single
        // cell's 80, because the cells sit side by side.
        assertEquals(TWXPixelKit.scaledPixel(100 + 10 + 100, context), row.getLayoutParams().width);
        assertEquals(TWXPixelKit.scaledPixel(80, context), row.getLayoutParams().height);
    }

    @Test
    public void horizontalCollectionStacksEachLineTopToBottom() throws Exception {
        // With 2 columns and spans 1, 1, 1, items 0 and 1 fill the first line (1 + 1 = 2) and item
        // 2 starts a second, giving 2 lines.
        TWXBrowseCollectionViewLayout layout = layoutWith("horizontal", 2, 1, 1, 1);

        assertEquals(2, layout.getAdapter().getItemCount());
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) layout.getLayoutManager()).getOrientation());

        LinearLayout row = row(layout, 0);
        assertEquals(LinearLayout.VERTICAL, row.getOrientation());
        assertEquals(3, row.getChildCount());
        assertEquals(TWXPixelKit.scaledPixel(100, context), row.getLayoutParams().width);
        // Height is 80 + 20 vertical spacing + 80 = 180 units and width one cell's 100, because
        // this line is stacked vertically.
        assertEquals(TWXPixelKit.scaledPixel(80 + 20 + 80, context), row.getLayoutParams().height);
        // The last line holds only item 2, so it has no spacer.
        assertEquals(1, row(layout, 1).getChildCount());
    }
}
