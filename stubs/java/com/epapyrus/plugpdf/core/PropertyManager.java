/*
 * Stand-in for PlugPDF's viewer settings (see PlugPDF): it keeps the values set.
 */
package com.epapyrus.plugpdf.core;

public class PropertyManager {

    private static double maximumZoomLevel = 1d;
    private static boolean useBilateralCoverDisplay;

    public static void setMaximumZoomLevel(double level) {
        maximumZoomLevel = level;
    }

    public static void setUseBilateralCoverDisplay(boolean use) {
        useBilateralCoverDisplay = use;
    }
}
