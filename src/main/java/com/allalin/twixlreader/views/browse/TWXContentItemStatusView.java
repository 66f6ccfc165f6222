package com.allalin.twixlreader.views.browse;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;
import com.allalin.twixlreader.shared.model.TWXContentItem;

/**
 * Badge on a cell telling whether the item's content is on the device, being downloaded or not
 * fetched yet. Items with no content file of their own get no badge.
 */
public final class TWXContentItemStatusView extends TextView {

    public TWXContentItemStatusView(Context context, TWXContentItem item) {
        super(context);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.argb(160, 0, 0, 0));
        setTextSize(11);
        TWXPixelKit.setScaledPadding(this, 4, 2, 4, 2, context);

        if (!item.isHasContent() || !item.isPackaged()) {
            setVisibility(View.GONE);
        } else if (item.isDownloading()) {
            setText(TWXTranslationKit.translate(context, R.string.status_downloading));
        } else if (item.isDownloaded(context)) {
            setText(TWXTranslationKit.translate(context, R.string.status_downloaded));
        } else {
            setText(TWXTranslationKit.translate(context, R.string.status_not_downloaded));
        }
    }
}
