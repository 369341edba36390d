/*
 * Wraps three booking server calls as RxJava Singles: active PINs, a new booking and a PIN cancel.
 * Each call builds its URL from AppData's base URL and goes through send. send checks for a
 * network, queues a Volley StringRequest on one shared queue, and parses the body as a JSON
 * object. The public methods then map ReturnCode to a value or an exception. Nothing is sent until
 * the Single is subscribed, each subscription sends the request again, and disposing cancels it.
 */
package com.galvanix.accesscontrol.api.booking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.accesscontrol.lib.contacts.Contact;
import com.galvanix.accesscontrol.lib.exceptions.ServerMessageException;
import com.galvanix.accesscontrol.modules.booking.lib.Booking;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.BookingException;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.ExpiredUserException;
import com.galvanix.accesscontrol.modules.booking.repositories.exceptions.NetworkException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import io.reactivex.Single;

/**
 * The booking server's client (Volley). Answers are JSON with ReturnCode (200 = ok) and Message;
 * Volley's own errors (TimeoutError, NoConnectionError ...) reach the caller unchanged. Results
 * are delivered on the main thread.
 */
public class RequestBooking {
    public static final String TAG = "RequestBooking";
    /**
     * ReturnCode with which the server refuses a member whose membership has expired.
     */
    public static final int RETURN_CODE_EXPIRED_USER = 403;
    /**
     * Read at each send, so a change applies to requests queued afterwards; with no retries, it is
     * the whole wait for one answer.
     */
    public static int TIMEOUT_MS = 15000;

    /**
     * Created lazily on the first send and shared by every instance of the class.
     */
    private static RequestQueue sQueue;

    public static String formatDate(Date date) {
        // A new formatter per call, since SimpleDateFormat keeps mutable state and must not be
        // shared between threads; the text is in the device's default time zone, with no offset
        // and no milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).format(date);
    }

    /**
     * The member's active PINs of the given booking types (comma separated).
     */
    public Single<JSONArray> fetchPins(String memberNumber, String bookingTypes) {
        // appendQueryParameter percent-encodes the values, so the commas between booking types
        // reach the server as %2C.
        Uri url = Uri.parse(url("/Bookings/ActivePins")).buildUpon()
                .appendQueryParameter("MemberNumber", memberNumber)
                .appendQueryParameter("BookingTypes", bookingTypes).build();
        return send(Request.Method.GET, url.toString(), null).map(json -> {
            // A body without ReturnCode reads as -1 and so counts as a failure.
            int returnCode = json.optInt("ReturnCode", -1);
            if (returnCode == RETURN_CODE_EXPIRED_USER)
                throw new ExpiredUserException(json.optString("Message"));
            if (returnCode != 200)
                throw new BookingException(json.optString("Message", "Unable to load PINs"));
            // A missing or non-array Pins gives an empty array, not an error.
            return json.optJSONArray("Pins") != null ? json.getJSONArray("Pins") : new JSONArray();
        });
    }

    /**
     * Sends the booking; the server creates a PIN for each visitor and answers the message to share.
     */
    public Single<String> requestBooking(Booking booking) {
        JSONArray contacts = new JSONArray();
        for (Contact contact : booking.getContacts()) {
            // Map.of rejects null values with NullPointerException, so null names and numbers go
            // out as empty strings.
            contacts.put(new JSONObject(Map.of("Name", contact.mContactName == null ? "" : contact.mContactName,
                    "Number", contact.mContactNumber == null ? "" : contact.mContactNumber)));
        }
        Map<String, String> params = new HashMap<>();
        params.put("MemberNumber", AppData.getInstance().getMemberNumber());
        params.put("BookingType", booking.bookingType);
        // The contacts travel as one form field holding a JSON array of Name/Number objects.
        params.put("Contacts", contacts.toString());
        params.put("StartDate", formatDate(booking.startDate));
        params.put("EndDate", formatDate(booking.endDate));
        params.put("PurposeOfVisit", booking.purposeOfVisit);
        params.put("VisitorType", booking.visitorType);
        // A missing customer id is sent as an empty string.
        params.put("CustomerID", booking.customerId == null ? "" : booking.customerId);
        // Counts and the flag are sent as their decimal and true/false text.
        params.put("Adults", String.valueOf(booking.adults));
        params.put("Minors", String.valueOf(booking.minors));
        params.put("MultiEntry", String.valueOf(booking.multiEntry));
        return send(Request.Method.POST, url("/Bookings/RequestBooking"), params).map(json -> {
            if (json.optInt("ReturnCode", -1) != 200)
                throw new ServerMessageException(json.optString("Message", "Unable to Create Booking"));
            // On success this is optString's "" when the server gave no message.
            return json.optString("Message");
        });
    }

    public Single<JSONObject> cancelPin(String memberNumber, String pinGuid) {
        Map<String, String> params = new HashMap<>();
        params.put("MemberNumber", memberNumber);
        params.put("BookingGuid", pinGuid);
        return send(Request.Method.POST, url("/Bookings/CancelPin"), params).map(json -> {
            if (json.optInt("ReturnCode", -1) != 200)
                throw new BookingException(json.optString("Message", "Unable to Cancel Pin"));
            // The whole answer is returned, not just one field.
            return json;
        });
    }

    /**
     * AppData's base URL ends in "/" and every path starts with one, so trailing slashes are
     * stripped first: base "srv/" plus "/Bookings/CancelPin" gives "srv/Bookings/CancelPin", with
     * no double slash.
     */
    private static String url(String path) {
        String base = AppData.getInstance().getBaseUrl();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + path;
    }

    private static Single<JSONObject> send(int method, String url, Map<String, String> params) {
        // Runs once per subscription, on the subscribing thread, up to queueing the request.
        return Single.create(emitter -> {
            Context context = AccessControlApplication.getAppContext();
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
            // With no connected network, the Single fails with NetworkException and nothing is
            // queued.
            if (network == null || !network.isConnected()) {
                emitter.onError(new NetworkException());
                return;
            }
            StringRequest request = new StringRequest(method, url, response -> {
                try {
                    // A body that is not a JSON object fails the Single with the parse exception.
                    emitter.onSuccess(new JSONObject(response));
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }, error -> {
                Log.e(TAG, url + ": " + error);
                // Volley's error is passed on as it is, so callers can test its type.
                emitter.onError(error);
            }) {
                @Override
                protected Map<String, String> getParams() {
                    return params;
                }
            };
            request.setShouldCache(false);
            // Zero retries with a backoff multiplier of 1 means one attempt, failing with a
            // TimeoutError after TIMEOUT_MS.
            request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
            if (sQueue == null)
                sQueue = Volley.newRequestQueue(context);
            sQueue.add(request);
            // Disposing the subscription cancels the request, and Volley then calls neither
            // listener.
            emitter.setCancellable(request::cancel);
        });
    }
}
