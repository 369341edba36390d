/*
 * A value holding a snackbar button's label and its click listener, fixed at construction and read
 * back by getters.
 */
package com.garbezo.openitemcore.lib.utils.actions;

import android.view.View;

/**
 * A snackbar action: the label on its button and what a tap on it does.
 */
public class Action {
    private final String label;
    private final View.OnClickListener listener;

    public Action(String label, View.OnClickListener listener) {
        this.label = label;
        this.listener = listener;
    }

    public String getLabel() {
        return label;
    }

    public View.OnClickListener getListener() {
        return listener;
    }
}
