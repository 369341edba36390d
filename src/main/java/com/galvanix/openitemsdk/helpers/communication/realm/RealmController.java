/*
 * Every list load goes through one private fetch: the URL placeholders are filled in, a progress
 * message may be shown, and a ListRequest goes onto a shared Volley queue with no cache and a
 * single attempt. When the page arrives on the main thread, its paging headers are read first.
 * Then all rows are merged into Realm in one transaction, and only after that is the progress
 * hidden and onSuccess run; any failure goes through failed instead. The user-sync and
 * visitor-schedule header fields are process-wide state shared with the Query classes, which read
 * it to build the next request's edit-date filter, so the flags must be set before the load whose
 * headers should be kept.
 */
package com.galvanix.openitemsdk.helpers.communication.realm;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.galvanix.openitemsdk.IAsyncActivity;
import com.galvanix.openitemsdk.OpenItemSDK;
import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.communication.RegularContract;
import com.galvanix.openitemsdk.helpers.communication.realm.commands.Command;
import com.galvanix.openitemsdk.helpers.communication.realm.loaders.Loader;
import com.galvanix.openitemsdk.helpers.communication.realm.queries.Query;
import com.galvanix.openitemsdk.utils.Crashlytics;

import org.json.JSONArray;
import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmModel;

/**
 * The sync engine: fetches the server's lists ({BaseUrl}/data/*.ashx ...) and writes them into Realm
 * (rows matched by primary key), runs the loaders, queries and commands, and keeps the paging state
 * of the user sync. Requests go out through Volley; results are written and callbacks run on the
 * main thread.
 *
 * Paging headers of a list response: X-Total-Count (rows matching before paging),
 * X-Last-Edit-Date (newest edit date among them) and X-From-Last-Edit-Date (the fromLastEditDate
 * the server applied), dates as yyyy-MM-dd'T'HH:mm:ss.
 */
public class RealmController {
    private static final String TAG = "RealmController";
    /** The page size put in place of {Limit}. */
    public static final int DEFAULT_LIMIT = 5000;
    /**
     * Page size of the user sync, handed out by getLimitUser. It is separate from DEFAULT_LIMIT,
     * which only fills {Limit}.
     */
    private static final int USER_PAGE_LIMIT = 1000;
    /**
     * Read timeout of one list request; since fetch sets no retries, a slow list fails after this
     * single wait.
     */
    private static final int TIMEOUT_MS = 60000;
    /**
     * The pattern has no zone, so both formatting and parsing use the device's default time zone.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private static RealmController instance;
    private RequestQueue requestQueue;

    /**
     * Paging state is kept in memory only, so a process restart clears it, and the fields are
     * volatile so a write on one thread is seen on another. While this flag is true, every list
     * response, whatever its model, may overwrite totalUsers and lastUserEditDateFromHeader.
     */
    private volatile boolean getUsersHeaders;
    private volatile int startUsers;
    private volatile int totalUsers;
    private volatile Date initialUserTime;
    private volatile Date lastUserEditDateFromHeader;
    /**
     * Only RegularContract responses update the schedule date, and only while this flag is on.
     */
    private volatile boolean getVisitorSchedulesHeaders;
    private volatile Date lastVisitorSchedulesEditDateFromHeader;

    /**
     * Made lazily, once; synchronized so two first calls cannot build two controllers with
     * separate paging state.
     */
    public static synchronized RealmController getInstance() {
        if (instance == null) instance = new RealmController();
        return instance;
    }

    /** The default Realm, or null when it cannot be opened (recorded when reportErrors). */
    public Realm getDefaultInstance(boolean reportErrors) {
        // The returned Realm is a reference-counted instance the caller must close. A null result
        // means the database could not be opened, so callers must check before use.
        try {
            return Realm.getDefaultInstance();
        } catch (Exception e) {
            Log.e(TAG, "getDefaultInstance: " + e);
            if (reportErrors) Crashlytics.getInstance().recordException(e);
            return null;
        }
    }

    /**
     * load, query and execute only hand the given Realm to the job; any transaction is the job's
     * own, as DeleteOldPins opens its own.
     */
    public void load(Loader loader, Realm realm) {
        loader.bulkWrite(realm);
    }

    public Object query(Query query, Realm realm) {
        return query.execute(realm);
    }

    public void execute(Command command, Realm realm) {
        command.execute(realm);
    }

    /** The newest LastEditDate stored for the model, or null when none is stored. */
    public Date getLastEditDateUTC(Class<? extends RealmModel> clazz, Realm realm) {
        // Works for any model with a Date field named LastEditDate; the result goes to
        // fromLastEditDate to form the next request's filter.
        return realm.where(clazz).maximumDate("LastEditDate");
    }

