/*
 * Reports whether a view, or any view nested under it, is a TextView whose whole text equals the
 * given string, searching depth-first and stopping at the first match. Substrings do not count.
 */
package com.galvanix.accesscontrol.modules.remote;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds a text anywhere under a view (snackbars, dialogs, rows). */
public class Screens {
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
