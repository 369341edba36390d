// Stand-in for firebase-perf's FirebasePerfUrlConnection (not served on Maven Central): the one
// call the app makes, openStream, opens the URL's stream without the performance trace.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {
    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
