// Stand-in for the maker's contact picker library (com.garbezo.contactpicker, not public): one
// picked contact as the picker returns it.
package com.garbezo.contactpicker.contact;

import java.io.Serializable;

public class Contact implements Serializable {
    private final String mDisplayName;
    private final String mPhone;

    public Contact(String displayName, String phone) {
        mDisplayName = displayName;
        mPhone = phone;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * The contact's number; this stand-in keeps one number whatever the type.
     */
    public String getPhone(int type) {
        return mPhone;
    }
}
