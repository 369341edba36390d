/*
 * Builds server URLs from the configured base URL and runs fixed service calls on them.
 * getContacts joins its path through getBaseUrlWithPathString and posts the identity from
 * getDefaultParameters as form data through HttpClientHelper. OperationResult carries the code of
 * a server answer. doFileSystemValidation stands apart and probes the app's private storage.
 */
package com.galvanix.openitemsdk.helpers;

import android.content.Context;

import com.galvanix.openitemsdk.config.OpenItemData;
import com.galvanix.openitemsdk.helpers.http.HttpClientHelper;
import com.galvanix.openitemsdk.helpers.http.HttpResponseResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import io.reactivex.Single;

/**
 * Server URLs and the fixed service calls.
 */
public class APIHelper {
    private static final String TAG = "APIHelper";

    /** The answer of a server operation, e.g. the OCR of an identity document. */
    public static class OperationResult {
        public int ReturnCode;
        public String OperationIdentity;

        /**
         * Only code 200 counts as success; any other code, such as 201 or 204, is a failure.
         */
        public boolean isSuccess() {
            return ReturnCode == 200;
        }
    }

    /** The base URL joined with the path, whether or not the path starts with "/". */
    public static String getBaseUrlWithPathString(String path) {
        String base = OpenItemData.getInstance().getBaseUrl();
        // All leading slashes are stripped so exactly one separator sits between base and path:
        // "//data/Log.ashx" gives base + "/data/Log.ashx", and null gives base + "/".
        if (path == null) path = "";
        while (path.startsWith("/")) path = path.substring(1);
        return base + "/" + path;
    }

    /** The parameters every service call carries: who is asking. A new map each time. */
    public static Map getDefaultParameters() {
        // A fresh map on every call, so callers may add their own entries without affecting other
        // calls.
        Map<String, String> parameters = new HashMap<>();
        parameters.put("membershipNumber", OpenItemData.getInstance().getMemberNumber());
        parameters.put("ContactGuid", OpenItemData.getInstance().getContactGUID());
        return parameters;
    }

    /** The contacts matching the query (e.g. "ContactTypeID=26"), as a JSON array. */
    public static Single<HttpResponseResult> getContacts(String query) {
        // The query goes into the URL after "&", while the identity parameters travel in the POST
        // body.
        String url = getBaseUrlWithPathString("data/ContactsEF.ashx?jsonarray=true&method=list&" + query);
        return HttpClientHelper.volleyPOSTFormDataWithObservable(url, getDefaultParameters());
    }

    /** Writes, reads back and deletes a file in the app's storage; null when all worked. */
    public static Throwable doFileSystemValidation(Context context) {
        try {
            // The same fixed name is used on every run, so a file left by an earlier run is
            // overwritten.
            File file = new File(context.getFilesDir(), "fs_check.tmp");
            byte[] probe = {1, 2, 3, 4};
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(probe);
            }
            byte[] back = new byte[probe.length];
            try (FileInputStream in = new FileInputStream(file)) {
                // The check passes only if all four bytes come back in one read and the last byte
                // matches.
                if (in.read(back) != probe.length || back[3] != probe[3])
                    throw new IOException("File read back differs from what was written");
            }
            if (!file.delete())
                throw new IOException("File could not be deleted");
            return null;
        } catch (Throwable t) {
            // Every failure, an Error included, is returned instead of thrown, so the caller
            // decides what to do.
            return t;
        }
    }
}
