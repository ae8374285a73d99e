// Stand-in for Firebase Auth's AuthCredential (not served on the registries here): a provider, the
// account it names (an email, a Facebook token, a Play Games auth code) and, for email, a password.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider;
    final String id;
    final String password;

    AuthCredential(String provider, String id, String password) {
        this.provider = provider;
        this.id = id;
        this.password = password;
    }

    boolean matches(FirebaseUser user) {
        if (EmailAuthProvider.PROVIDER_ID.equals(provider)) {
            return id != null && id.equals(user.email) && password != null && password.equals(user.password);
        }
        return provider.equals(user.provider) && id != null && id.equals(user.providerUid);
    }
}
