/*
 * The contacts row asks only for READ_CONTACTS, so the row counts as granted once reading contacts
 * is allowed.
 */
package com.galvanix.accesscontrol.modules.settings.options.permissions.permission;

import android.Manifest;

import com.galvanix.accesscontrol.modules.settings.options.permissions.PermissionSettingFragment;

public class ContactsPermission extends Permission {
    /**
     * Distinct from the other rows' codes, so results for different rows are not confused.
     */
    public static final int REQUEST_CODE = 5557;

    public ContactsPermission(PermissionSettingFragment fragment) {
        super(fragment);
    }

    @Override
    public String getName() {
        return "Contacts";
    }

    @Override
    public int getRequestCode() {
        return REQUEST_CODE;
    }

    @Override
    protected String[] getPermissions() {
        return new String[]{Manifest.permission.READ_CONTACTS};
    }
}