    /** "&fromLastEditDate=yyyy-MM-ddTHH:mm:ss" (default time zone), or "" without a date. */
    public static String fromLastEditDate(Date date) {
        // The pattern drops milliseconds, so rows edited in the same second as the newest stored
        // one come back again and are simply overwritten by primary key. A new formatter per call
        // avoids sharing SimpleDateFormat, which is not thread-safe.
        return date == null ? "" : "&fromLastEditDate=" + new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    // ---- loading ----

    /** Fetches the list, shows the message on the activity meanwhile, stores the rows, then calls onSuccess. */
    public void loadFromService(IAsyncActivity activity, String url, Class<? extends RealmModel> clazz, String message, Realm.Transaction.OnSuccess onSuccess) {
        // No Realm is passed here, so the rows go into a default instance that fetch opens and
        // closes itself.
        fetch(activity, url, clazz, message, null, onSuccess, null);
    }

    public void loadFromService(String url, Class<? extends RealmModel> clazz, Realm realm) {
        // Quiet variant with no progress and no callbacks; failures are only logged and recorded.
        fetch(null, url, clazz, null, realm, null, null);
    }

    public void loadFromService(String url, Class<? extends RealmModel> clazz, Realm.Transaction.OnSuccess onSuccess, Realm realm) {
        fetch(null, url, clazz, null, realm, onSuccess, null);
    }

    /** As above, with onError told when the request or the write fails. */
    public void loadFromService(String url, Class<? extends RealmModel> clazz, Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError, Realm realm) {
        fetch(null, url, clazz, null, realm, onSuccess, onError);
    }

    /**
     * activity and message only drive the progress display. realm receives the rows while it is
     * open; otherwise a short-lived default instance is used.
     */
    private void fetch(IAsyncActivity activity, String url, Class<? extends RealmModel> clazz, String message, Realm realm,
                       Realm.Transaction.OnSuccess onSuccess, Realm.Transaction.OnError onError) {
        // For example, a URL containing {Limit} asks for 5000 rows, and {BaseUrl} becomes the
        // configured server base URL.
        String fullUrl = url.replace("{BaseUrl}", OpenItemData.getInstance().getBaseUrl())
                .replace("{Limit}", Integer.toString(DEFAULT_LIMIT));
        Log.d(TAG, "loadFromService " + clazz.getSimpleName() + ": " + fullUrl);
        // Showing progress is posted to the main thread and skipped for a finishing activity; with
        // no activity, nothing is shown.
        onMain(() -> {
            if (activity != null && !activity.isFinishing()) activity.showProgress(message);
        });
        // Volley delivers this listener on the main thread, so the Realm write and the callbacks
        // run there too.
        ListRequest request = new ListRequest(fullUrl, page -> {
            try {
                // Headers are read before the write, so the paging state already moves on even
                // when the write below fails.
                readHeaders(page.headers, clazz);
                // A passed Realm is used only while open and must belong to the main thread, since
                // a Realm instance can be used only on the thread that opened it.
                if (realm != null && !realm.isClosed()) {
                    write(realm, clazz, page.rows);
                } else {
                    // try-with-resources closes the temporary instance after the write.
                    try (Realm own = Realm.getDefaultInstance()) {
                        write(own, clazz, page.rows);
                    }
                }
            } catch (Exception e) {
                failed(activity, fullUrl, e, onError);
                return;
            }
            // Unlike when progress was shown, the activity is not checked for finishing here.
            if (activity != null) activity.hideProgress();
            if (onSuccess != null) onSuccess.onSuccess();
        }, error -> failed(activity, fullUrl, error, onError));
        request.setShouldCache(false);
        // Zero retries with a backoff of 1 means exactly one attempt of up to 60 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
        getRequestQueue().add(request);
    }

    /**
     * One transaction per page means every row is merged or none is. Matching primary keys are
     * updated, new keys are inserted, and rows absent from the page are left untouched.
     */
    private static void write(Realm realm, Class<? extends RealmModel> clazz, JSONArray rows) {
        realm.executeTransaction(r -> r.createOrUpdateAllFromJson(clazz, rows));
    }

    /**
     * Every failure, plain network errors included, is recorded to Crashlytics before the caller's
     * onError runs.
     */
    private void failed(IAsyncActivity activity, String url, Throwable error, Realm.Transaction.OnError onError) {
        Log.e(TAG, "loadFromService failed: " + url + " " + error);
        Crashlytics.getInstance().recordException(error);
        if (activity != null) activity.hideProgress();
        if (onError != null) onError.onError(error);
    }

    /**
     * Missing or unparsable headers leave the previous values in place; for example, a response
     * without X-Total-Count keeps the totalUsers of the last page.
     */
    private void readHeaders(Map<String, String> headers, Class<? extends RealmModel> clazz) {
        if (getUsersHeaders) {
            String total = header(headers, "X-Total-Count");
            // trim tolerates surrounding spaces; any other non-number throws and fails the whole
            // load.
            if (total != null) totalUsers = Integer.parseInt(total.trim());
            Date from = parseHeaderDate(header(headers, "X-From-Last-Edit-Date"));
            if (from != null) lastUserEditDateFromHeader = from;
        }
        // Identity comparison with the class: only RegularContract pages carry the schedule date,
        // and for them X-Last-Edit-Date, not the from-date, is kept.
        if (getVisitorSchedulesHeaders && clazz == RegularContract.class) {
            Date last = parseHeaderDate(header(headers, "X-Last-Edit-Date"));
            if (last != null) lastVisitorSchedulesEditDateFromHeader = last;
        }
    }

    /**
     * Header names are matched case-insensitively, as HTTP treats them; a null map yields null.
     */
    private static String header(Map<String, String> headers, String name) {
        if (headers == null) return null;
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (name.equalsIgnoreCase(entry.getKey())) return entry.getValue();
        }
        return null;
    }

