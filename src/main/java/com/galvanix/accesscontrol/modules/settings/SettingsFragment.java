/*
 * Builds the settings rows each time its view is created. Each candidate goes through register,
 * which keeps it only if onRegister returns true for AppData, and the adapter shows the kept rows
 * in registration order. Option rows open either a dialog or a printer page, both through the
 * parent fragment manager. With this fragment hosted by SettingsActivity that is the activity's
 * manager, so a printer page lands in the activity's R.id.fragment_print_settings container below
 * the list.
 */
package com.galvanix.accesscontrol.modules.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.modules.settings.options.OptionSetting;
import com.galvanix.accesscontrol.modules.settings.options.Setting;
import com.galvanix.accesscontrol.modules.settings.options.SettingViewHolder;
import com.galvanix.accesscontrol.modules.settings.options.file.FileSettings;
import com.galvanix.accesscontrol.modules.settings.options.identitydocuments.IdentityDocumentsFragment;
import com.galvanix.accesscontrol.modules.settings.options.permissions.PermissionSettingFragment;
import com.galvanix.accesscontrol.modules.settings.options.print.printers.chainway_c75.ChainwayC75SettingsFragment;
import com.galvanix.accesscontrol.modules.settings.options.print.printers.epson.EposTM20IIISettingsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings list: registers the rows, keeps those whose onRegister agrees, and opens the
 * option screens (dialogs, or a printer test page below the list).
 */
public class SettingsFragment extends Fragment {
    private static final String TAG = "SettingsFragment";
    /**
     * The adapter reads this list directly, so its order is the row order.
     */
    private final List<Setting> settings = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // onCreateView can run more than once for one instance, and without this clear the rows
        // would be registered twice.
        settings.clear();
        register(new OptionSetting(this, "Identity Documents",
                () -> showDialog(new IdentityDocumentsFragment(), "DocumentsFragment")));
        register(new OptionSetting(this, "Permissions",
                () -> showDialog(new PermissionSettingFragment(), PermissionSettingFragment.TAG)));
        register(new FileSettings(this));
        // Each tap builds a new printer fragment and replaces the page shown, even when it is the
        // same printer.
        register(new OptionSetting(this, "Chainway C75 Printer", () -> showPrinter(new ChainwayC75SettingsFragment())));
        register(new OptionSetting(this, "Epson TM-T20III Printer", () -> showPrinter(new EposTM20IIISettingsFragment())));

        RecyclerView rvSettings = view.findViewById(R.id.rvSettings);
        rvSettings.setLayoutManager(new LinearLayoutManager(getContext()));
        rvSettings.setAdapter(new SettingsAdapter());
        return view;
    }

    private void register(Setting setting) {
        // Gets the shared AppData, so a row can leave itself out according to app state.
        if (setting.onRegister(AppData.getInstance())) settings.add(setting);
    }

    private void showDialog(DialogFragment dialog, String tag) {
        dialog.show(getParentFragmentManager(), tag);
    }

    private void showPrinter(Fragment printer) {
        // commit is asynchronous, and the transaction isn't added to the back stack, so Back does
        // not close the printer page by itself.
        getParentFragmentManager().beginTransaction()
                .replace(R.id.fragment_print_settings, printer, printer.getClass().getSimpleName())
                .commit();
    }

    /** One view type a row: each setting makes its own holder. */
    private class SettingsAdapter extends RecyclerView.Adapter<SettingViewHolder> {
        @NonNull
        @Override
        public SettingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // viewType equals the position, so each row's holder is built by its own setting; for
            // example position 2 gives viewType 2, and settings.get(2) creates the holder. Rows
            // therefore never share recycled holders.
            return settings.get(viewType).onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
            // bind sets the title and makes the setting itself the row's click listener.
            holder.bind(settings.get(position));
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return settings.size();
        }
    }
}
