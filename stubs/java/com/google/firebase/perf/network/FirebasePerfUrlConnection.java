// Stand-in for Firebase Performance's URL instrumentation (firebase-perf is not served here):
// the connection is handed back as it is.
package com.google.firebase.perf.network;

public class FirebasePerfUrlConnection {
    public static Object instrument(Object connection) {
        return connection;
    }
}
