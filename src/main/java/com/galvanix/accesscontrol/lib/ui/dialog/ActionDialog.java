/*
 * Wraps one AlertDialog that the constructor builds from a Builder's title, message, icon, list
 * and button labels. show() displays it and only then attaches the button listeners, because the
 * AlertDialog creates its buttons when it is shown. The buttons get null listeners at build time,
 * so a tap runs only the ActionDialogButton listener, and AlertDialog does not close the dialog on
 * its own.
 */
package com.galvanix.accesscontrol.lib.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

/**
 * A dialog with a title, a message or a list to pick from, an optional picture and up to two
 * action buttons. A pick from the list closes the dialog, then calls the listener.
 */
public class ActionDialog {
    private final AlertDialog dialog;
    /**
     * Kept so that show() can still reach the activity and the button actions after construction.
     */
    private final Builder builder;

    private ActionDialog(Builder builder) {
        this.builder = builder;
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.activity);
        if (builder.title != null) alert.setTitle(builder.title);
        if (builder.message != null) alert.setMessage(builder.message);
        // Zero means no icon; any other value is used as a drawable resource id.
        if (builder.drawable != 0) alert.setIcon(builder.drawable);
        if (builder.primary != null) alert.setPositiveButton(builder.primary.getLabel(), null);
        if (builder.secondary != null) alert.setNegativeButton(builder.secondary.getLabel(), null);
        if (builder.adapter != null) {
            ListView list = new ListView(builder.activity);
            list.setAdapter(builder.adapter);
            list.setOnItemClickListener((parent, view, which, id) -> {
                dismiss();
                // The item listener is optional; without one, a pick only closes the dialog.
                if (builder.onItemClick != null) builder.onItemClick.onItemClick(parent, view, which, id);
            });
            alert.setView(list);
        }
        dialog = alert.create();
        // One flag controls both back-button cancelling and touch-outside cancelling. It defaults
        // to false, so by default the dialog closes only through code such as dismiss().
        dialog.setCancelable(builder.allowDismissOnOutsideClick);
        dialog.setCanceledOnTouchOutside(builder.allowDismissOnOutsideClick);
    }

    public void show() {
        // Skipped while the activity is finishing, because showing a window on a finishing
        // activity can fail.
        if (builder.activity.isFinishing()) return;
        dialog.show();
        // getButton returns null before show(), so binding must come after it; a button with no
        // action stays unbound.
        bind(DialogInterface.BUTTON_POSITIVE, builder.primary);
        bind(DialogInterface.BUTTON_NEGATIVE, builder.secondary);
    }

    private void bind(int which, ActionDialogButton action) {
        Button button = dialog.getButton(which);
        if (button != null && action != null)
            button.setOnClickListener(v -> action.getListener().onAction(this, v));
    }

    public void dismiss() {
        // Guarded, so calling dismiss() twice, or before show(), does nothing.
        if (dialog.isShowing()) dialog.dismiss();
    }

    /**
     * Collects the settings; every setter returns the builder for chaining, and each create()
     * builds a new dialog from the current values.
     */
    public static class Builder {
        private final Activity activity;
        private String title;
        private String message;
        private int drawable;
        private ActionDialogButton primary;
        private ActionDialogButton secondary;
        private ListAdapter adapter;
        private AdapterView.OnItemClickListener onItemClick;
        private boolean allowDismissOnOutsideClick;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setDrawable(int drawableRes) {
            this.drawable = drawableRes;
            return this;
        }

        public Builder setPrimaryAction(ActionDialogButton button) {
            this.primary = button;
            return this;
        }

        public Builder setSecondaryAction(ActionDialogButton button) {
            this.secondary = button;
            return this;
        }

        public Builder setAdapter(ListAdapter adapter, AdapterView.OnItemClickListener listener) {
            this.adapter = adapter;
            this.onItemClick = listener;
            return this;
        }

        /**
         * true lets back and outside taps cancel the dialog.
         */
        public Builder setAllowDimissOnOutsideClick(boolean allow) {
            this.allowDismissOnOutsideClick = allow;
            return this;
        }

        public ActionDialog create() {
            return new ActionDialog(this);
        }
    }
}
