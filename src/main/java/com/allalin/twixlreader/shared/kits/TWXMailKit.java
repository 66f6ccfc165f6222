/*
 * Loosely checks the form of an email address after trimming it.
 */
package com.allalin.twixlreader.shared.kits;

import java.util.regex.Pattern;

public final class TWXMailKit {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]{2,}");

    private TWXMailKit() {
    }

    public static boolean isValidEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
