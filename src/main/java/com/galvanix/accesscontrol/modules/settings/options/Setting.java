/*
 * A base row that keeps its holder fragment. It takes part in SettingsFragment's register step
 * through onRegister and builds its own holder through onCreateViewHolder. Once SettingViewHolder
 * binds it, it is also the row's click listener. Subclasses must supply getTitle and onClick. By
 * default a row is always shown and uses the setting_option layout.
 */
package com.galvanix.accesscontrol.modules.settings.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;

/**
 * A row of the settings list. The screen that holds the list registers each row; onRegister
 * decides whether it is shown, and a tap on the row comes to onClick.
 */
public abstract class Setting implements View.OnClickListener {
    /**
     * Used only to reach a context.
     */
    private final Fragment holder;

    public Setting(Fragment holder) {
        this.holder = holder;
    }

    /** The holder's context; null while the holder is not attached. */
    public Context getContext() {
        return holder.getContext();
    }

    /** False keeps the row out of the list. */
    public boolean onRegister(AppData appData) {
        return true;
    }

    /**
     * Override this for another layout; SettingsFragment passes the row position as viewType.
     */
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_option, parent, false);
        return new SettingViewHolder(view);
    }

    public abstract String getTitle();
}
