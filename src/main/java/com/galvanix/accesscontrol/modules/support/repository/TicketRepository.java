/*
 * Connects the support screens to local storage and to the server. The instance queries return
 * live RealmResults from the Realm passed in, sorted newest first. The static calls open their own
 * Realm or take one as an argument. The three server calls post form data built from APIHelper's
 * default parameters, and every answer passes through checked. checked turns a failed call or a
 * ReturnCode other than 200 into an Error carrying the server's message. Only fetchSupportTickets
 * turns that Error into a Single error; PostReply and RequestTicketDetails emit the result and
 * leave callers to inspect Error.
 */
package com.galvanix.accesscontrol.modules.support.repository;

import com.galvanix.accesscontrol.modules.support.model.SupportTicketDetails;
import com.galvanix.openitemsdk.helpers.APIHelper;
import com.galvanix.openitemsdk.helpers.communication.SupportTicket;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;
import com.galvanix.openitemsdk.utils.Crashlytics;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * The member's support tickets: stored locally (Realm) and fetched, detailed and answered on the
 * server. Server answers arrive on the main thread (Volley); a failed call, or an answer whose
 * ReturnCode is not 200, carries the server's message in HttpResponseResult.Error.
 */
public class TicketRepository {
    private static final String TAG = "TicketRepository";

    static final String TICKETS_PATH = "data/SupportTickets.ashx";
    static final String DETAILS_PATH = "data/SupportTicketDetails.ashx";
    static final String REPLY_PATH = "data/SupportTicketReply.ashx";

    /**
     * Results from this Realm are tied to its thread and stay valid only while it is open.
     */
    private final Realm mRealm;

    public TicketRepository(Realm realm) {
        this.mRealm = realm;
    }

    /** All stored tickets, newest first. */
    public RealmResults<SupportTicket> getAllSupportTickets() {
        // Sorting after findAll still gives live results that update with later commits.
        return mRealm.where(SupportTicket.class).findAll().sort("CreationDate", Sort.DESCENDING);
    }

    /** The stored tickets whose number, type, description or state contains the filter, newest first. */
    public RealmResults<SupportTicket> getAllSupportTickets(String filter) {
        // The group ORs the four fields, so the filter "12" matches a ticket whose GUID contains
        // 12 even when no other field does. Realm's contains is case-sensitive by default, so
        // "net" does not match "Net".
        return mRealm.where(SupportTicket.class)
                .beginGroup()
                .contains("TicketGUID", filter).or()
                .contains("QueryType", filter).or()
                .contains("Description", filter).or()
                .contains("SupportTicketStatusName", filter)
                .endGroup()
                .findAll().sort("CreationDate", Sort.DESCENDING);
    }

