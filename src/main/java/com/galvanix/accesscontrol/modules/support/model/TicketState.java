/*
 * Reads one selectable ticket state from JSON. Both keys are required, and getString throws
 * JSONException when either is missing.
 */
package com.galvanix.accesscontrol.modules.support.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A state a ticket can be set to: its name and its id (as text).
 */
public class TicketState {
    public String Text;
    public String Value;

    public TicketState(JSONObject json) throws JSONException {
        Text = json.getString("Text");
        Value = json.getString("Value");
    }
}
