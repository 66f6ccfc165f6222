package com.allalin.twixlreader.callbacks;

/**
 * For the API tasks null means success and any other text is the error; purchases and the paywall pass "OK".
 */
public interface TWXCallbackCompletion {
    void complete(String resultOrError);
}
