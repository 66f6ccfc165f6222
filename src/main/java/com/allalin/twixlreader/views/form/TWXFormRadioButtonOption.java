package com.allalin.twixlreader.views.form;

/**
 * One choice of a TWXFormRadioGroup: the value stored and the title shown.
 */
public class TWXFormRadioButtonOption {

    private String value;
    private String title;

    public TWXFormRadioButtonOption(String value, String title) {
        this.value = value;
        this.title = title;
    }

    public String getValue() {
        return value;
    }

    public String getTitle() {
        return title;
    }
}
