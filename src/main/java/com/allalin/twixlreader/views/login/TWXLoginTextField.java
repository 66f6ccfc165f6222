/*
 * A centred, light-grey text input sized to the scaled app button width, with a grey hint and the
 * default font size; focus() lets code give it input focus.
 */
package com.allalin.twixlreader.views.login;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;

import com.allalin.twixlreader.shared.TWXAppConstants;
import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;

public final class TWXLoginTextField extends EditText {
    public TWXLoginTextField(Context context, String hint) {
        super(context);

        setHint(hint);
        setBackgroundColor(Color.parseColor("#EEEEEE"));
        setHintTextColor(Color.parseColor("#CCCCCC"));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);

        // The button width constant is scaled to device pixels first, because setWidth takes
        // pixels.
        int buttonWidth = TWXPixelKit.scaledPixel(TWXAppConstants.kButtonWidth, context);
        setWidth(buttonWidth);

        setTextSize(TWXFontKit.kDefaultFontSize);
    }

    public void focus() {
        setFocusableInTouchMode(true);
        requestFocus();
    }
}
