/*
 * A stored support ticket, one per TicketGUID, built either empty by Realm or from one ticket JSON
 * object by the second constructor. The getters return what that constructor copied, and
 * addChangeListener registers a listener on this stored ticket.
 */
package com.galvanix.openitemsdk.helpers.communication;

import com.garbezo.openitemcore.lib.utils.DateHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import io.realm.RealmChangeListener;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A support ticket of the member, built from the server's ticket JSON. Texts are read with
 * getString, so a JSON null arrives as the text "null" (callers check for it).
 */
public class SupportTicket extends RealmObject {
    @PrimaryKey
    private String TicketGUID;
    private String SupportTicketStatusName;
    private int SupportTicketStatusID;
    private String SupportTicketStatusColor;
    private String Description;
    private String QueryFeedbackTypeCode;
    private String QueryType;
    private String PhotoGUID;
    private Date CreationDate;
    private String ContactName;
    private String CustomerSatisfactionRating;

    /**
     * Realm needs a public no-argument constructor to create stored instances.
     */
    public SupportTicket() {
    }

    public SupportTicket(JSONObject json) throws JSONException {
        // The guid is required: getString throws JSONException when the key is missing, so a
        // ticket without a guid is never built.
        TicketGUID = json.getString("TicketGUID");
        SupportTicketStatusName = text(json, "SupportTicketStatusName");
        // optInt gives 0 when the key is missing or its value is not a number.
        SupportTicketStatusID = json.optInt("SupportTicketStatusID");
        SupportTicketStatusColor = text(json, "SupportTicketStatusColor");
        Description = text(json, "Description");
        QueryFeedbackTypeCode = text(json, "QueryFeedbackTypeCode");
        QueryType = text(json, "QueryType");
        PhotoGUID = text(json, "PhotoGUID");
        // A missing key leaves the date null; present text is parsed by DateHelper.parseJSONDate.
        CreationDate = json.has("CreationDate") ? DateHelper.parseJSONDate(json.getString("CreationDate")) : null;
        ContactName = text(json, "ContactName");
        CustomerSatisfactionRating = text(json, "CustomerSatisfactionRating");
    }

    private static String text(JSONObject json, String key) throws JSONException {
        // A field is null only when its key is absent from the JSON.
        return json.has(key) ? json.getString(key) : null;
    }

    /** Runs the listener after each commit that changes tickets, while this one is stored. */
    public void addChangeListener(RealmChangeListener<SupportTicket> listener) {
        // Delegates to addRowChangeListener with this ticket as the watched row.
        addRowChangeListener(this, listener);
    }

    public String getTicketGUID() {
        return TicketGUID;
    }

    public String getState() {
        return SupportTicketStatusName;
    }

    public int getStateId() {
        return SupportTicketStatusID;
    }

    /** Hex colour without '#'. */
    public String getStateColor() {
        return SupportTicketStatusColor;
    }

    public String getDescription() {
        return Description;
    }

    public String getQueryFeedbackTypeCode() {
        return QueryFeedbackTypeCode;
    }

    public String getQueryType() {
        return QueryType;
    }

    public String getPhotoGUID() {
        return PhotoGUID;
    }

    public Date getCreationDate() {
        return CreationDate;
    }

    public String getContactName() {
        return ContactName;
    }

    public String getCustomerSatisfactionRating() {
        return CustomerSatisfactionRating;
    }
}
