package com.allalin.twixlreader.views.detail;

/**
 * Requests a detail page sends to its host: the navigation tools, the table of contents and the
 * links it opens.
 */
public interface TWXDetailPageDelegate {

    void onDetailPageShowNavigationTools();

    void onDetailPageHideNavigationTools();

    void onDetailPageToggleNavigationTools();

    void onDetailPageShowTOC();

    void onLoadURL(String url);
}
