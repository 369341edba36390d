/*
 * Answers screen look-ups from the default Realm and falls back to the server. Each find method
 * queries the store and hands a hit straight to its listener; otherwise it builds a list URL and
 * calls online, which asks RealmController.loadFromService to fetch that type. After a fetch the
 * same local query runs again, so listeners only see rows that are stored and match, or null or an
 * empty list on failure. loadCustomers and loadSecurityCheckVisitors hand loader objects to
 * RealmController.
 */
package com.galvanix.openitemsdk.helpers.communication;

import android.net.Uri;
import android.util.Log;

import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.helpers.communication.realm.RealmController;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadCustomersFromLastEditDate;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.LoadSecurityCheckVisitors;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

/**
 * Look-ups of the local database for the screens. The searches by id look in Realm first and, when
 * nothing is stored, ask the server (the answer is stored too). Callbacks run on the main thread.
 */
public class RealmHelper {
    private static final String TAG = "RealmHelper";

    /**
     * onSearchExactResult receives the newest stored match, and onSearchResult receives the list
     * after an online search; every call made in this class passes foundLocal as false.
     */
    public interface AccessEventsSearchListener {
        void onSearchResult(ArrayList<AccessEventContract> events, boolean foundLocal);

        void onSearchExactResult(AccessEventContract aec);
    }

    public interface CustomerListener {
        void onResult(CustomerContract customer);
    }

    public interface UserListener {
        void onResult(UserContract user);
    }

    /** Syncs the customers (changes since the newest stored one, or the filtered list the first time). */
    public static void loadCustomers(Realm realm, IAsyncActivity activity, String filter, Realm.Transaction.OnSuccess onSuccess) {
        // A null filter becomes an empty string before it reaches LoadCustomersFromLastEditDate.
        RealmController.getInstance().load(new LoadCustomersFromLastEditDate(activity, filter == null ? "" : filter, onSuccess), realm);
    }

