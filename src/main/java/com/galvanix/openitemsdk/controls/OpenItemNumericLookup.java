/*
 * An input control for a whole number from 0 up to a maximum. After every text change it reports
 * the parsed number, capped at the maximum, as a user change. The text is never rewritten, so the
 * field can show more than the value that was reported.
 */
package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A whole number from 0 up to a maximum. Each typed change reports the number (an int) as a user
 * change; a number above the maximum is reported as the maximum.
 */
public class OpenItemNumericLookup extends OpenItemInputControl {
    public final EditText etValue;
    /**
     * With no maximum set, any int is allowed.
     */
    private int maxValue = Integer.MAX_VALUE;

    public OpenItemNumericLookup(Context context, AttributeSet attrs) {
        super(context, attrs);
        etValue = new EditText(context);
        // A plain number keyboard without a sign key, so negative numbers cannot be typed from it.
        etValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(etValue);
        etValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that cannot be read, such as an empty field or a number too big for an int
                // like "99999999999", is reported as 0.
                int value = 0;
                try {
                    // With a maximum of 100, "250" is reported as 100 while the field still shows
                    // 250.
                    value = Math.min(Integer.parseInt(s.toString()), maxValue);
                } catch (NumberFormatException ex) {
                    // an empty field counts as 0
                }
                // Sent after every edit, even when the value is the same as before.
                notifyValueChanged(value, true);
            }
        });
    }

    /**
     * Applies only from the next text change; the value already reported is not capped again.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setValueHint(String hint) {
        etValue.setHint(hint);
    }
}
