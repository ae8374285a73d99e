// Stand-in for Firebase Auth's FirebaseUser (not served on the registries here): an account of the
// in-memory sign-in service, changed by the update calls.
package com.google.firebase.auth;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public class FirebaseUser {

    private final String uid = UUID.randomUUID().toString().replace("-", "");
    /** How the account signs in: a provider id, or null for an anonymous account. */
    final String provider;
    /** The account's id at a Facebook or Play Games provider. */
    final String providerUid;
    String email;
    String password;
    private String displayName;

    FirebaseUser(String provider, String providerUid) {
        this.provider = provider;
        this.providerUid = providerUid;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** Nobody can follow a verification link here, so no address is ever verified. */
    public boolean isEmailVerified() {
        return false;
    }

    public boolean isAnonymous() {
        return provider == null;
    }

    /** Firebase itself first, then the provider the account signs in with. */
    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> providers = new ArrayList<UserInfo>();
        providers.add(providerInfo("firebase"));
        if (provider != null) {
            providers.add(providerInfo(provider));
        }
        return providers;
    }

    private static UserInfo providerInfo(final String providerId) {
        return new UserInfo() {
            @Override
            public String getProviderId() {
                return providerId;
            }
        };
    }

    /** A new token at each call, for an account that still exists. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Task.call(new Callable<GetTokenResult>() {
            @Override
            public GetTokenResult call() throws Exception {
                checkExists();
                // forceRefresh is ignored and the token is no JWT; Firebase reuses its cached
                // token unless asked to refresh or near expiry.
                return new GetTokenResult(uid + "." + UUID.randomUUID());
            }
        });
    }

    public Task<Void> updateProfile(@NonNull final UserProfileChangeRequest request) {
        return change(new Callable<Void>() {
            @Override
            public Void call() {
                displayName = request.displayName;
                return null;
            }
        });
    }

    public Task<Void> updateEmail(@NonNull final String newEmail) {
        return change(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                FirebaseAuth.getInstance().checkEmail(newEmail, FirebaseUser.this);
                email = newEmail;
                return null;
            }
        });
    }

    public Task<Void> updatePassword(@NonNull final String newPassword) {
        return change(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                FirebaseAuth.checkPassword(newPassword);
                password = newPassword;
                return null;
            }
        });
    }

    public Task<Void> sendEmailVerification() {
        return change(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (email == null) {
                    throw new Exception("The account has no email address");
                }
                Log.i("FirebaseAuth", "verification email sent to " + email);
                return null;
            }
        });
    }

    public Task<Void> reauthenticate(@NonNull final AuthCredential credential) {
        return change(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (!credential.matches(FirebaseUser.this)) {
                    throw new Exception("The credential does not belong to this account");
                }
                return null;
            }
        });
    }

    /** Removes the account and signs it out. */
    public Task<Void> delete() {
        return change(new Callable<Void>() {
            @Override
            public Void call() {
                FirebaseAuth auth = FirebaseAuth.getInstance();
                auth.accounts.remove(FirebaseUser.this);
                if (auth.getCurrentUser() == FirebaseUser.this) {
                    auth.signOut();
                }
                return null;
            }
        });
    }

    /** Runs an account change once the account is known to still exist. */
    private Task<Void> change(final Callable<Void> work) {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                // How recent the sign-in is goes unchecked here; Firebase can refuse updateEmail,
                // updatePassword and delete with FirebaseAuthRecentLoginRequiredException.
                checkExists();
                return work.call();
            }
        });
    }

    private void checkExists() throws Exception {
        if (!FirebaseAuth.getInstance().accounts.contains(this)) {
            throw new Exception("The account no longer exists");
        }
    }
}
