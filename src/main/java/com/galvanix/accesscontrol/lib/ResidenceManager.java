/*
 * Resolves the member's residences by reading the linked customer list from AppData and looking
 * each entry up in the local Realm customer table. Entries with no local record are skipped. Every
 * public method rebuilds the list on each call, so results follow AppData and the table at that
 * moment. The active residence is matched on AppData's current customer id.
 */
package com.galvanix.accesscontrol.lib;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.helpers.communication.CustomerContract;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/**
 * The member's residences: the customers AppData lists as linked (ids, or objects with a
 * CustomerID), looked up in the local customer table. The active one follows AppData's customer id.
 */
public class ResidenceManager {

    /**
     * True only when at least one linked id has a matching local customer, not merely when AppData
     * lists some.
     */
    public static boolean hasLinkedResidences() {
        return !getLinkedResidences().isEmpty();
    }

    public static ArrayAdapter<CustomerContract> getAdapter(Context context) {
        // The adapter gets a list built now, so later changes in AppData show only in a newly made
        // adapter.
        return new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, getLinkedResidences());
    }

    /**
     * The residence of AppData's customer id; the primary residence if that one is not linked, and
     * a residence with just that id when no linked one is known locally.
     */
    public static CustomerContract getActiveResidence() {
        String customerId = AppData.getInstance().getCustomerID();
        for (CustomerContract customer : getLinkedResidences()) {
            // The null check keeps records without a CustomerID from matching.
            if (customer.realmGet$CustomerID() != null && customer.realmGet$CustomerID().equals(customerId))
                return customer;
        }
        CustomerContract primary = getPrimaryResidence();
        if (primary != null)
            return primary;
        // The fallback is a new object carrying only the id, with its other fields unset.
        CustomerContract customer = new CustomerContract();
        customer.realmSet$CustomerID(customerId);
        return customer;
    }

    /**
     * The first linked residence, or null when none is known.
     */
    public static CustomerContract getPrimaryResidence() {
        List<CustomerContract> residences = getLinkedResidences();
        return residences.isEmpty() ? null : residences.get(0);
    }

    private static List<CustomerContract> getLinkedResidences() {
        List<CustomerContract> residences = new ArrayList<>();
        JSONArray linked = AppData.getInstance().getLinkedToCustomers();
        // A missing linked list yields an empty result rather than an error.
        if (linked == null)
            return residences;
        try (Realm realm = Realm.getDefaultInstance()) {
            for (int i = 0; i < linked.length(); i++) {
                Object item = linked.opt(i);
                // Entries may be objects or plain values: {"CustomerID":"42"} gives the id "42",
                // and a bare 42 also gives "42" through String.valueOf.
                String id = item instanceof JSONObject ? ((JSONObject) item).optString("CustomerID") : String.valueOf(item);
                // Only the first record with that id is taken; an id listed twice adds the same
                // residence twice.
                CustomerContract customer = realm.where(CustomerContract.class).equalTo("CustomerID", id).findFirst();
                if (customer != null)
                    residences.add(customer);
            }
        }
        return residences;
    }
}
