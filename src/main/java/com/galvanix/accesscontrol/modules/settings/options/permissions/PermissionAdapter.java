/*
 * Lists Permission rows in a RecyclerView, each with its name and a colored Granted / Not Granted
 * label. Rows are appended with add. A tap on a row that is not granted calls Permission.request.
 * When the answer arrives, notify is called with the row's name; it rebinds that row and reports
 * to the optional listener whether every row is now granted.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.modules.settings.options.permissions.permission.Permission;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission rows with their state; a tap on a row that is not granted asks for it.
 */
public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

    public interface OnPermissionsGrantedListener {
        void onPermissionsGranted(boolean granted);
    }

    private final List<Permission> permissions = new ArrayList<>();
    private OnPermissionsGrantedListener listener;

    static class PermissionViewHolder extends RecyclerView.ViewHolder {
        final TextView tvPermission;
        final TextView tvPermissionState;

        PermissionViewHolder(View itemView) {
            super(itemView);
            tvPermission = itemView.findViewById(R.id.tvPermission);
            tvPermissionState = itemView.findViewById(R.id.tvPermissionState);
        }

        void bind(Permission permission) {
            // The state is read from the system on every bind, so a rebind triggered by
            // notifyItemChanged shows the new answer.
            boolean granted = permission.isGranted();
            tvPermission.setText(permission.getName());
            tvPermissionState.setText(granted ? "Granted" : "Not Granted");
            tvPermissionState.setTextColor(ContextCompat.getColor(itemView.getContext(),
                    granted ? R.color.success : R.color.important));
            // The listener checks isGranted again at tap time instead of using the value from
            // binding, so a row granted since it was bound does not ask again.
            itemView.setOnClickListener(v -> {
                if (!permission.isGranted()) permission.request();
            });
        }
    }

    public void setOnPermissionsGrantedListener(OnPermissionsGrantedListener listener) {
        this.listener = listener;
    }

    public void add(Permission permission) {
        permissions.add(permission);
        // The new row is always last, at index size - 1. For example, the third add notifies
        // position 2.
        notifyItemInserted(permissions.size() - 1);
    }

    public boolean isPermissionsGranted() {
        // Returns true for an empty list, since no row fails the check.
        for (Permission permission : permissions) {
            if (!permission.isGranted()) return false;
        }
        return true;
    }

    /**
     * Shows the named permission's state again (after its request was answered) and tells the
     * listener whether all are granted now.
     */
    public void notify(String permissionName) {
        // Every row whose name matches is refreshed, not only the first. A name that matches no
        // row refreshes nothing, but the listener is still told the overall state.
        for (int i = 0; i < permissions.size(); i++) {
            if (permissions.get(i).getName().equals(permissionName)) notifyItemChanged(i);
        }
        if (listener != null) listener.onPermissionsGranted(isPermissionsGranted());
    }

    @NonNull
    @Override
    public PermissionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PermissionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.setting_permission_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PermissionViewHolder holder, int position) {
        holder.bind(permissions.get(position));
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }
}
