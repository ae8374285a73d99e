// Stand-in for Firebase Auth (a sign-in service, not served on the registries here): accounts are
// kept in memory for as long as the process lives. Sign-up refuses an email already used or
// without an '@' and a password under 6 characters; sign-in checks the password; anonymous and
// Facebook / Play Games credential sign-in give a user of that kind; every sign-in and sign-out,
// and each listener's registration, calls the auth-state listeners.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static final FirebaseAuth instance = new FirebaseAuth();

    final List<FirebaseUser> accounts = new ArrayList<FirebaseUser>();
    private final List<AuthStateListener> listeners = new ArrayList<AuthStateListener>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(@NonNull final AuthStateListener listener) {
        listeners.add(listener);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }

    public Task<AuthResult> createUserWithEmailAndPassword(final String email, final String password) {
        return signIn(new Callable<FirebaseUser>() {
            @Override
            public FirebaseUser call() throws Exception {
                checkEmail(email, null);
                checkPassword(password);
                FirebaseUser user = new FirebaseUser(EmailAuthProvider.PROVIDER_ID, null);
                user.email = email;
                user.password = password;
                accounts.add(user);
                return user;
            }
        });
    }

    public Task<AuthResult> signInWithEmailAndPassword(final String email, final String password) {
        return signIn(new Callable<FirebaseUser>() {
            @Override
            public FirebaseUser call() throws Exception {
                FirebaseUser user = findByEmail(email);
                if (user == null || !user.password.equals(password)) {
                    throw new Exception("The email or the password is wrong");
                }
                return user;
            }
        });
    }

    public Task<AuthResult> signInAnonymously() {
        return signIn(new Callable<FirebaseUser>() {
            @Override
            public FirebaseUser call() {
                // Each call makes a new anonymous account here, while Firebase returns the
                // anonymous user already signed in.
                FirebaseUser user = new FirebaseUser(null, null);
                accounts.add(user);
                return user;
            }
        });
    }

    /** A Facebook or Play Games credential signs in the user it belongs to, made at its first use. */
    public Task<AuthResult> signInWithCredential(final AuthCredential credential) {
        return signIn(new Callable<FirebaseUser>() {
            @Override
            public FirebaseUser call() {
                for (FirebaseUser user : accounts) {
                    if (credential.matches(user)) {
                        return user;
                    }
                }
                FirebaseUser user = new FirebaseUser(credential.provider, credential.id);
                accounts.add(user);
                return user;
            }
        });
    }

    public Task<Void> sendPasswordResetEmail(final String email) {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (findByEmail(email) == null) {
                    throw new Exception("There is no account for " + email);
                }
                // No email is sent here; the request is only written to the Android log.
                Log.i("FirebaseAuth", "password reset email sent to " + email);
                return null;
            }
        });
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    private Task<AuthResult> signIn(final Callable<FirebaseUser> account) {
        return Task.call(new Callable<AuthResult>() {
            @Override
            public AuthResult call() throws Exception {
                final FirebaseUser user = account.call();
                currentUser = user;
                notifyListeners();
                return new AuthResult() {
                    @Override
                    public FirebaseUser getUser() {
                        return user;
                    }
                };
            }
        });
    }

    private void notifyListeners() {
        for (AuthStateListener listener : new ArrayList<AuthStateListener>(listeners)) {
            listener.onAuthStateChanged(this);
        }
    }

    FirebaseUser findByEmail(String email) {
        for (FirebaseUser user : accounts) {
            if (email != null && email.equals(user.email)) {
                return user;
            }
        }
        return null;
    }

    /** An email must hold an '@' and belong to no account other than the given one. */
    void checkEmail(String email, FirebaseUser owner) throws Exception {
        if (email == null || !email.contains("@")) {
            throw new Exception("The email address is badly formatted");
        }
        FirebaseUser user = findByEmail(email);
        if (user != null && user != owner) {
            throw new Exception("The email address is already in use by another account");
        }
    }

    static void checkPassword(String password) throws Exception {
        if (password == null || password.length() < 6) {
            throw new Exception("The password must be 6 characters long or more");
        }
    }
}
