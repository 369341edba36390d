/*
 * The camera row requests the single CAMERA permission under REQUEST_CODE. Its name "Camera" is
 * both the label shown and the key PermissionAdapter.notify matches when the result arrives.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;

import com.galvanix.accesscontrol.modules.settings.options.permissions.PermissionSettingFragment;

public class CameraPermission extends Permission {
    /**
     * Unique among the rows' request codes, which keeps camera results apart.
     */
    public static final int REQUEST_CODE = 5555;

    public CameraPermission(PermissionSettingFragment fragment) {
        super(fragment);
    }

    @Override
    public String getName() {
        return "Camera";
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.CAMERA};
    }
}
