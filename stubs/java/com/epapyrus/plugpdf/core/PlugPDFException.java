/*
 * Stand-in for PlugPDF's exceptions (see PlugPDF).
 */
package com.epapyrus.plugpdf.core;

public class PlugPDFException extends RuntimeException {

    public PlugPDFException(String message) {
        super(message);
    }

    public static class InvalidLicense extends PlugPDFException {

        public InvalidLicense(String message) {
            super(message);
        }
    }
}
