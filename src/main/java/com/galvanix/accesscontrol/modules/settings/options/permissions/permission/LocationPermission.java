/*
 * The location row requests fine and coarse location in one dialog. isGranted needs both, so a
 * user who grants only approximate location still sees Not Granted.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;

import com.galvanix.accesscontrol.modules.settings.options.permissions.PermissionSettingFragment;

public class LocationPermission extends Permission {
    /**
     * Unique among the row codes, so the fragment can route this result to the "Location" row.
     */
    public static final int REQUEST_CODE = 5558;

    public LocationPermission(PermissionSettingFragment fragment) {
        super(fragment);
    }

    @Override
    public String getName() {
        return "Location";
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }
}
