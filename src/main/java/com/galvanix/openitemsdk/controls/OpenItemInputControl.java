/*
 * Base class for the work item input controls: a vertical layout with a label taken from
 * android:contentDescription. The control is named after its android:tag, or else its id's
 * resource name. Subclasses add their own views below the label and report value changes through
 * notifyValueChanged to whichever listener is attached.
 */
package com.galvanix.openitemsdk.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the work item input controls: a label above the control's value. The control's name
 * (its android:tag, else its id name) is the key it is recorded under on the work item.
 */
public class OpenItemInputControl extends LinearLayout {

    public interface OpenItemInputControlListener {
        /**
         * isUserChange tells typed changes apart from values set by code.
         */
        void onOpenItemInputControlValueChanged(OpenItemInputControl control, Object value, boolean isUserChange);

        void onOpenItemInputControlValidClick(OpenItemInputControl control, View view);
    }

    /**
     * Null when the control has neither a tag nor an id.
     */
    public String name;
    protected TextView tvLabel;
    protected OpenItemInputControlListener inputListener;

    public OpenItemInputControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tvLabel = new TextView(context);
        if (attrs != null) {
            // The raw attribute text is used, read from the android namespace.
            tvLabel.setText(attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "contentDescription"));
        }
        addView(tvLabel);
        // The View constructor has already read android:tag and android:id by now, so both can be
        // used after super. The tag wins over the id.
        if (getTag() != null) {
            name = getTag().toString();
        } else if (getId() != View.NO_ID) {
            name = getResources().getResourceEntryName(getId());
        }
    }

    public void setOpenItemInputControlListener(OpenItemInputControlListener listener) {
        this.inputListener = listener;
    }

    /**
     * A change with no listener attached is dropped.
     */
    public void notifyValueChanged(Object value, boolean isUserChange) {
        if (inputListener != null) {
            inputListener.onOpenItemInputControlValueChanged(this, value, isUserChange);
        }
    }
}
