/*
 * Holds one row of a ticket's history for SupportHistoryAdapter. A row is built either from a
 * server log entry or from the resolution text alone.
 */
package com.galvanix.accesscontrol.modules.support.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a ticket's history: a reply (or the resolution comment), when it was made and
 * the photo sent with it. Texts are read with getString, so a JSON null arrives as "null".
 */
public class TicketHistory {
    public String Reply;
    public String CreationDate;
    public String PhotoGuid;

    /** The ticket's resolution comment: no date, no photo. */
    public TicketHistory(String reply) {
        Reply = reply;
    }

    /** One of the ticket's log entries. */
    public TicketHistory(JSONObject log) throws JSONException {
        // Missing keys leave the field null instead of throwing. For example, a log with only
        // Reply has a null CreationDate and a null PhotoGuid.
        Reply = log.has("Reply") ? log.getString("Reply") : null;
        CreationDate = log.has("CreationDate") ? log.getString("CreationDate") : null;
        PhotoGuid = log.has("PhotoGuid") ? log.getString("PhotoGuid") : null;
    }
}
