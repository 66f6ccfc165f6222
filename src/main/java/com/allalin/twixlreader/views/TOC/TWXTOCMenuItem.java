/*
 * Immutable value that holds a table-of-contents entry's title, subtitle and image path, set once
 * in the constructor and read by the menu adapter when it binds a row.
 */
package com.allalin.twixlreader.views.TOC;

public final class TWXTOCMenuItem {

    private String title;
    private String subtitle;
    private String imagePath;


    public TWXTOCMenuItem(String title, String subTitle, String imagePath) {
        this.title = title;
        this.subtitle = subTitle;
        this.imagePath = imagePath;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subtitle;
    }

    public String getImagePath() {
        return imagePath;
    }
}
