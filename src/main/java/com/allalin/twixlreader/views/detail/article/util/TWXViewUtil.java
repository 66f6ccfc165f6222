package com.allalin.twixlreader.views.detail.article.util;

import java.util.concurrent.atomic.AtomicInteger;

public class TWXViewUtil {

    /**
     * Generated ids start high, so they never meet the small publication multistate ids, which
     * are used as view ids in the same containers. Aapt ids (0x7f......) lie above this range.
     */
    private static final int FIRST_VIEW_ID = 0x00100000;
    private static final int LAST_VIEW_ID = 0x00FFFFFF;

    private static final AtomicInteger nextViewId = new AtomicInteger(FIRST_VIEW_ID);

    public static int getNextViewId() {
        while (true) {
            int result = nextViewId.get();
            int next = result + 1 > LAST_VIEW_ID ? FIRST_VIEW_ID : result + 1;
            if (nextViewId.compareAndSet(result, next)) {
                return result;
            }
        }
    }
}
