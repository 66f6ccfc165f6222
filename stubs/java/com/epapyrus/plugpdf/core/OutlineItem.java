/*
 * Stand-in for PlugPDF's outline (table of contents) entry (see PlugPDF).
 */
package com.epapyrus.plugpdf.core;

public class OutlineItem {

    private final String title;
    private final int pageIdx;
    private final int deps;

    public OutlineItem(String title, int pageIdx, int deps) {
        this.title = title;
        this.pageIdx = pageIdx;
        this.deps = deps;
    }

    public String getTitle() {
        return title;
    }

    public int getPageIdx() {
        return pageIdx;
    }

    public int getDeps() {
        return deps;
    }
}
