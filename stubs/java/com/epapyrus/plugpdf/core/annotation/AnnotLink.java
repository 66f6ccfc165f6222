/*
 * Stand-in for PlugPDF's link annotation (see PlugPDF): its destination, "URI:<url>" for a web link.
 */
package com.epapyrus.plugpdf.core.annotation;

public class AnnotLink extends BaseAnnot {

    private final String destination;

    public AnnotLink(String destination) {
        this.destination = destination;
    }

    public String getDestination() {
        return destination;
    }
}
