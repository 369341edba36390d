/*
 * The storage row requests read and write external storage together. The row is granted only while
 * both are held.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;

import com.galvanix.accesscontrol.modules.settings.options.permissions.PermissionSettingFragment;

public class StoragePermission extends Permission {
    /**
     * Distinct from the other rows' codes, so a storage result is matched to this row and not to
     * another.
     */
    public static final int REQUEST_CODE = 5590;

    public StoragePermission(PermissionSettingFragment fragment) {
        super(fragment);
    }

    @Override
    public String getName() {
        return "Storage";
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
