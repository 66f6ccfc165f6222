/*
 * Stand-in for PlugPDF's document (see PlugPDF): without a licence no document is opened, so both constructors
 * throw and no instance ever exists to draw or measure pages.
 */
package com.epapyrus.plugpdf.core;

import android.graphics.Bitmap;
import android.graphics.PointF;

import java.util.List;

public class PDFDocument {

    public PDFDocument(String path, String password) {
        throw notLicensed();
    }

    public PDFDocument(byte[] data, int length, String password) {
        throw notLicensed();
    }

    public int getPageCount() {
        throw notLicensed();
    }

    public PointF getPageSize(int page) {
        throw notLicensed();
    }

    public void drawPage(int page, Bitmap bitmap, int width, int height, int x, int y, int drawWidth, int drawHeight) {
        throw notLicensed();
    }

    public void drawPage(int page, Bitmap bitmap, int width, int height, int x, int y, int drawWidth, int drawHeight, double transparent) {
        throw notLicensed();
    }

    public List<OutlineItem> getOutline() {
        throw notLicensed();
    }

    public boolean wasReleased() {
        return true;
    }

    public void release() {
    }

    private static PlugPDFException notLicensed() {
        return new PlugPDFException.InvalidLicense("PlugPDF is not licensed: no document is opened");
    }
}
