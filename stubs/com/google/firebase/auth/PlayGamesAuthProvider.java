// Stand-in for Firebase Auth's PlayGamesAuthProvider (not served on the registries here).
package com.google.firebase.auth;

public class PlayGamesAuthProvider {

    public static final String PROVIDER_ID = "playgames.google.com";

    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential(PROVIDER_ID, serverAuthCode, null);
    }
}
