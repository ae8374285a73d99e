// Stand-in for Firebase Realtime Database's DatabaseError (not served on the registries here). The
// in-memory database has no access rules, so it never cancels a listener and makes none of these.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