    /**
     * Empty, missing or malformed text yields null, which readHeaders treats as absent.
     */
    private static Date parseHeaderDate(String text) {
        if (text == null || text.isEmpty()) return null;
        try {
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text);
        } catch (ParseException e) {
            Log.e(TAG, "Bad date header: " + text);
            return null;
        }
    }

    /**
     * On the main thread the task runs at once, keeping call order; from any other thread it is
     * posted.
     */
    private static void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else new Handler(Looper.getMainLooper()).post(task);
    }

    /**
     * Using the application context keeps this long-lived queue from holding an activity.
     */
    private synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(OpenItemSDK.getContext().getApplicationContext());
        return requestQueue;
    }

    /** A GET of a JSON array, keeping the response headers. */
    private static class ListRequest extends Request<Page> {
        private final Response.Listener<Page> listener;

        ListRequest(String url, Response.Listener<Page> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.listener = listener;
        }

        @Override
        protected Response<Page> parseNetworkResponse(NetworkResponse response) {
            try {
                // The charset comes from the Content-Type header, defaulting to UTF-8 when none is
                // given.
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, StandardCharsets.UTF_8.name()));
                // Anything but a JSON array, an empty body included, throws here and becomes a
                // ParseError.
                return Response.success(new Page(new JSONArray(text), response.headers), HttpHeaderParser.parseCacheHeaders(response));
            } catch (JSONException | java.io.UnsupportedEncodingException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(Page page) {
            // Volley calls this on the main thread after a successful parse.
            listener.onResponse(page);
        }
    }

    /**
     * Pairs the parsed rows with the raw headers so the listener can read paging information.
     */
    private static class Page {
        final JSONArray rows;
        final Map<String, String> headers;

        Page(JSONArray rows, Map<String, String> headers) {
            this.rows = rows;
            this.headers = headers;
        }
    }

    // ---- paging state of the user sync ----

    public void setGetUsersHeaders(boolean getUsersHeaders) {
        this.getUsersHeaders = getUsersHeaders;
    }

    /**
     * startUsers is only stored and returned here; nothing in this class advances it.
     */
    public int getStartUsers() {
        return startUsers;
    }

    public void setStartUsers(int startUsers) {
        this.startUsers = startUsers;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    /**
     * Also overwritten from X-Total-Count while getUsersHeaders is on.
     */
    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }

    public Date getInitialUserTime() {
        return initialUserTime;
    }

    /**
     * QueryUserEventsFromEditDate sets this on the first page. Setting it back to null makes the
     * next user query start a new run from the stored edit date.
     */
    public void setInitialUserTime(Date initialUserTime) {
        this.initialUserTime = initialUserTime;
    }

    public Date getLastUserEditDateFromHeader() {
        return lastUserEditDateFromHeader;
    }

    public void setLastUserEditDateFromHeader(Date lastUserEditDateFromHeader) {
        this.lastUserEditDateFromHeader = lastUserEditDateFromHeader;
    }

    /**
     * Fixed at 1000, unlike the 5000 of DEFAULT_LIMIT.
     */
    public int getLimitUser() {
        return USER_PAGE_LIMIT;
    }

    public void setGetVisitorSchedulesHeaders(boolean getVisitorSchedulesHeaders) {
        this.getVisitorSchedulesHeaders = getVisitorSchedulesHeaders;
    }

    /**
     * Null until a RegularContract response with a parsable X-Last-Edit-Date arrives while its
     * flag is on.
     */
    public Date getLastVisitorSchedulesEditDateFromHeader() {
        return lastVisitorSchedulesEditDateFromHeader;
    }
}
