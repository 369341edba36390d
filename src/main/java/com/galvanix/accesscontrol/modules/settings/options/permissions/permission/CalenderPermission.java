/*
 * The calendar row asks for READ_CALENDAR and WRITE_CALENDAR in one request under REQUEST_CODE. It
 * shows as granted only while both are held.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;

import com.galvanix.accesscontrol.modules.settings.options.permissions.PermissionSettingFragment;

public class CalenderPermission extends Permission {
    /**
     * Differs from every other row's code, so the fragment can tell that a result belongs to this
     * row.
     */
    public static final int REQUEST_CODE = 5559;

    public CalenderPermission(PermissionSettingFragment fragment) {
        super(fragment);
    }

    @Override
    public String getName() {
        return "Calender";
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    }
}
