/*
 * Immutable pair of a button label and its OnActionListener, read by ActionDialog when it builds
 * the dialog and when it binds the buttons after show().
 */
package com.galvanix.accesscontrol.lib.ui.dialog;

import android.view.View;

/**
 * A button of an ActionDialog: its label and what a tap does (the listener dismisses the
 * dialog itself when it should close).
 */
public class ActionDialogButton {
    public interface OnActionListener {
        void onAction(ActionDialog dialog, View v);
    }

    private final String label;
    private final OnActionListener listener;

    public ActionDialogButton(String label, OnActionListener listener) {
        this.label = label;
        this.listener = listener;
    }

    public String getLabel() {
        return label;
    }

    public OnActionListener getListener() {
        return listener;
    }
}
