/*
 * Adds a settings row, shown only to guard users, that runs a file-system check when tapped and
 * shows the result on the row. onRegister gates the entry on a non-null context and
 * appData.isGuard(). The view holder passes the row container's clicks to the Setting itself, so
 * onClick receives that container. onClick then calls APIHelper.doFileSystemValidation and writes
 * a status line into the row's tvState view.
 */
package com.galvanix.accesscontrol.modules.settings.options.file;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.settings.options.Setting;
import com.galvanix.accesscontrol.modules.settings.options.SettingViewHolder;
import com.galvanix.openitemsdk.helpers.APIHelper;

public class FileSettings extends Setting {

    private static final String TAG = FileSettings.class.getSimpleName();

    /**
     * Binding sets the Setting as the container's click listener, so taps go to
     * FileSettings.onClick with the container as the view.
     */
    public class IssuesViewHolder extends SettingViewHolder {
        ConstraintLayout    lContainer;

        public IssuesViewHolder(View itemView) {
            super(itemView);
            lContainer = itemView.findViewById(R.id.container);
        }

        public void bind(Setting setting) {
            lContainer.setOnClickListener(setting);
        }
    }

    @Override
    public void onClick(View view) {
        // tvState is searched for under the clicked container, so the layout must place it inside
        // R.id.container.
        TextView            tvState = view.findViewById(R.id.tvState);
        // A null result means validation passed; otherwise the throwable's toString() is appended
        // after "Disabled:".
        Throwable validationException = APIHelper.doFileSystemValidation(getContext());
        if (validationException==null)
            tvState.setText(String.format("File System Status: Working"));
        else
            tvState.setText(String.format("File System Status: Disabled: %s", validationException.toString()));
    }

    @Override
    public boolean onRegister(AppData appData) {
        // Without a context the validation call has nothing to run against, so the entry is not
        // registered.
        return (getContext()!=null && appData.isGuard());
    }

    public FileSettings(Fragment holder) {
        super(holder);
    }

    @Override
    public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.setting_file, parent, false);
        return new IssuesViewHolder(view);
    }

    @Override
    public String getTitle() {
        // The title is the class's simple name, "FileSettings".
        return FileSettings.class.getSimpleName();
    }
}
