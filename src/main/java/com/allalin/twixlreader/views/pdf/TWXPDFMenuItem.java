package com.allalin.twixlreader.views.pdf;

/**
 * One top-level outline entry of a PDF: its title and the page it leads to.
 */
public class TWXPDFMenuItem {

    private final String title;
    private final String pdfPath;
    private final int pageIndex;

    public TWXPDFMenuItem(String title, String pdfPath, int pageIndex) {
        this.title = title;
        this.pdfPath = pdfPath;
        this.pageIndex = pageIndex;
    }

    public String getTitle() {
        return title;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
