/*
 * The telephone row asks for CALL_PHONE and READ_PHONE_STATE in one request. As with the other
 * rows, the name "Telephone" doubles as the key PermissionAdapter.notify matches.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;

import com.galvanix.accesscontrol.modules.settings.options.permissions.PermissionSettingFragment;

public class TelephonePermission extends Permission {
    /**
     * Unique among the row codes shown here, which keeps telephone results apart.
     */
    public static final int REQUEST_CODE = 5589;

    public TelephonePermission(PermissionSettingFragment fragment) {
        super(fragment);
    }

    @Override
    public String getName() {
        return "Telephone";
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE};
    }
}
