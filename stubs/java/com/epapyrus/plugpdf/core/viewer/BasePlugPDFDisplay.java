/*
 * Stand-in for PlugPDF's page display (see PlugPDF): it holds the annotation listener; no pages are shown.
 */
package com.epapyrus.plugpdf.core.viewer;

import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;

public class BasePlugPDFDisplay {

    private AnnotEventListener annotEventListener;

    public void setAnnotEventListener(AnnotEventListener listener) {
        annotEventListener = listener;
    }

    public enum FitType {
        MINIMUM
    }

    public enum PageDisplayMode {
        HORIZONTAL,
        BILATERAL_HORIZONTAL
    }
}
