// Stand-in for Firebase Realtime Database's ServerValue (not served on the registries here): the
// marker that FirebaseDatabase writes as the time of the write, in milliseconds.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
