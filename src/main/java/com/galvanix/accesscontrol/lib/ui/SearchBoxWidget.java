/*
 * EditText preset for search: one line of plain text, with the keyboard's action key shown as
 * search.
 */
package com.galvanix.accesscontrol.lib.ui;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A one-line search box; listeners follow the text as it is typed.
 */
public class SearchBoxWidget extends AppCompatEditText {
    public SearchBoxWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The default hint applies only when the layout attributes set none, so a hint given in
        // XML wins.
        if (getHint() == null) setHint("Search");
    }
}
