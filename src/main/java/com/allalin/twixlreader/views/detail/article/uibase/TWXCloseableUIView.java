package com.allalin.twixlreader.views.detail.article.uibase;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;
import com.allalin.twixlreader.views.detail.TWXDetailPageArticle;

/**
 * A close button for the top-left corner of the area x, y, w, h (in pixels), moved down by the
 * vertical offset. The caller sets its tag and click listener.
 */
public class TWXCloseableUIView extends ImageView {

    public static final int CLOSE_BUTTON_SIZE_DP = 30;
    public static final int CLOSE_BUTTON_INSET_PX = 5;

    public TWXCloseableUIView(TWXDetailPageArticle page, int x, int y, int w, int h, int verticalOffset) {
        super(page.getContext());
        setImageResource(R.mipmap.webpopupclose);
        int size = Math.min((int) (CLOSE_BUTTON_SIZE_DP * page.screenDensity), Math.min(w, h));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(size, size);
        layoutParams.setMargins(x + CLOSE_BUTTON_INSET_PX, y + verticalOffset + CLOSE_BUTTON_INSET_PX, 0, 0);
        setLayoutParams(layoutParams);
    }
}
