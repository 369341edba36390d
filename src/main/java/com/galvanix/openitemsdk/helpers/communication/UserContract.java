/*
 * A stored user row that RealmHelper finds by guid, user name or person identifier. It joins to
 * FingerPrintTemplateContract rows by UserGuid to get fingerprint data and judges expiry against
 * the current clock. As an IDisplayItem it shows the full name, or the user name when there is
 * none.
 */
package com.galvanix.openitemsdk.helpers.communication;

import android.util.Base64;

import com.garbezo.openitemcore.lib.utils.DateHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A person (member, resident, student, staff) as synced from UserList.ashx.
 */
public class UserContract extends RealmObject implements IDisplayItem {
    @PrimaryKey
    private String UserGuid;
    private String UserName;
    private String FullName;
    private String PersonIdentifier;
    private String ContactTel;
    private String UserGroups;
    private int UserTypeID;
    private Date ExpiryDate;
    private Date LastEditDate;

    public String realmGet$UserName() {
        return UserName;
    }

    public String realmGet$PersonIdentifier() {
        return PersonIdentifier;
    }

    public String realmGet$ContactTel() {
        return ContactTel;
    }

    public String realmGet$UserGroups() {
        return UserGroups;
    }

    /** The user's stored fingerprint templates (FingerPrintTemplateContract rows with this UserGuid). */
    public Collection<byte[]> getFingerTemplates() {
        // Each call opens its own Realm, queries afresh and returns plain byte arrays, so the
        // result stays usable after that Realm is closed.
        Collection<byte[]> templates = new ArrayList<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            for (FingerPrintTemplateContract template : realm.where(FingerPrintTemplateContract.class).equalTo("UserGuid", UserGuid).findAll()) {
                // Rows with a null Template are skipped, so a user who has only such rows has no
                // templates.
                if (template.realmGet$Template() != null)
                    templates.add(Base64.decode(template.realmGet$Template(), Base64.DEFAULT));
            }
        }
        return templates;
    }

    public boolean hasFingerprints() {
        // Runs the full query and decoding on every call, so the answer always matches the store
        // at that moment.
        return !getFingerTemplates().isEmpty();
    }

    /** Expired when an expiry date is set and has passed. */
    public boolean isExpired() {
        // A null expiry date never expires; for example, a date one minute ago is before now, so
        // that user is expired.
        return ExpiryDate != null && ExpiryDate.before(new Date());
    }

    public String getExpiryDateString() {
        return DateHelper.getDefaultDateTimeFormatted(ExpiryDate);
    }

    @Override
    public String _id() {
        return UserGuid;
    }

    @Override
    public String _displaySelect() {
        return FullName != null && !FullName.isEmpty() ? FullName : UserName;
    }

    @Override
    public String _type() {
        return "User";
    }
}
