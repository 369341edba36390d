/*
 * The base for each permission row. Subclasses supply a name, a request code and the Android
 * permission strings. This class checks them against the system and requests them through the
 * fragment that owns the screen.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.modules.settings.options.permissions.PermissionSettingFragment;

/**
 * A group of Android permissions shown as one row. The request goes through the fragment, so its
 * result comes back to the fragment's onRequestPermissionsResult with getRequestCode().
 */
public abstract class Permission {
    private final PermissionSettingFragment fragment;

    protected Permission(PermissionSettingFragment fragment) {
        this.fragment = fragment;
    }

    /** The row's name; PermissionSettingFragment names it the same way when its result comes. */
    public abstract String getName();

    public abstract int getRequestCode();

    protected abstract String[] getPermissions();

    public boolean isGranted() {
        // Falls back to the application context while the fragment has none, so rows can still be
        // bound. With neither context, the row reads as not granted.
        Context context = fragment.getContext() != null ? fragment.getContext() : AccessControlApplication.getAppContext();
        if (context == null) return false;
        // Every string in the group must be granted. One denied permission makes the whole row Not
        // Granted.
        for (String permission : getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    @SuppressWarnings("deprecation")
    public void request() {
        // requestPermissions needs a fragment that is attached to its host. While the fragment is
        // not added, a tap does nothing.
        if (fragment.isAdded()) fragment.requestPermissions(getPermissions(), getRequestCode());
    }
}
