/*
 * No-argument hook, run after an alert closes or a button is tapped.
 */
package com.allalin.twixlreader.callbacks;

public interface TWXCallback {
    void callback();
}
