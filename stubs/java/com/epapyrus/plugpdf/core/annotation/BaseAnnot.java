/*
 * Stand-in for PlugPDF's page annotation (see PlugPDF).
 */
package com.epapyrus.plugpdf.core.annotation;

public class BaseAnnot {
}
