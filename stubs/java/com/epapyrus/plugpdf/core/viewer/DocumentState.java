/*
 * Stand-in for PlugPDF's document states (see PlugPDF).
 */
package com.epapyrus.plugpdf.core.viewer;

public class DocumentState {

    public enum OPEN {
        NOT_LICENSED
    }
}
