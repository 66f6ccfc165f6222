package com.allalin.twixlreader.views.form;

import android.content.Context;
import android.graphics.Color;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allalin.twixlreader.shared.kits.TWXFontKit;
import com.allalin.twixlreader.shared.kits.TWXPixelKit;

import java.util.ArrayList;

/**
 * Radio buttons for a list of options; the selection is read and set by option value.
 */
public class TWXFormRadioGroup extends RadioGroup {

    private ArrayList<TWXFormRadioButtonOption> options;

    public TWXFormRadioGroup(Context context, ArrayList<TWXFormRadioButtonOption> options) {
        super(context);
        this.options = options;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        TWXPixelKit.setScaledPadding(this, 10.0f, 5.0f, 10.0f, 5.0f, context);
        for (int i = 0; i < options.size(); i++) {
            RadioButton button = new RadioButton(context);
            // The id is the option's position plus one, so the checked id leads back to the value.
            button.setId(i + 1);
            button.setText(options.get(i).getTitle());
            button.setTextColor(Color.BLACK);
            button.setTextSize(TWXFontKit.kDefaultFontSize);
            addView(button);
        }
    }

    public void setSelectedValue(String value) {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).getValue().equals(value)) {
                check(i + 1);
                return;
            }
        }
        clearCheck();
    }

    public String getSelectedValue() {
        int checkedId = getCheckedRadioButtonId();
        return checkedId < 1 ? null : options.get(checkedId - 1).getValue();
    }
}
