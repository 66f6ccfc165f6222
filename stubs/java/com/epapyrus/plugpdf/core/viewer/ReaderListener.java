/*
 * Stand-in for PlugPDF's reader listener (see PlugPDF).
 */
package com.epapyrus.plugpdf.core.viewer;

import android.view.MotionEvent;

public interface ReaderListener {

    void onChangeZoom(double startZoom);

    void onDoubleTapUp(MotionEvent event);

    void onGoToPage(int pageIdx, int pageCount);

    void onLoadFinish(DocumentState.OPEN state);

    void onChangeDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode, int pagePos);

    void onLongPress(MotionEvent event);

    void onScroll(int distanceX, int distanceY);

    void onSearchFinish(boolean result);

    void onSingleTapUp(MotionEvent event);
}