    /** Loads the visitors listed for an access event; onSuccess may be null. */
    public static void loadSecurityCheckVisitors(IAsyncActivity activity, String eventGuid, Realm.Transaction.OnSuccess onSuccess) {
        // Opens a default Realm just for this call and closes it when load returns.
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmController.getInstance().load(new LoadSecurityCheckVisitors(activity, eventGuid, onSuccess), realm);
        }
    }

    /** The stored customer, else the customer fetched with the filter; null when there is none. */
    public static void findCustomerByID(IAsyncActivity activity, String id, String filter, CustomerListener listener) {
        // A stored hit answers at once, and no request is made.
        CustomerContract local = findCustomer(id);
        if (local != null) {
            listener.onResult(local);
            return;
        }
        // The filter is appended as given and unencoded, so it must already be a query fragment
        // starting with "&". Only the id is encoded; for example, "A 1" becomes "A%201". The
        // {BaseUrl} and {Limit} placeholders are passed on unexpanded.
        String url = "{BaseUrl}/data/customers.ashx?limit={Limit}&jsonarray=true&method=list" + (filter == null ? "" : filter)
                + "&CustomerID=" + Uri.encode(id);
        // The store is searched again after a successful fetch, so an id that the server did not
        // return still reports null.
        online(url, CustomerContract.class, () -> listener.onResult(findCustomer(id)), () -> listener.onResult(null));
    }

    private static CustomerContract findCustomer(String id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(CustomerContract.class).equalTo("CustomerID", id).findFirst();
        }
    }

    /**
     * Events of the person with this user guid, user name or person identifier (within the
     * customer unless customerID is empty): a stored one goes to onSearchExactResult; otherwise
     * the server is searched and its events (possibly none) go to onSearchResult(events, false).
     */
    public static void findAccessEventsByUserGuidorUserNameorPersonIdentifierWithCallBack(IAsyncActivity activity, String id, String customerID, AccessEventsSearchListener listener) {
        // local holds rows sorted newest EventTime first, so get(0) below is the most recent
        // matching event.
        List<AccessEventContract> local = findAccessEvents(id, customerID);
        if (!local.isEmpty()) {
            listener.onSearchExactResult(local.get(0));
            return;
        }
        // The server receives a free-text search on the id, plus the customer when one is given;
        // an empty or null customerID leaves the customer out.
        String url = "{BaseUrl}/data/AccessEvents.ashx?limit={Limit}&jsonarray=true&method=list&search=" + Uri.encode(id)
                + (StringHelper.isNullOrEmpty(customerID) ? "" : "&CustomerID=" + Uri.encode(customerID));
        // On success the local query runs again, so only events whose UserGuid, UserName or
        // PersonIdentifier equals id are reported, whatever the server's search matched. On
        // failure an empty list is reported.
        online(url, AccessEventContract.class,
                () -> listener.onSearchResult(new ArrayList<>(findAccessEvents(id, customerID)), false),
                () -> listener.onSearchResult(new ArrayList<>(), false));
    }

    private static List<AccessEventContract> findAccessEvents(String id, String customerID) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // The group keeps the three OR tests together, so the customer test below is ANDed
            // with all of them rather than only with the last one.
            RealmQuery<AccessEventContract> query = realm.where(AccessEventContract.class).beginGroup()
                    .equalTo("UserGuid", id).or().equalTo("UserName", id).or().equalTo("PersonIdentifier", id)
                    .endGroup();
            if (!StringHelper.isNullOrEmpty(customerID)) query.equalTo("CustomerID", customerID);
            return query.findAll().sort("EventTime", Sort.DESCENDING);
        }
    }

    /** The stored user with this guid, user name or person identifier, else the server's; null when none. */
    public static void findUserByUserGuidOrUserNameOrPersonIdentifierWithCallBack(IAsyncActivity activity, String id, UserListener listener) {
        UserContract local = findUser(id);
        if (local != null) {
            listener.onResult(local);
            return;
        }
        String url = "{BaseUrl}/data/UserList.ashx?limit={Limit}&jsonarray=true&method=list&search=" + Uri.encode(id);
        // The store is re-read after the fetch, so the result is null unless a user with an
        // exactly equal guid, user name or person identifier was stored.
        online(url, UserContract.class, () -> listener.onResult(findUser(id)), () -> listener.onResult(null));
    }

    private static UserContract findUser(String id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(UserContract.class).equalTo("UserGuid", id).or().equalTo("UserName", id)
                    .or().equalTo("PersonIdentifier", id).findFirst();
        }
    }

    /** A stored blocked event of the user, or null. */
    public static AccessEventContract findBlockedAccessEvent(String userName) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Both conditions must hold, the exact UserName and Blocked set; the first such row is
            // returned, and no sort is applied.
            return realm.where(AccessEventContract.class).equalTo("UserName", userName).equalTo("Blocked", true).findFirst();
        }
    }

    /** Names of the lookup items of the group, in their order. */
    public static String[] findLookupItemNamesByGroupName(String groupName) {
        // A null parent code means no parent filter is applied, so every item of the group is
        // listed.
        return findLookupItemNamesByGroupName(groupName, null);
    }

    /** Names of the lookup items of the group that belong to the purpose of visit (its code). */
    public static String[] findLookupItemNamesByGroupName(String groupName, String parentCode) {
        try (Realm realm = Realm.getDefaultInstance()) {
            RealmQuery<LookupItemContract> query = realm.where(LookupItemContract.class).equalTo("LookupGroupName", groupName);
            if (parentCode != null) query.equalTo("ParentCode", parentCode);
            List<String> names = new ArrayList<>();
            // Names are sorted by SortOrder ascending, and an unknown group gives an empty array
            // rather than null.
            for (LookupItemContract item : query.findAll().sort("SortOrder")) names.add(item.realmGet$Name());
            return names.toArray(new String[0]);
        }
    }

    private static void online(String url, Class<? extends io.realm.RealmModel> clazz, Runnable found, Runnable failed) {
        // found::run adapts the Runnable to the success callback, and an error is logged under TAG
        // before failed runs.
        RealmController.getInstance().loadFromService(url, clazz, found::run, error -> {
            Log.e(TAG, "online search failed: " + error);
            failed.run();
        }, null);
    }
}
