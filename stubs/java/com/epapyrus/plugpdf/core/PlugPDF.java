/*
 * Stand-in for PlugPDF (a PDF renderer sold under a licence), which cannot be had here. It is plain and unlicensed:
 * init refuses every licence key, no document is ever opened (PDFDocument throws) and ReaderView shows only a
 * "not licensed" notice with no pages.
 */
package com.epapyrus.plugpdf.core;

import android.content.Context;

public class PlugPDF {

    private static boolean updateCheckEnabled = true;

    public static void init(Context context, String licenseKey) {
        throw new PlugPDFException.InvalidLicense("Licence key refused: " + licenseKey);
    }

    public static void setUpdateCheckEnabled(boolean enabled) {
        updateCheckEnabled = enabled;
    }
}
