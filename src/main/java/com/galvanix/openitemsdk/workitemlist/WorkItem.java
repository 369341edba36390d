/*
 * Holds one check-in while its screen fills it in, then turns it into the flat map that is posted
 * on commit. The GUID and start time are fixed when the object is made. The screen then sets the
 * public fields, adds extra values by key and appends validation text. toParameters reads
 * everything at once, mapping nulls to empty text and shown items to small JSON objects through
 * toValue.
 */
package com.galvanix.openitemsdk.workitemlist;

import com.galvanix.openitemsdk.helpers.CredentialBase;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;
import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * One check-in being captured on a work item screen; committed to the server as a whole.
 */
public class WorkItem {
    /**
     * A fresh random GUID per instance, so two work items made from the same list item still
     * differ.
     */
    public final String WorkItemGuid = UUID.randomUUID().toString();
    /**
     * Taken at construction, not at commit; toParameters sends it in UTC.
     */
    public final Date StartTime = new Date();
    public WorkItemListItem workItemListItem;
    public CustomerContract Customer;
    public CredentialBase Credential;
    public int numberOfPassengers;
    public String visitorName;
    public String visitorNumber;
    public boolean isVisitorBlocked;
    public boolean isCancelled;
    /**
     * A LinkedHashMap keeps insertion order, so AdditionalData lists keys in the order they were
     * first added.
     */
    public final Map<String, Object> additionalData = new LinkedHashMap<>();
    public final StringBuilder validationMessage = new StringBuilder();

    public WorkItem(WorkItemListItem workItemListItem) {
        this.workItemListItem = workItemListItem;
    }

    /** A later value under the same key replaces the earlier one. */
    public void appendAdditionalData(String key, Object value) {
        additionalData.put(key, value);
    }

    public void appendValidationMessage(String message) {
        // Appended with no separator, so callers add their own spacing between messages.
        validationMessage.append(message);
    }

    /** The fields posted on commit; shown items go as {ID, Display, Type}. */
    public Map<String, Object> toParameters() {
        JSONObject data = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : additionalData.entrySet()) {
                data.put(e.getKey(), toValue(e.getValue()));
            }
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        // The pattern writes a literal 'Z', which matches the instant only because the zone is set
        // to UTC next; a new formatter per call means no SimpleDateFormat is shared between calls.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("WorkItemGuid", WorkItemGuid);
        p.put("WorkItemListItemID", workItemListItem.getWorkItemListItemID());
        p.put("StartTime", iso.format(StartTime));
        p.put("CustomerID", Customer != null ? Customer._id() : "");
        p.put("Credential", toValue(Credential));
        p.put("NumberOfPassengers", numberOfPassengers);
        p.put("VisitorName", visitorName != null ? visitorName : "");
        p.put("VisitorNumber", visitorNumber != null ? visitorNumber : "");
        p.put("IsVisitorBlocked", isVisitorBlocked);
        p.put("IsCancelled", isCancelled);
        p.put("ValidationMessage", validationMessage.toString());
        p.put("AdditionalData", data);
        return p;
    }

    /**
     * Example: an IDisplayItem with ID "7" and a null display and type becomes
     * {"ID":"7","Display":"","Type":""}. Booleans and Numbers pass unchanged, null becomes empty
     * text and anything else becomes its toString.
     */
    private static Object toValue(Object value) {
        if (value instanceof IDisplayItem) {
            IDisplayItem item = (IDisplayItem) value;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("ID", item._id() != null ? item._id() : "");
            m.put("Display", item._displaySelect() != null ? item._displaySelect() : "");
            m.put("Type", item._type() != null ? item._type() : "");
            return new JSONObject(m);
        }
        if (value instanceof Boolean || value instanceof Number) {
            return value;
        }
        return value == null ? "" : value.toString();
    }
}
