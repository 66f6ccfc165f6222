/*
 * Stand-in for PlugPDF's reader view (see PlugPDF): unlicensed, it opens no document; openFile shows a plain
 * "not licensed" notice and no pages. A tap on it still reaches the reader listener.
 */
package com.epapyrus.plugpdf.core.viewer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class ReaderView extends FrameLayout {

    private final BasePlugPDFDisplay display = new BasePlugPDFDisplay();
    private BasePlugPDFDisplay.FitType fitType;
    private BasePlugPDFDisplay.PageDisplayMode pageDisplayMode;
    private ReaderListener readerListener;

    public ReaderView(Context context) {
        super(context);
        // A reader takes the whole area it is added to.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setFitType(BasePlugPDFDisplay.FitType fitType) {
        this.fitType = fitType;
    }

    public void setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode) {
        this.pageDisplayMode = mode;
    }

    public void openFile(String path, String password) {
        removeAllViews();
        TextView notice = new TextView(getContext());
        notice.setText("PDF viewer not licensed: this document cannot be shown.");
        notice.setTextColor(Color.DKGRAY);
        notice.setGravity(Gravity.CENTER);
        addView(notice, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BasePlugPDFDisplay getPlugPDFDisplay() {
        return display;
    }

    /** There are no pages, so there is no page to go to. */
    public void goToPage(int pageIdx) {
    }

    public int getPageIdx() {
        return 0;
    }

    public void setReaderListener(ReaderListener listener) {
        this.readerListener = listener;
    }

    public void clear() {
        removeAllViews();
        readerListener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && readerListener != null) {
            readerListener.onSingleTapUp(event);
        }
        return true;
    }
}
