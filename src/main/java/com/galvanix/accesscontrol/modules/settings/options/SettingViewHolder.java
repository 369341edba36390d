/*
 * Holds no state of its own. bind looks up the title view on each call and skips the text when the
 * layout has no tvTitle, so layouts without one still bind, and it replaces the click listener
 * every time.
 */
package com.galvanix.accesscontrol.modules.settings.options;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;

/**
 * Shows a setting's title and sends taps on the row to the setting.
 */
public class SettingViewHolder extends RecyclerView.ViewHolder {

    public SettingViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(Setting setting) {
        TextView tvTitle = itemView.findViewById(R.id.tvTitle);
        if (tvTitle != null) tvTitle.setText(setting.getTitle());
        itemView.setOnClickListener(setting);
    }
}