    public static int QuerySupportTicketCount() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Opens and closes its own Realm, so it does not depend on a caller's instance. The
            // long count is cast to int.
            return (int) realm.where(SupportTicket.class).count();
        }
    }

    /** The member's tickets and the support contacts: JSON {Contacts:[...], Tickets:[...]}. A failure is a Single error. */
    public static Single<HttpResponseResult> fetchSupportTickets() {
        // map runs checked first. flatMap then turns any result with an Error into a Single error
        // carrying that exception, so onSuccess sees only results without an Error.
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString(TICKETS_PATH), defaults())
                .map(TicketRepository::checked)
                .flatMap(result -> result.Error == null ? Single.just(result) : Single.error(result.Error));
    }

    /** Stores (or updates) the tickets; the callbacks run after the commit, either may be null. */
    public static void CommitSupportTickets(Realm realm, List<SupportTicket> tickets,
                                            Consumer<List<SupportTicket>> onSuccess, Realm.Transaction.OnError onError) {
        // The write runs asynchronously through Realm. The success callback is wrapped so that it
        // receives the same list that was passed in.
        realm.executeTransactionAsync(r -> r.insertOrUpdate(tickets),
                onSuccess == null ? null : () -> onSuccess.accept(tickets),
                onError);
    }

    public static SupportTicket getTicket(Realm realm, String ticketGuid) {
        // Returns null when no stored ticket has this GUID.
        return realm.where(SupportTicket.class).equalTo("TicketGUID", ticketGuid).findFirst();
    }

    /** A reply to the ticket, with the state it is set to. */
    public static Single<HttpResponseResult> PostReply(String id, int newState, String textReply, String photoGUID, String contactGUID) {
        // The puts write into the map that APIHelper.getDefaultParameters returned.
        Map<String, String> params = defaults();
        params.put("TicketGUID", id);
        // The state id travels as decimal text, so 3 becomes "3".
        params.put("SupportTicketStatusID", String.valueOf(newState));
        params.put("Reply", textReply);
        // photoGUID is put even when it is null, unlike contactGUID, which is left out when null.
        params.put("PhotoGuid", photoGUID);
        if (contactGUID != null) params.put("ContactGuid", contactGUID);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString(REPLY_PATH), params)
                .map(TicketRepository::checked);
    }

    /** The ticket's details: its states, log and resolution (see SupportTicketDetails). */
    public static Single<HttpResponseResult> RequestTicketDetails(String ticketGuid) {
        Map<String, String> params = defaults();
        params.put("TicketGUID", ticketGuid);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(APIHelper.getBaseUrlWithPathString(DETAILS_PATH), params)
                .map(TicketRepository::checked);
    }

    /** Copies the state the server reports onto the stored ticket, if it is stored. */
    public static void UpdateTicketDetails(Realm realm, String ticketGuid, SupportTicketDetails details) {
        // A ticket that is not stored locally is left alone, so the server's state never creates a
        // new row here.
        if (getTicket(realm, ticketGuid) == null) return;
        // executeTransaction runs synchronously on the caller's thread, on the Realm passed in.
        realm.executeTransaction(r -> {
            try {
                // Only the key and the state fields go into the JSON, so createOrUpdateAllFromJson
                // updates those columns and keeps the ticket's other fields. A missing name or
                // color leaves those columns as they were.
                JSONObject row = new JSONObject()
                        .put("TicketGUID", ticketGuid)
                        .put("SupportTicketStatusID", details.SupportTicketStatusID);
                if (details.SupportTicketStatusName != null) row.put("SupportTicketStatusName", details.SupportTicketStatusName);
                if (details.SupportTicketStatusColor != null) row.put("SupportTicketStatusColor", details.SupportTicketStatusColor);
                r.createOrUpdateAllFromJson(SupportTicket.class, new JSONArray().put(row));
            } catch (JSONException e) {
                // A JSON failure is only recorded; the transaction still commits with nothing
                // written.
                Crashlytics.getInstance().recordException(e);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> defaults() {
        // An unchecked cast of APIHelper's default parameters; callers then add their own keys to
        // the map.
        return (Map<String, String>) APIHelper.getDefaultParameters();
    }

    /** Puts the server's message into Error when the call failed or the ReturnCode is not 200. */
    private static HttpResponseResult checked(HttpResponseResult result) {
        // Starts from the result's own message. Only when the call failed can a JSON body's
        // Message field replace it.
        String message = result.getMessage();
        if (result.Error != null && result.StringResult != null) {
            try {
                // For example, a failed call whose body is {"Message":"Not found"} yields "Not
                // found", while a body without Message keeps the earlier message.
                message = new JSONObject(result.StringResult).optString("Message", message);
            } catch (JSONException ignored) {
                // not a JSON body: the transport error stays as it is
            }
        }
        // A transport success whose body has a ReturnCode other than 200 becomes an Error; for
        // example, ReturnCode 500 gets an Error with the current message. A body without
        // ReturnCode counts as success.
        if (result.Error == null && result.JSONObjectResult != null
                && result.JSONObjectResult.has("ReturnCode") && result.getReturnCode() != 200) {
            result.Error = new Exception(message);
        } else if (result.Error != null && message != null && !message.isEmpty()) {
            // A transport failure with a non-empty message is wrapped with the original error kept
            // as the cause. A null or empty message leaves Error as it was.
            result.Error = new Exception(message, result.Error);
        }
        // Returns the same object, changed in place.
        return result;
    }
}
