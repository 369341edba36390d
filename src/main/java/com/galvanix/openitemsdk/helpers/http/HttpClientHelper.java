/*
 * Sends POST requests through one shared Volley queue, either as a form or as a JSON object, with
 * caching off and a single attempt per request. Success and failure both end up as an
 * HttpResponseResult: fromBody parses a body into object or array form, and fromError keeps the
 * VolleyError and any error body. The Single variants wrap the same path and call onSuccess for
 * both outcomes, so subscribers inspect Error rather than handling onError.
 */
package com.galvanix.openitemsdk.helpers.http;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.galvanix.openitemsdk.OpenItemSDK;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;

/**
 * Posts to the server with Volley. Every answer, a failure too, comes back as one
 * HttpResponseResult on the main thread; a failure is carried in its Error.
 */
public class HttpClientHelper {
    private static final String TAG = "HttpClientHelper";
    public static final int DEFAULT_TIMEOUT_MS = 30000;
    /**
     * Separate from RealmController's queue and built on first use.
     */
    private static RequestQueue requestQueue;

    public interface HttpResponseListener {
        void onResponse(HttpResponseResult result);
    }

    private static synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(OpenItemSDK.getContext().getApplicationContext());
        return requestQueue;
    }

    /** Posts the parameters as a form (application/x-www-form-urlencoded). */
    public static void volleyPOSTFormData(String url, Map params, HttpResponseListener listener) {
        // Keys and values are turned into strings with String.valueOf, and a null value becomes an
        // empty string; for example, {count=3, note=null} is sent as count=3&note=.
        final Map<String, String> form = new HashMap<>();
        if (params != null) {
            for (Object key : params.keySet()) {
                Object value = params.get(key);
                form.put(String.valueOf(key), value == null ? "" : String.valueOf(value));
            }
        }
        StringRequest request = new StringRequest(Request.Method.POST, url,
                body -> listener.onResponse(fromBody(body)),
                error -> listener.onResponse(fromError(url, error))) {
            @Override
            protected Map<String, String> getParams() {
                return form;
            }
        };
        send(request, DEFAULT_TIMEOUT_MS);
    }

    public static Single<HttpResponseResult> volleyPOSTFormDataWithObservable(String url, Map<String, String> params) {
        // The emitter always gets onSuccess, so a failed POST still succeeds as a Single with
        // Error set; disposing does not cancel the request.
        return Single.create(emitter -> volleyPOSTFormData(url, params, emitter::onSuccess));
    }

    /** Posts the parameters as one JSON object, giving up after timeoutMs. */
    public static Single<HttpResponseResult> volleyPOSTWithObservable(String url, Map<String, Object> params, int timeoutMs) {
        // Building and sending happen on subscribe, so every subscription posts again.
        return Single.create(emitter -> {
            JSONObject body = new JSONObject();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet())
                    body.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            }
            // JsonObjectRequest needs the answer to be a JSON object; an array or plain-text
            // answer fails to parse and comes back through fromError with no body text.
            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
                    response -> emitter.onSuccess(fromBody(response.toString())),
                    error -> emitter.onSuccess(fromError(url, error)));
            send(request, timeoutMs);
        });
    }

    private static void send(Request<?> request, int timeoutMs) {
        request.setShouldCache(false);
        // Zero retries with a backoff of 1 means one attempt that waits up to timeoutMs.
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutMs, 0, 1f));
        getRequestQueue().add(request);
    }

    /**
     * The kind is chosen by the first character after trimming: " [1,2]" fills JSONArrayResult,
     * while "OK" fills only StringResult. Malformed JSON is logged and leaves the parsed fields
     * null, and StringResult always keeps the raw body.
     */
    static HttpResponseResult fromBody(String body) {
        HttpResponseResult result = new HttpResponseResult();
        result.StringResult = body;
        if (body != null) {
            String text = body.trim();
            try {
                if (text.startsWith("{"))
                    result.JSONObjectResult = new JSONObject(text);
                else if (text.startsWith("["))
                    result.JSONArrayResult = new JSONArray(text);
            } catch (JSONException e) {
                Log.w(TAG, "Answer is not valid JSON: " + e.getMessage());
            }
        }
        return result;
    }

    private static HttpResponseResult fromError(String url, VolleyError error) {
        Log.e(TAG, "POST " + url + " failed: " + error);
        HttpResponseResult result = new HttpResponseResult();
        result.Error = error;
        if (error.networkResponse != null && error.networkResponse.data != null)
            result.StringResult = new String(error.networkResponse.data);
        return result;
    }
}
