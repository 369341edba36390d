/*
 * A row made only of a title and a Runnable. It keeps Setting's default onRegister, so it is
 * always listed.
 */
package com.galvanix.accesscontrol.modules.settings.options;

import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A row that opens an option screen when tapped.
 */
public class OptionSetting extends Setting {
    private final String title;
    private final Runnable open;

    public OptionSetting(Fragment holder, String title, Runnable open) {
        super(holder);
        this.title = title;
        this.open = open;
    }

    @Override
    public void onClick(View view) {
        // Skipped while the holder is detached, so the action, which shows dialogs or fragments,
        // never runs without a context.
        if (getContext() != null) open.run();
    }

    @Override
    public String getTitle() {
        return title;
    }
}
