/*
 * Login result: either the signed-in user or an error text.
 */
package com.allalin.twixlreader.callbacks;

import com.allalin.twixlreader.shared.model.TWXUser;

public interface TWXCallbackLogin {
    void didSucceedWithUser(TWXUser user);

    void failedWithError(String error);
}
