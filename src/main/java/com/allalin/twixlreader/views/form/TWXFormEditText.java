/*
 * A white, left-aligned text input with a grey hint, black text, the default font size and equal
 * scaled padding on every side; its hint is given as a string or as a resource id that is
 * translated first.
 */
package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.view.Gravity;
import android.widget.EditText;

import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;
import com.allalin.twixlreader.shared.kits.TWXTranslationKit;

public class TWXFormEditText extends EditText {

    public TWXFormEditText(Context context, @StringRes int hintResId) {
        // Translates the resource id first, then hands off to the string constructor, so both ways
        // of building the field get the same styling.
        this(context, TWXTranslationKit.translate(context, hintResId));
    }

    public TWXFormEditText(Context context, String hint) {
        super(context);

        setHint(hint);
        setBackgroundColor(Color.WHITE);
        setHintTextColor(Color.parseColor("#CCCCCC"));
        setTextColor(Color.BLACK);
        setGravity(Gravity.LEFT);
        setTextSize(TWXFontKit.kDefaultFontSize);

        TWXPixelKit.setScaledPadding(this, 15.0f, 15.0f, 15.0f, 15.0f, context);

        setBackgroundColor(Color.WHITE);
    }

    /**
     * Turns on focus in touch mode before asking for focus, since requestFocus has no effect in
     * touch mode while that is off.
     */
    public void focus() {
        setFocusableInTouchMode(true);
        requestFocus();
    }
}
