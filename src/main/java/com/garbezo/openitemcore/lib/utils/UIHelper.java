/*
 * Gives lifecycle-guarded access to an activity's UI. isFinishingOrNull decides whether a context
 * can still be used. The other methods check it before they reach the fragment manager, the
 * content root or the input method service, and return null or do nothing otherwise.
 */
package com.garbezo.openitemcore.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class UIHelper {
    /**
     * Null counts as unusable. A Context that is not an Activity, such as an application context,
     * counts as usable.
     */
    public static boolean isFinishingOrNull(Context activity) {
        if (activity == null) return true;
        boolean isFinishingOrNull = false;
        if (activity instanceof Activity && ((Activity) activity).isFinishing()) {
            isFinishingOrNull = true;
        } else if (activity instanceof Activity && ((Activity) activity).isDestroyed()) {
            isFinishingOrNull = true;
        }
        return isFinishingOrNull;
    }

    public static FragmentManager getSupportFragmentManager(FragmentActivity context) {
        if (!isFinishingOrNull(context))
            return context.getSupportFragmentManager();
        else return null;

    }

    /**
     * The first child of the content frame is the view the activity set as its content.
     */
    public static View getRootView(Activity activity) {
        if (!isFinishingOrNull(activity))
            return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        else return null;
    }

    public static void closeKeyboard(Activity context) {
        try {
            if (!isFinishingOrNull(context)) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
                View view = context.getCurrentFocus();
                // When nothing has focus, a new View stands in so there is a view to ask for a
                // window token.
                if (view == null) {
                    view = new View(context);
                }

                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            Log.e("UIHelper", "closeKeyboard: " + e.getMessage());
        }
    }
}
