/*
 * Stand-in for PlugPDF's annotation listener (see PlugPDF).
 */
package com.epapyrus.plugpdf.core.annotation;

public interface AnnotEventListener {

    boolean onTapUp(BaseAnnot annot);

    boolean onLongPressDown(BaseAnnot annot);
}
