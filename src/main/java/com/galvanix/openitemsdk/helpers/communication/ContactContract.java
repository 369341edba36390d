/*
 * A stored contact row, one per ContactGuid, with a name, a phone number and a last edit date.
 * Gson fills it by field name, so renaming a field changes which JSON key it reads.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A contact (e.g. a manager), synced from ContactsEF.ashx; also read with Gson from the contacts
 * query, so the field names are the JSON keys.
 */
public class ContactContract extends RealmObject {
    @PrimaryKey
    private String ContactGuid;
    private String ContactName;
    /**
     * This field has no accessor in this class, unlike the guid and the name.
     */
    private String ContactTel;
    private Date LastEditDate;

    public String realmGet$ContactGuid() {
        return ContactGuid;
    }

    public void realmSet$ContactGuid(String value) {
        this.ContactGuid = value;
    }

    public String realmGet$ContactName() {
        return ContactName;
    }

    public void realmSet$ContactName(String value) {
        this.ContactName = value;
    }
}
