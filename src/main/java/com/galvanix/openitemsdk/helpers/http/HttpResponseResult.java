/*
 * The fields are public and filled directly by HttpClientHelper; the getters read only the JSON
 * object form.
 */
package com.galvanix.openitemsdk.helpers.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One answer of the server: the error (null when the call worked), the body as text and,
 * when the body is JSON, as an object or an array.
 */
public class HttpResponseResult {
    public Exception Error;
    public String StringResult;
    public JSONObject JSONObjectResult;
    public JSONArray JSONArrayResult;

    /** The body's "ReturnCode" (0 when the body is not a JSON object or has none). */
    public int getReturnCode() {
        // optInt also accepts a numeric string, and a missing key cannot be told apart from a real
        // 0.
        return JSONObjectResult == null ? 0 : JSONObjectResult.optInt("ReturnCode");
    }

    /** The body's "Message" ("" when the body is not a JSON object or has none). */
    public String getMessage() {
        return JSONObjectResult == null ? "" : JSONObjectResult.optString("Message");
    }
}
