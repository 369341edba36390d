/*
 * Reads one support contact from the server's JSON. Both keys are required: getString throws
 * JSONException when either is missing, and a JSON null value becomes the text "null".
 */
package com.galvanix.accesscontrol.modules.support.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support contact the server lists beside the tickets: a name and a number, which may be a
 * "tel:", "mailto:", WhatsApp or web link (SupportContactAdapter picks the icon from it).
 */
public class SupportContact {
    public String mContactName;
    public String mContactNumber;

    public SupportContact(JSONObject json) throws JSONException {
        mContactName = json.getString("ContactName");
        mContactNumber = json.getString("ContactNumber");
    }
}
