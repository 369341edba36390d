/*
 * Holds one invitation recipient as a public name and number. It is Serializable, so it can be put
 * into a Bundle or Intent, and toString formats it for display.
 */
package com.galvanix.accesscontrol.lib.contacts;

import java.io.Serializable;

/**
 * A visitor to invite: a name and a number (or an e-mail address) that the PIN message goes to.
 */
public class Contact implements Serializable {
    public String mContactName;
    public String mContactNumber;

    public Contact(String name, String number) {
        mContactName = name;
        mContactNumber = number;
    }

    @Override
    public String toString() {
        // Null or empty names are dropped: ("Office", "0821") shows "Office (0821)", while (null,
        // "0821") shows "(0821)".
        return (mContactName == null || mContactName.isEmpty() ? "" : mContactName + " ") + "(" + mContactNumber + ")";
    }
}
