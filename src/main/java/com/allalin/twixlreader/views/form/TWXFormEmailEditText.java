/*
 * Form text field that takes one line of input and shows an e-mail keyboard.
 */
package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.text.InputType;

/**
 * Single-line form field for an e-mail address.
 */
public class TWXFormEmailEditText extends TWXFormEditText {

    public TWXFormEmailEditText(Context context, String hint) {
        super(context, hint);
        setSingleLine(true);
        // The e-mail variation asks the keyboard for an address layout.
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }
}
