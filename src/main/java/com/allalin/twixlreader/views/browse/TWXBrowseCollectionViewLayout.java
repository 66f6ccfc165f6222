/*
 * Groups a collection's content items into TWXLine objects by packing their column spans up to the
 * style's numberOfColumns. It hands the lines and the style's padding to
 * TWXBrowseCollectionViewLayoutAdapter, then picks a LinearLayoutManager orientation from the
 * style's scroll direction. A line is a row when scrolling vertically and a column when scrolling
 * horizontally. The collection style and its scroll direction are read without null checks, so
 * both must be present.
 */
package com.allalin.twixlreader.views.browse;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.allalin.twixlreader.controllers.reader.TWXBrowseCollectionActivity;
import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXCollectionStyle;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXContentRepository;
import com.allalin.twixlreader.shared.model.TWXLine;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public final class TWXBrowseCollectionViewLayout extends RecyclerView {

    /**
     * Kept so the adapter and layout manager created in loadCollection share the context this view
     * was built with.
     */
    private Context context;
    /**
     * Style padding values, passed on to the adapter, which applies them as margins on the first
     * and last lines.
     */
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public TWXBrowseCollectionViewLayout(Context context) {
        super(context);
        this.context = context;
    }

    public void loadCollection(TWXCollection collection, TWXBrowseCollectionActivity browseCollectionActivity) {

        // The cast drops any fractional part of the style value, for example 12.7 becomes 12.
        this.paddingLeft = (int) collection.getCollectionStyle().getPaddingLeft();
        this.paddingTop = (int) collection.getCollectionStyle().getPaddingTop();
        this.paddingRight = (int) collection.getCollectionStyle().getPaddingRight();
        this.paddingBottom = (int) collection.getCollectionStyle().getPaddingBottom();

        TWXCollectionStyle style = collection.getCollectionStyle();
        String scrollDirection = style.getScrollDirection();

        // Set background color
        if (style.getBackgroundColor() == null) {
            setBackgroundColor(Color.WHITE);
        } else {
            setBackgroundColor(Color.parseColor("#" + style.getBackgroundColor()));
        }

        // Set Scrollbars
        setHorizontalScrollBarEnabled(style.getShowScrollbars());
        setVerticalScrollBarEnabled(style.getShowScrollbars());


        // Items are grouped in the order the repository returns them; an empty result produces no
        // lines and an empty list.
        RealmResults<TWXContentItem> contentItems = TWXContentRepository.allContentItemsForCollectionId(collection.getId());

        List<TWXLine> lines = new ArrayList<TWXLine>();
        int numberOfColumns = collection.getCollectionStyle().getNumberOfColumns();
        // Running total of column spans already placed in the current line.
        int countNumberOfColumns = 0;

        List<TWXContentItem> items = new ArrayList<>();

        // The first line is created before the loop; every later line gets the same spacing and
        // direction, so the adapter can read them per line.
        TWXLine line = new TWXLine();
        line.setSpacingHorizontal(style.getSpacingHorizontal());
        line.setSpacingVertical(style.getSpacingVertical());
        line.setScrollDirection(scrollDirection);

        for (int i = 0; i < contentItems.size(); i++) {
            TWXContentItem contentItem = contentItems.get(i);

            if (scrollDirection.equals("vertical")) {
                countNumberOfColumns += contentItem.getCellStyle().getColSpan();
            } else {
                countNumberOfColumns += contentItem.getCellStyle().getColSpan();
            }

            // Example with numberOfColumns 3 and spans 1, 2, 2, 1: totals 1 and 3 fit, giving
            // [1,2]. The next total is 5, so that line closes and the count restarts at 2. Adding
            // 1 gives 3, which fits, and the loop ends with [2,1] still open. An item whose span
            // alone exceeds numberOfColumns ends up alone in its line.
            if (countNumberOfColumns <= numberOfColumns) {
                items.add(contentItem);
            } else {

                if (scrollDirection.equals("vertical")) {
                    // The overflowing item opens the new line, so the count restarts at its own
                    // span rather than zero.
                    countNumberOfColumns = (int) contentItem.getCellStyle().getColSpan();
                } else {
                    countNumberOfColumns = (int) contentItem.getCellStyle().getColSpan();
                }

                // The line receives the list object itself; a fresh list is created below so later
                // items do not leak into the closed line.
                line.setItems(items);
                lines.add(line);

                items = new ArrayList<>();
                line = new TWXLine();
                line.setSpacingHorizontal(style.getSpacingHorizontal());
                line.setSpacingVertical(style.getSpacingVertical());
                line.setScrollDirection(scrollDirection);

                items.add(contentItem);
            }
        }

        // Flushes the last, possibly partial, line; no trailing empty line is added when the loop
        // placed nothing.
        if (items.size() > 0) {
            line.setItems(items);
            lines.add(line);
        }

        TWXBrowseCollectionViewLayoutAdapter adapter = new TWXBrowseCollectionViewLayoutAdapter(lines, collection.getProject(), context, browseCollectionActivity,
                paddingLeft, paddingTop, paddingRight, paddingBottom);
        setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        // Any value other than exactly "horizontal" gives a vertical list. The adapter lays out
        // each line's cells across this direction.
        if (scrollDirection.equals("horizontal")) {
            llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        } else {
            llm.setOrientation(LinearLayoutManager.VERTICAL);
        }

        setLayoutManager(llm);
    }
}
