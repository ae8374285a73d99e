/*
 * Connects a game runner to Firebase sign-in, remote config, analytics, realtime database,
 * storage, messaging and Crashlytics through one class whose public methods serve as entry points.
 * Network calls return at once, often with a numeric Id, and each result arrives later as a runner
 * map tagged type "Firebase", an event name and, where given, that Id, posted as async event 70.
 * One counter issues Ids for both auth and database calls, and two maps keyed by the Id's text
 * hold persistent database listeners and their queries. Firebase_initializeApp_android_ must run
 * before any other call, because it initializes Firebase and creates those maps. Database paths
 * travel as JSON objects keyed "0", "1" and so on.
 */
package com.dalveza.lightbikes;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PlayGamesAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.yoyogames.runner.RunnerJNILib;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RunnerSocial so the runner's lifecycle callbacks (onStart, onPause, onResume, onStop)
 * reach this object. Every asynchronous result is sent back the same way: a ds_map is created
 * through RunnerJNILib, filled with string and double entries, and handed to
 * CreateAsynEventWithDSMap. The game side tells the results apart only by the "event" string and,
 * where present, the "Id" number.
 */
public class FirebaseGM extends RunnerSocial {

    /**
     * Static so the anonymous Runnables and listeners below can reach it as FirebaseGM.activity.
     * It serves as the Toast context, the analytics context and the activity that scopes the
     * sign-in completion listeners. A Task listener registered with an Activity is removed when
     * that activity stops.
     */
    public static Activity activity;
    /**
     * Every result event in this class is posted with this single code, so the "event" key inside
     * the map is what distinguishes one result from another.
     */
    private static final int EVENT_OTHER_SOCIAL = 70;
    /**
     * Counter behind getListenerInd. It starts at 0 and is incremented before use, so the first Id
     * handed out is 1. It is a double because Ids are returned to the runner as numbers. Integers
     * stay exact in a double up to 2^53, so the counter has no practical overflow.
     */
    private double valueListernerInd;
    /**
     * Persistent database listeners, keyed by String.valueOf of their Id. Id 3 is stored under
     * "3.0", not "3". The map is created only in Firebase_initializeApp_android_ and must stay in
     * step with valueListernerRefMap, which uses the same keys.
     */
    private HashMap<String, ValueEventListener> valueListernerMap;
    /**
     * The Query each persistent listener is attached to, under the same "n.0" key as its listener.
     * For ordered listeners this is the filtered query rather than the plain reference, so removal
     * must go through this entry to match the registration.
     */
    private HashMap<String, Query> valueListernerRefMap;
    private HashMap<String, ValueEventListener> crashMap;
    private double childListenerInd;

    /**
     * Only captures the current activity and zeroes the counters. The listener maps and the
     * FirebaseApp are set up later, in Firebase_initializeApp_android_.
     */
    public FirebaseGM() {
        this.activity = RunnerActivity.CurrentActivity;
        this.valueListernerInd = 0;
        this.childListenerInd = 0;
    }

    /**
     * Must be called once before any other Firebase_ method. It builds FirebaseOptions from the
     * six strings and initializes the default FirebaseApp with them. It then creates the two
     * listener maps, sets the remote-config fetch interval, registers the auth state listener and
     * starts Crashlytics through Fabric. Database listener methods that run before this call would
     * find null maps.
     */
    public void Firebase_initializeApp_android_(String api_key, String application_id, String database, String project_id, String storage_bucket, String gcm_sender_id) {
        FirebaseOptions options = new FirebaseOptions.Builder()
                .setApiKey(api_key)
                .setApplicationId(application_id)
                .setDatabaseUrl(database)
                .setGcmSenderId(gcm_sender_id)
                .setProjectId(project_id)
                .setStorageBucket(storage_bucket)
                .build();
        FirebaseApp.initializeApp(this.activity, options);
        // These two maps are created here rather than in the constructor, so listenerToMaps and
        // the remove methods depend on this method having run.
        this.valueListernerMap = new HashMap<String, ValueEventListener>();
        this.valueListernerRefMap = new HashMap<String, Query>();

        // 3600 seconds means fetchAndActivate contacts the server at most once an hour. A fetch
        // made within the hour after a successful one completes from the cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings);

        // Firebase calls this on registration with the current state and again on each sign-in or
        // sign-out. Every call posts an AuthStateChanged event whose value is 1 when a user is
        // signed in and 0 otherwise. The event carries no Id because no request started it.
        FirebaseAuth.AuthStateListener authListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "AuthStateChanged");
                if (firebaseAuth.getCurrentUser() != null) {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        };
        // Registered on the shared FirebaseAuth instance and never removed, so calling this
        // initializer twice would register a second listener and double every AuthStateChanged
        // event.
        FirebaseAuth.getInstance().addAuthStateListener(authListener);

        // The Crashlytics setters further down are static calls that depend on this Fabric
        // initialization having happened first.
        Fabric.with(RunnerActivity.CurrentActivity, new Crashlytics());

    }

    /**
     * Posts the Toast to RunnerActivity.ViewHandler instead of showing it directly, so it is
     * created on that handler's thread whatever thread called this method. The message parameter
     * is captured by the Runnable, which Java allows because it is never reassigned.
     */
    public void Firebase_UserMessage_(String message) {
        RunnerActivity.ViewHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(FirebaseGM.activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Creates a Handler on the thread that runs onStart. Two seconds later it passes the
     * activity's current launch intent to RunnerActivity.intentHandle. Because it is posted rather
     * than run inline, the intent is read at that later moment, not at start time.
     */
    @Override
    public void onStart() {
        Handler h = new Handler();

        h.postDelayed(new Runnable(){
            public void run(){
                RunnerActivity.intentHandle(FirebaseGM.activity.getIntent());
            }
        }, 2000);

    }

    /**
     * The pause, resume and stop hooks are empty; only onStart does any work in this class.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Requests the token with forceRefresh true, so the server issues a fresh ID token instead of
     * returning a cached one. It needs a signed-in user. The result event carries the token in
     * "value" and exists 1, or the literal text "null" and exists 0 on failure. It has no Id, so
     * the game cannot match it to a particular request.
     */
    public void Firebase_Auth_getIdToken_() {
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "getIdToken");
                if (task.isSuccessful()) {
                    RunnerJNILib.DsMapAddString(mapId, "value", task.getResult().getToken());
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                } else {
                    // The failure value is the four-letter string "null", not an absent key, so
                    // the game side must test "exists" rather than the presence of "value".
                    RunnerJNILib.DsMapAddString(mapId, "value", "null");
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
    }

    /**
     * Synchronous: it reads the cached current user and returns a JSON string, or "NULL" when
     * nobody is signed in. An anonymous user with one provider gives keys Name, Email, Uid,
     * EmailVerified "false", Anonymous "true" and Provider0 holding that provider's id. A
     * NullPointerException anywhere inside also yields "NULL".
     */
    public String Firebase_Auth_getUserInfo_() {
        String userInfo = "NULL";
        try {
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Name", user.getDisplayName());
                map.put("Email", user.getEmail());
                map.put("Uid", user.getUid());
                // The flags are stored as the strings "true" and "false", not JSON booleans,
                // because the map holds only String values.
                if (user.isEmailVerified()) {
                    map.put("EmailVerified", "true");
                } else {
                    map.put("EmailVerified", "false");
                }
                if (user.isAnonymous()) {
                    map.put("Anonymous", "true");
                } else {
                    map.put("Anonymous", "false");
                }
                // One ProviderN key per entry in the provider data, numbered from 0. A user whose
                // provider data has two entries gets Provider0 and Provider1, with their ids in
                // list order.
                int i = 0;
                for (UserInfo ui : FirebaseAuth.getInstance().getCurrentUser().getProviderData()) {
                    map.put("Provider" + String.valueOf(i), ui.getProviderId());
                    i++;
                }
                userInfo = new JSONObject(map).toString();
            }
        } catch (NullPointerException e) {
            userInfo = "NULL";
        }
        return userInfo;
    }

    /**
     * Completes locally and posts no event of its own. The auth state listener reports the change
     * as AuthStateChanged with value 0.
     */
    public void Firebase_Auth_signOut_() {
        FirebaseAuth.getInstance().signOut();
    }

    /**
     * Every Id-returning auth method follows the same pattern: it takes an Id before starting the
     * request, returns it at once, and its completion event carries the same Id. The game can
     * therefore match the later event to this call. Only the display name is set on the builder,
     * so the rest of the profile is left unchanged. The event value is 1 if the update succeeded
     * and 0 if not.
     */
    public double Firebase_Auth_updateProfile_(String displayName) {
        final double listernerInd = this.getListenerInd();
        UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                .setDisplayName(displayName)
                .build();
        FirebaseAuth.getInstance().getCurrentUser().updateProfile(profileUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "updateProfile");
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listernerInd);
                if (task.isSuccessful()) {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listernerInd;
    }

    /**
     * Changes the signed-in user's email. The library may refuse this for a session that is not
     * recent, and any refusal arrives as value 0 in the updateEmail event with this call's Id.
     */
    public double Firebase_Auth_updateEmail_(String email) {
        final double listernerInd = this.getListenerInd();
        FirebaseAuth.getInstance().getCurrentUser().updateEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "updateEmail");
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listernerInd);
                if (task.isSuccessful()) {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listernerInd;
    }

    /**
     * Asks Firebase to send a verification mail to the current user's address. Whether the user
     * then verifies is only visible later, through the EmailVerified field of
     * Firebase_Auth_getUserInfo_.
     */
    public double Firebase_Auth_sendEmailVerification_() {
        final double listernerInd = this.getListenerInd();
        FirebaseAuth.getInstance().getCurrentUser().sendEmailVerification().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "sendEmailVerification");
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listernerInd);
                if (task.isSuccessful()) {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listernerInd;
    }

    /**
     * Sets a new password for the current user. As with updateEmail, the library can reject it
     * when the last sign-in is too old; the event's value is 1 on success and 0 otherwise.
     */
    public double Firebase_Auth_updatePassword_(String password) {
        final double listernerInd = this.getListenerInd();
        FirebaseAuth.getInstance().getCurrentUser().updatePassword(password).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "updatePassword");
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listernerInd);
                if (task.isSuccessful()) {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listernerInd;
    }

    /**
     * Works from FirebaseAuth directly rather than from the current user, so it can be called
     * while signed out. Value 1 only means the request was accepted, not that the address belongs
     * to an account the user controls.
     */
    public double Firebase_Auth_sendPasswordResetEmail_(String email) {
        final double listernerInd = this.getListenerInd();
        FirebaseAuth.getInstance().sendPasswordResetEmail(email).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "sendPasswordResetEmail");
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listernerInd);
                if (task.isSuccessful()) {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listernerInd;
    }

    /**
     * Deletes the signed-in account on the server. If it succeeds, the auth state listener also
     * fires and posts AuthStateChanged with value 0.
     */
    public double Firebase_Auth_deleteAccount_() {
        final double listernerInd = this.getListenerInd();
        FirebaseAuth.getInstance().getCurrentUser().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "deleteAccount");
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listernerInd);
                if (task.isSuccessful()) {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listernerInd;
    }

    /**
     * Builds an email/password credential and re-confirms the current user with it, which is how a
     * session becomes recent enough for email, password or delete changes. The completion event
     * contains only type, event and the Id.
     */
    public double Firebase_Auth_reauthenticate_(String email, String password) {
        final double listernerInd = this.getListenerInd();
        AuthCredential credential = EmailAuthProvider.getCredential(email, password);
        FirebaseAuth.getInstance().getCurrentUser().reauthenticate(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "reauthenticate");
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listernerInd);
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listernerInd;
    }

    /**
     * On success it calls Firebase_Auth_getUserInfo_ and Firebase_Auth_getIdToken_ before posting
     * its own event. The token request completes asynchronously, so a separate getIdToken event
     * follows this one. The auth state listener also posts AuthStateChanged. The listener is
     * scoped to the activity, so it is dropped if the activity stops before the task completes.
     */
    public double Firebase_Auth_signInWithEmailAndPassword_(String email, String password) {
        final double listernerInd = this.getListenerInd();
        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password).addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "signInWithEmailAndPassword");
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listernerInd);
                if (task.isSuccessful()) {
                    Firebase_Auth_getUserInfo_();
                    Firebase_Auth_getIdToken_();
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listernerInd;
    }

    /**
     * Creates the account and signs it in as one step. It reports exactly like sign-in: its own
     * event with the Id and value 1 or 0, then a getIdToken event and an AuthStateChanged event
     * after success.
     */
    public double Firebase_Auth_createUserWithEmailAndPassword_(String email, String password) {
        final double listernerInd = this.getListenerInd();
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password).addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "createUserWithEmailAndPassword");
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listernerInd);
                if (task.isSuccessful()) {
                    Firebase_Auth_getUserInfo_();
                    Firebase_Auth_getIdToken_();
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listernerInd;
    }

    /**
     * Wraps the given access token in a Facebook credential and signs in with it. The success path
     * and event layout are the same as the email sign-in, under the event name signInFacebook.
     */
    public double Firebase_Auth_signInFacebook_(String token) {
        final double listernerInd = this.getListenerInd();
        AuthCredential credential = FacebookAuthProvider.getCredential(token);
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "signInFacebook");
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listernerInd);
                if (task.isSuccessful()) {
                    Firebase_Auth_getUserInfo_();
                    Firebase_Auth_getIdToken_();
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listernerInd;
    }

    /**
     * Logs under the "yoyo" tag before starting. Success creates or reuses an anonymous user,
     * whose Anonymous field in Firebase_Auth_getUserInfo_ then reads "true".
     */
    public double Firebase_Auth_signInAnonymously_() {
        Log.i("yoyo", "Firebase_Auth_signInAnonymously_");
        final double listernerInd = this.getListenerInd();
        FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "signInAnonymously");
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listernerInd);
                if (task.isSuccessful()) {
                    Firebase_Auth_getUserInfo_();
                    Firebase_Auth_getIdToken_();
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listernerInd;

    }

    //EXTRAS

    public double Firebase_Auth_PlayGames(String gameServerAuthCode){
        // Exchanges a Play Games server auth code for a Firebase sign-in. Unlike the other sign-in
        // methods, success here does not request user info or a token, so only the Auth_PlayGames
        // event and the auth state change are posted.
        final double listernerInd = this.getListenerInd();
        AuthCredential credential =  PlayGamesAuthProvider.getCredential(gameServerAuthCode);
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this.activity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "Auth_PlayGames");
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listernerInd);

                if (task.isSuccessful()) {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }

                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);

                }
            });

        return listernerInd;
    }

    public void Firebase_RemoteConfig_fetch_() {

        // Fetches from the server, or from the cache within the one-hour interval set at
        // initialization, and activates in one task. The Boolean task result is ignored, so value
        // 1 means the task succeeded, not that new values were activated. The extra
        // activateFetched call on success does not change that meaning. There is no Id; the event
        // name is RemoteConfig_fetch.
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
                .addOnCompleteListener(this.activity, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(@NonNull Task<Boolean> task) {
                        int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                        RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                        RunnerJNILib.DsMapAddString(mapId, "event", "RemoteConfig_fetch");
                        if (task.isSuccessful()) {
                            FirebaseRemoteConfig.getInstance().activateFetched();
                            RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                        } else {
                            RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                        }
                        RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
                    }
                });

    }

    /**
     * Reads the currently active value synchronously, without a network call. Values fetched after
     * the last activation stay invisible until a later fetch activates them.
     */
    public String Firebase_RemoteConfig_getString_(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    /**
     * Synchronous like the string getter. The stored text is parsed as a number by the library.
     */
    public double Firebase_RemoteConfig_getDouble_(String key) {
        return FirebaseRemoteConfig.getInstance().getDouble(key);
    }

    /**
     * The runner passes booleans as doubles, so 0.5 is the split: 1 enables analytics collection
     * and 0 disables it.
     */
    public void Firebase_Analytics_Enabled_(double bool) {
        if (bool >= 0.5) {
            FirebaseAnalytics.getInstance(this.activity).setAnalyticsCollectionEnabled(true);
        } else {
            FirebaseAnalytics.getInstance(this.activity).setAnalyticsCollectionEnabled(false);
        }
    }

    /**
     * data holds the parameter values and stypes maps each parameter name to "double", "long" or
     * "string". For example, data {"score":12.7,"lvl":"3"} with types
     * {"score":"long","lvl":"string"} logs score as 12 and lvl as "3". A type other than those
     * three skips that key.
     */
    public void Firebase_Analytics_logEvent_(String eventName, String data, String stypes) {
        JSONObject jObject;
        JSONObject typesObject;
        Bundle bundle = new Bundle();
        // A JSONException ends parsing at that point, but the event is still logged with whatever
        // parameters were already added. If data itself is malformed, the event is logged with no
        // parameters. A key missing from stypes also throws and stops the loop.
        try {
           jObject = new JSONObject(data);
           typesObject = new JSONObject(stypes);

            Iterator<?> keys = jObject.keys();

            while (keys.hasNext()) {
                String key = (String) keys.next();
                String type = typesObject.getString(key);

                switch (type) {
                    case "double":
                        Log.i("yoyo","KAGUVA --->" + key + " Double: " + String.valueOf(jObject.getDouble(key)));
                        bundle.putDouble(key, jObject.getDouble(key));
                        break;
                    case "long":
                        Log.i("yoyo","KAGUVA --->" + key + " Long: " + String.valueOf((long)jObject.getDouble(key)));
                        // The cast to long truncates toward zero, so 12.7 becomes 12 and -3.9
                        // becomes -3.
                        bundle.putLong(key, (long) jObject.getDouble(key));
                        break;
                    case "string":
                        Log.i("yoyo","KAGUVA --->" + key + " String: " + jObject.getString(key));
                        bundle.putString(key, jObject.getString(key));
                        break;
                }
            }
        } catch (JSONException e) {
        }

        FirebaseAnalytics.getInstance(this.activity).logEvent(eventName, bundle);
    }

    /**
     * Turns a flat JSON object into a Bundle: string values become string entries and every other
     * value is read with getDouble. For example, {"a":"x","b":2} gives a="x" and b=2.0. A nested
     * object, array or boolean makes getDouble throw, and the whole result is then an empty Bundle
     * instead of a partial one.
     */
    public static Bundle jsonStringToBundle(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            Bundle bundle = new Bundle();
            Iterator iter = json.keys();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                Object obj = json.get(key);
                if (obj instanceof String) {
                    String value = (String) obj;
                    bundle.putString(key, value);
                } else {
                    double value = json.getDouble(key);
                    bundle.putDouble(key, value);
                }
            }
            return bundle;
        } catch (JSONException ex) {
            return new Bundle();
        }
    }

    /**
     * Encodes a reference as the JSON path format that Firebase_DataBase_DecodeRef reads. The
     * first loop counts the reference and its ancestors up to the root, whose parent is null. The
     * decrement drops the root, leaving the number of path segments. For /users/u1/score the count
     * is 4, then 3, and the second loop walks up from the leaf to give
     * {"0":"users","1":"u1","2":"score"}. The root reference itself yields "{}".
     */
    public String ref2json(DatabaseReference dataRef) {
        int t = 0;
        DatabaseReference Root;
        Root = dataRef;
        while (Root != null) {
            t++;
            Root = Root.getParent();
        }
        t--;
        Root = dataRef;
        HashMap<String, String> map = new HashMap<String, String>();
        // Indices are filled from the highest downward because the walk starts at the leaf and
        // moves toward the root.
        for (int i = t - 1; i >= 0; i = i - 1) {
            map.put(String.valueOf(i), Root.getKey());
            Root = Root.getParent();
        }
        return new JSONObject(map).toString();
    }

    /**
     * Writes any single value and reports completion as one event carrying the caller's Id. A push
     * value above 0.5 writes under a new child with a generated key instead of at dataRef itself.
     */
    private double databaseSetValue(final DatabaseReference dataRef, Object obj, final String asyncEvent, double push) {

        // The Id is taken before the write starts and returned at once; the success or failure
        // event carries the same Id. The event's "ref" is always the dataRef given, even when push
        // created a child, so the generated key is not reported back. Strings, boxed doubles and
        // ServerValue.TIMESTAMP reach this overload as plain Objects.
        double listenerInd = getListenerInd();
        DatabaseReference dRef = dataRef;
        if (push > 0.5) {
            dRef = dataRef.push();
        }

        dRef.setValue(obj).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", asyncEvent);
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(dataRef));
                RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", asyncEvent);
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(dataRef));
                RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listenerInd;
    }

    /**
     * Used for node writes, where the value is a Map. Here push must equal exactly 1 to write
     * under a new generated child, while the Object overload accepts anything above 0.5. A push of
     * 0.9 therefore pushes there but overwrites dataRef here.
     */
    private double databaseSetValue(final DatabaseReference dataRef, Map<String, Object> map, final String asyncEvent, double push) {

        double listenerInd = getListenerInd();
        DatabaseReference dRef = dataRef;
        if (push == 1) {
            dRef = dataRef.push();
        }

        dRef.setValue(map).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", asyncEvent);
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(dataRef));
                RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", asyncEvent);
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(dataRef));
                RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listenerInd;
    }

    /**
     * Deletes everything at dataRef and its children. On success it reports exists 1 and value 1,
     * as the set methods do. On failure both are 0.
     */
    private double databaseRemoveValue(final DatabaseReference dataRef, final String asyncEvent) {

        double listenerInd = getListenerInd();

        dataRef.removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", asyncEvent);
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(dataRef));
                RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", asyncEvent);
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(dataRef));
                RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
        return listenerInd;
    }

    /**
     * The path string is decoded into a reference first, so a path in the wrong format never
     * reaches Firebase. The return value is the Id that the DataBase_setString event will carry.
     */
    public double Firebase_DataBase_setString_(String dataRef, String str, double push) {
        return databaseSetValue(this.Firebase_DataBase_DecodeRef(dataRef), str, "DataBase_setString", push);
    }

    public double Firebase_DataBase_setDouble_(String dataRef, double value, double push) {
        return databaseSetValue(this.Firebase_DataBase_DecodeRef(dataRef), value, "DataBase_setDouble", push);
    }

    /**
     * ServerValue.TIMESTAMP is a placeholder map that the server replaces with its own clock in
     * milliseconds since the epoch. Its declared type is not Map<String, Object>, so Java picks
     * the Object overload, where push is tested with the 0.5 threshold.
     */
    public double Firebase_DataBase_setTimeStamp_(String dataRef, double push) {
        return databaseSetValue(this.Firebase_DataBase_DecodeRef(dataRef), ServerValue.TIMESTAMP, "DataBase_setTimeStamp", push);
    }

    /**
     * The node text is converted into nested Maps and Lists through jsonToMap, which is what
     * setValue stores as a tree. Malformed JSON returns -1 and posts no event. -1 can never be a
     * real Id, since Ids start at 1.
     */
    public double Firebase_DataBase_setNode_(String dataRef, String node, double push) {
        DatabaseReference dRef = Firebase_DataBase_DecodeRef(dataRef);
        try {
            return databaseSetValue(dRef, jsonToMap(new JSONObject(node)), "DataBase_setNode", push);
        } catch (JSONException ex) {
            return -1;
        }
    }

    public double Firebase_DataBase_removeValue_(String dataRef) {
        return databaseRemoveValue(this.Firebase_DataBase_DecodeRef(dataRef), "DataBase_removeValue");
    }

    /**
     * Detaches one persistent listener by the Id its start call returned. Both entries are removed
     * from the maps before detaching, so the Id cannot be reused afterwards. An Id that holds no
     * listener (a one-shot call's, or one already removed) is ignored.
     */
    public void Firebase_DataBase_RemoveListener_(double listenerInd) {
        Query dataRef = this.valueListernerRefMap.remove(String.valueOf(listenerInd));
        ValueEventListener listener = this.valueListernerMap.remove(String.valueOf(listenerInd));
        if (dataRef != null) {
            dataRef.getRef().removeEventListener(listener);
        }
    }

    /**
     * Detaches each listener from the stored query it was registered on, then empties both maps.
     * The Id counter is not reset, so later Ids keep increasing.
     */
    public void Firebase_DataBase_RemoveAllListeners_() {
        for (String key : this.valueListernerRefMap.keySet()) {
            this.valueListernerRefMap.get(key).removeEventListener(this.valueListernerMap.get(key));
        }
        this.valueListernerMap.clear();
        this.valueListernerRefMap.clear();
    }

    /**
     * Starts at the database root and appends one child per key "0", "1", ... up to the object's
     * length. {"0":"users","1":"u1"} resolves to /users/u1 and {} to the root itself. The keys
     * must be contiguous from 0: if one is missing, getString throws and the method prints the
     * stack trace and returns null.
     */
    public DatabaseReference Firebase_DataBase_DecodeRef(String dataRef) {
        try {
            DatabaseReference root = FirebaseDatabase.getInstance().getReference();
            JSONObject obj = new JSONObject(dataRef);
            int len = obj.length();
            for (int i = 0; i < len; i++) {
                root = root.child(obj.getString(String.valueOf(i)));
            }
            return root;
        } catch (JSONException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * A one-shot read that reports only whether data exists at the path, as exists 1 or 0, along
     * with the Id and the encoded path. It is not stored in the listener maps, so there is nothing
     * to remove afterwards.
     */
    public double Firebase_DataBase_ReferenceExists_(String dataRef) {
        final double listenerInd = this.getListenerInd();
        DatabaseReference root = this.Firebase_DataBase_DecodeRef(dataRef);
        root.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "DataBase_ReferenceExists");
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(snapshot.getRef()));
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                if (snapshot.exists()) {
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        return listenerInd;
    }

    /**
     * Pre-increments the shared counter, so the sequence is 1, 2, 3, ... for this instance,
     * whichever kind of call asks for an Id.
     */
    private double getListenerInd() {
        this.valueListernerInd++;
        return this.valueListernerInd;
    }

    /**
     * Attaches the listener first, then records it and its query under the same text key.
     * Firebase_DataBase_RemoveListener_ and Firebase_DataBase_RemoveAllListeners_ rely on finding
     * both entries under that key.
     */
    private void listenerToMaps(Query dataRef, ValueEventListener listener, double listenerInd) {
        dataRef.addValueEventListener(listener);
        this.valueListernerMap.put(String.valueOf(listenerInd), listener);
        this.valueListernerRefMap.put(String.valueOf(listenerInd), dataRef);
    }

    /**
     * A persistent listener: it posts a DataBase_String event with the current value once when
     * attached and again on every later change, until removed by its returned Id. When the path is
     * empty, only exists 0 is sent and no value key is added.
     */
    public double Firebase_DataBase_startListener_String_(String dataRef) {
        final double listenerInd = this.getListenerInd();
        DatabaseReference root = this.Firebase_DataBase_DecodeRef(dataRef);
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "DataBase_String");
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(snapshot.getRef()));
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                if (snapshot.exists()) {
                    String data = snapshot.getValue(String.class);
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                    RunnerJNILib.DsMapAddString(mapId, "value", data);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        this.listenerToMaps(root, listener, listenerInd);
        return listenerInd;
    }

    /**
     * The stored value is read and reported as a double.
     */
    public double Firebase_DataBase_startListener_Double_(String dataRef) {
        final double listenerInd = this.getListenerInd();
        DatabaseReference root = this.Firebase_DataBase_DecodeRef(dataRef);
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "DataBase_Double");
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(snapshot.getRef()));
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                if (snapshot.exists()) {
                    double data = snapshot.getValue(double.class);
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                    RunnerJNILib.DsMapAddDouble(mapId, "value", data);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        this.listenerToMaps(root, listener, listenerInd);
        return listenerInd;
    }

    /**
     * Persistent like the string listener. The node's value is read as a map of its children and
     * sent as JSON text. For a node {name: "a", hp: 3}, the value entry is {"name":"a","hp":3}.
     */
    public double Firebase_DataBase_startListener_Node_(String dataRef) {
        final double listenerInd = this.getListenerInd();
        DatabaseReference root = this.Firebase_DataBase_DecodeRef(dataRef);
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "DataBase_Node");
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(snapshot.getRef()));
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                if (snapshot.exists()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();
                    String data = new JSONObject(map).toString();
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                    RunnerJNILib.DsMapAddString(mapId, "value", data);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        this.listenerToMaps(root, listener, listenerInd);

        return listenerInd;
    }

    /**
     * Reads the value once with addListenerForSingleValueEvent and is never put in the listener
     * maps. Passing its Id to Firebase_DataBase_RemoveListener_ therefore finds nothing and does
     * nothing.
     */
    public double Firebase_DataBase_startListenerForSingle_String_(String dataRef) {
        final double listenerInd = this.getListenerInd();
        DatabaseReference root = this.Firebase_DataBase_DecodeRef(dataRef);
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "DataBase_ForSingle_String");
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(snapshot.getRef()));
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                if (snapshot.exists()) {
                    String data = snapshot.getValue(String.class);
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                    RunnerJNILib.DsMapAddString(mapId, "value", data);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        root.addListenerForSingleValueEvent(listener);
        return listenerInd;
    }

    /**
     * Fires once; the value is read and sent as a double.
     */
    public double Firebase_DataBase_startListenerForSingle_Double_(String dataRef) {
        final double listenerInd = this.getListenerInd();
        DatabaseReference root = this.Firebase_DataBase_DecodeRef(dataRef);
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "DataBase_ForSingle_Double");
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(snapshot.getRef()));
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                if (snapshot.exists()) {
                    double data = snapshot.getValue(double.class);
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                    RunnerJNILib.DsMapAddDouble(mapId, "value", data);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        root.addListenerForSingleValueEvent(listener);
        return listenerInd;
    }

    /**
     * One-shot version of the node read. The layout matches the persistent node listener except
     * for the event name DataBase_ForSingle_Node.
     */
    public double Firebase_DataBase_startListenerForSingle_Node_(String dataRef) {
        final double listenerInd = this.getListenerInd();
        DatabaseReference root = this.Firebase_DataBase_DecodeRef(dataRef);

        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "DataBase_ForSingle_Node");
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(snapshot.getRef()));
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                if (snapshot.exists()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) snapshot.getValue();
                    String data = new JSONObject(map).toString();
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                    RunnerJNILib.DsMapAddString(mapId, "value", data);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        root.addListenerForSingleValueEvent(listener);
        return listenerInd;
    }

    /**
     * The four mode numbers are truncated to int and chosen by switch. order_mode 0 orders by the
     * child named order_key, 1 by key, 2 by value. start_mode and end_mode each apply startAt (0),
     * endAt (1) or equalTo (2) with their own string. limit_mode 0 keeps the first limit items, 1
     * the last. Any other mode number skips that step. For example, (0,"score", 0,"100", 3,"",
     * 1,10) builds orderByChild("score").startAt("100").limitToLast(10).
     */
    public double Firebase_DataBase_startListener_Ordened_(double order_mode, String order_key, double start_mode, String start_value, double end_mode, String end_value, double limit_mode, double limit, String dataRef) {
        final double listenerInd = this.getListenerInd();
        DatabaseReference root = this.Firebase_DataBase_DecodeRef(dataRef);
        Query ordRef = root;

        switch ((int) order_mode) {
            case 0:
                ordRef = ordRef.orderByChild(order_key);
                break;
            case 1:
                ordRef = ordRef.orderByKey();
                break;
            case 2:
                ordRef = ordRef.orderByValue();
                break;
        }

        switch ((int) start_mode) {
            case 0:
                // The bounds are passed as Strings, so the query compares against a string value
                // even when the stored children are numbers.
                ordRef = ordRef.startAt(start_value);
                break;
            case 1:
                ordRef = ordRef.endAt(start_value);
                break;
            case 2:
                ordRef = ordRef.equalTo(start_value);
                break;
        }

        switch ((int) end_mode) {
            case 0:
                ordRef = ordRef.startAt(end_value);
                break;
            case 1:
                ordRef = ordRef.endAt(end_value);
                break;
            case 2:
                ordRef = ordRef.equalTo(end_value);
                break;
        }

        switch ((int) limit_mode) {
            case 0:
                ordRef = ordRef.limitToFirst((int) limit);
                break;
            case 1:
                ordRef = ordRef.limitToLast((int) limit);
                break;
        }

        // Each change produces a sequence of events, all with the same Id: DataBase_Ordened_Start,
        // then one DataBase_Ordened per child in query order with that child's fields as JSON,
        // then DataBase_Ordened_End. An empty result sends only Start and End with exists 0. Every
        // child event's "ref" is the queried path, not the child's own path.
        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "DataBase_Ordened_Start");
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(snapshot.getRef()));
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                if (snapshot.exists()) {
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);

                // Each child's value is read as a map of its fields, so the children are expected
                // to be objects. Their JSON text goes into the child event's value.
                for (DataSnapshot dSnapshot : snapshot.getChildren()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) dSnapshot.getValue();
                    String data = new JSONObject(map).toString();
                    int mapIdO = RunnerJNILib.jCreateDsMap(null, null, null);
                    RunnerJNILib.DsMapAddString(mapIdO, "type", "Firebase");
                    RunnerJNILib.DsMapAddString(mapIdO, "event", "DataBase_Ordened");
                    RunnerJNILib.DsMapAddString(mapIdO, "ref", ref2json(snapshot.getRef()));
                    RunnerJNILib.DsMapAddDouble(mapIdO, "Id", listenerInd);
                    if (snapshot.exists()) {
                        RunnerJNILib.DsMapAddDouble(mapIdO, "exists", 1);
                        RunnerJNILib.DsMapAddString(mapIdO, "value", data);
                    } else {
                        RunnerJNILib.DsMapAddDouble(mapIdO, "exists", 0);
                    }
                    RunnerJNILib.CreateAsynEventWithDSMap(mapIdO, EVENT_OTHER_SOCIAL);
                }

                int mapIdE = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapIdE, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapIdE, "event", "DataBase_Ordened_End");
                RunnerJNILib.DsMapAddString(mapIdE, "ref", ref2json(snapshot.getRef()));
                RunnerJNILib.DsMapAddDouble(mapIdE, "Id", listenerInd);
                if (snapshot.exists()) {
                    RunnerJNILib.DsMapAddDouble(mapIdE, "exists", 1);
                    RunnerJNILib.DsMapAddDouble(mapIdE, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapIdE, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapIdE, EVENT_OTHER_SOCIAL);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        // The persistent listener is attached to the query, which is stored under this Id.
        this.listenerToMaps(ordRef, listener, listenerInd);
        return listenerInd;
    }

    /**
     * Builds the same query as the persistent ordered listener from the same mode numbers. It then
     * reads it once and sends the same Start, per-child and End sequence under the ForSingle event
     * names. The query is not stored, so its Id cannot be removed. Its Start event also sends
     * value 0 when the result is empty, which the persistent version does not.
     */
    public double Firebase_DataBase_startListenerForSingle_Ordened_(double order_mode, String order_key, double start_mode, String start_value, double end_mode, String end_value, double limit_mode, double limit, String dataRef) {
        final double listenerInd = this.getListenerInd();
        Query root = this.Firebase_DataBase_DecodeRef(dataRef);
        Query ordRef = root;

        switch ((int) order_mode) {
            case 0:
                ordRef = ordRef.orderByChild(order_key);
                break;
            case 1:
                ordRef = ordRef.orderByKey();
                break;
            case 2:
                ordRef = ordRef.orderByValue();
                break;
        }

        switch ((int) start_mode) {
            case 0:
                ordRef = ordRef.startAt(start_value);
                break;
            case 1:
                ordRef = ordRef.endAt(start_value);
                break;
            case 2:
                ordRef = ordRef.equalTo(start_value);
                break;
        }

        switch ((int) end_mode) {
            case 0:
                ordRef = ordRef.startAt(end_value);
                break;
            case 1:
                ordRef = ordRef.endAt(end_value);
                break;
            case 2:
                ordRef = ordRef.equalTo(end_value);
                break;
        }

        switch ((int) limit_mode) {
            case 0:
                ordRef = ordRef.limitToFirst((int) limit);
                break;
            case 1:
                ordRef = ordRef.limitToLast((int) limit);
                break;
        }

        ValueEventListener listener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "DataBase_ForSingle_Ordened_Start");
                RunnerJNILib.DsMapAddString(mapId, "ref", ref2json(snapshot.getRef()));
                RunnerJNILib.DsMapAddDouble(mapId, "Id", listenerInd);
                if (snapshot.exists()) {
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);

                for (DataSnapshot dSnapshot : snapshot.getChildren()) {
                    HashMap<String, Object> map = (HashMap<String, Object>) dSnapshot.getValue();
                    String data = new JSONObject(map).toString();
                    int mapIdO = RunnerJNILib.jCreateDsMap(null, null, null);
                    RunnerJNILib.DsMapAddString(mapIdO, "type", "Firebase");
                    RunnerJNILib.DsMapAddString(mapIdO, "event", "DataBase_ForSingle_Ordened");
                    RunnerJNILib.DsMapAddString(mapIdO, "ref", ref2json(snapshot.getRef()));
                    RunnerJNILib.DsMapAddDouble(mapIdO, "Id", listenerInd);
                    if (snapshot.exists()) {
                        RunnerJNILib.DsMapAddDouble(mapIdO, "exists", 1);
                        RunnerJNILib.DsMapAddString(mapIdO, "value", data);
                    } else {
                        RunnerJNILib.DsMapAddDouble(mapIdO, "exists", 0);
                    }
                    RunnerJNILib.CreateAsynEventWithDSMap(mapIdO, EVENT_OTHER_SOCIAL);
                }

                int mapIdE = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapIdE, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapIdE, "event", "DataBase_ForSingle_Ordened_End");
                RunnerJNILib.DsMapAddString(mapIdE, "ref", ref2json(snapshot.getRef()));
                RunnerJNILib.DsMapAddDouble(mapIdE, "Id", listenerInd);
                if (snapshot.exists()) {
                    RunnerJNILib.DsMapAddDouble(mapIdE, "exists", 1);
                    RunnerJNILib.DsMapAddDouble(mapIdE, "value", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapIdE, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapIdE, EVENT_OTHER_SOCIAL);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
        ordRef.addListenerForSingleValueEvent(listener);
        return listenerInd;
    }

    /**
     * Downloads the object at StoragePath into the file at localPath and reports through three
     * kinds of event: OnProgress repeatedly during transfer, then one OnSuccess or OnFailure. No
     * Id is issued, so the game matches events by the Path and localPath inside each event's JSON
     * value. The surrounding catch only covers exceptions thrown while starting the task, not
     * failures reported later.
     */
    public void Firebase_Storage_Download_(String localPath, String StoragePath) {
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        StorageReference dwnRef = storageRef.child(StoragePath);

        try {
            dwnRef.getFile(new File(localPath))
                    .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                            RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                            RunnerJNILib.DsMapAddString(mapId, "event", "Storage_Download_OnSuccess");
                            // An error entry is added only when the snapshot carries one;
                            // otherwise the map has no "Error" key.
                            if (taskSnapshot.getError() != null) {
                                RunnerJNILib.DsMapAddString(mapId, "Error", taskSnapshot.getError().getMessage());
                            }
                            // The byte counts are longs, passed as doubles, so they stay exact up
                            // to 2^53 bytes.
                            RunnerJNILib.DsMapAddDouble(mapId, "BytesTransferred", taskSnapshot.getBytesTransferred());
                            RunnerJNILib.DsMapAddDouble(mapId, "TotalByteCount", taskSnapshot.getTotalByteCount());
                            StorageReference sRef = taskSnapshot.getStorage();
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("Name", sRef.getName());
                            map.put("Path", StoragePath);
                            map.put("localPath", localPath);
                            RunnerJNILib.DsMapAddString(mapId, "value", new JSONObject(map).toString());
                            RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                            RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                            RunnerJNILib.DsMapAddString(mapId, "event", "Storage_Download_OnFailure");
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("Path", StoragePath);
                            map.put("localPath", localPath);
                            RunnerJNILib.DsMapAddString(mapId, "value", new JSONObject(map).toString());
                            RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                            int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                            RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                            RunnerJNILib.DsMapAddString(mapId, "event", "Storage_Download_OnProgress");
                            if (taskSnapshot.getError() != null) {
                                RunnerJNILib.DsMapAddString(mapId, "Error", taskSnapshot.getError().getMessage());
                            }
                            StorageReference sRef = taskSnapshot.getStorage();
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("Name", sRef.getName());
                            map.put("localPath", localPath);
                            map.put("Path", StoragePath);
                            map.put("BytesTransferred", taskSnapshot.getBytesTransferred());
                            map.put("TotalByteCount", taskSnapshot.getTotalByteCount());
                            RunnerJNILib.DsMapAddString(mapId, "value", new JSONObject(map).toString());
                            RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Uploads the local file to StoragePath with the same three event kinds as download, also with
     * no Id. The success value's Path is the stored reference's full path as the library reports
     * it, while failure and progress echo StoragePath exactly as passed in. Progress events put
     * Name as a separate top-level key, not inside the JSON value.
     */
    public void Firebase_Storage_Upload_(String localPath, String StoragePath) {
        Uri file = Uri.fromFile(new File(localPath));
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        StorageReference stoRef = storageRef.child(StoragePath);

        UploadTask uploadTask = stoRef.putFile(file);

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Handle unsuccessful uploads
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "Storage_Upload_OnFailure");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Path", StoragePath);
                map.put("localPath", localPath);
                RunnerJNILib.DsMapAddString(mapId, "value", new JSONObject(map).toString());
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "Storage_Upload_OnSuccess");
                if (taskSnapshot.getError() != null) {
                    RunnerJNILib.DsMapAddString(mapId, "Error", taskSnapshot.getError().getMessage());
                }
                RunnerJNILib.DsMapAddDouble(mapId, "BytesTransferred", taskSnapshot.getBytesTransferred());
                RunnerJNILib.DsMapAddDouble(mapId, "TotalByteCount", taskSnapshot.getTotalByteCount());
                StorageReference sRef = taskSnapshot.getStorage();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Name", sRef.getName());
                map.put("Path", sRef.getPath());
                map.put("localPath", localPath);

                RunnerJNILib.DsMapAddString(mapId, "value", new JSONObject(map).toString());
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "Storage_Upload_OnProgress");
                if (taskSnapshot.getError() != null) {
                    RunnerJNILib.DsMapAddString(mapId, "Error", taskSnapshot.getError().getMessage());
                }
                RunnerJNILib.DsMapAddString(mapId, "Name", taskSnapshot.getStorage().getName());
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("Path", StoragePath);
                map.put("localPath", localPath);
                map.put("BytesTransferred", taskSnapshot.getBytesTransferred());
                map.put("TotalByteCount", taskSnapshot.getTotalByteCount());
                RunnerJNILib.DsMapAddString(mapId, "value", new JSONObject(map).toString());


                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
    }

    /**
     * Deletes the stored object. Success and failure both report the requested path as the plain
     * string value, with no JSON wrapping and no error detail.
     */
    public void Firebase_Storage_Delete_(String StoragePath) {
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        StorageReference delRef = storageRef.child(StoragePath);
        delRef.delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                        RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                        RunnerJNILib.DsMapAddString(mapId, "event", "Storage_Delete_OnSuccess");
                        RunnerJNILib.DsMapAddString(mapId, "value", StoragePath);
                        RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                        RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                        RunnerJNILib.DsMapAddString(mapId, "event", "Storage_Delete_OnFailure");
                        RunnerJNILib.DsMapAddString(mapId, "value", StoragePath);
                        RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
                    }
                });
    }

    /**
     * Resolves a download URL for the stored object. On success the value is JSON with Path and
     * URL; the URL object is written as its text form. If the Uri's text is not a valid URL, the
     * URL entry becomes an empty string. On failure the value is just StoragePath.
     */
    public void Firebase_Storage_getURL_(String StoragePath) {
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        StorageReference getRef = storageRef.child(StoragePath);
        getRef.getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                        RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                        RunnerJNILib.DsMapAddString(mapId, "event", "Storage_URL_OnSuccess");
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("Path", StoragePath);
                        try {
                            map.put("URL", new URL(uri.toString()));
                        } catch (MalformedURLException e) {
                            map.put("URL", "");
                        }
                        RunnerJNILib.DsMapAddString(mapId, "value", new JSONObject(map).toString());
                        RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                        RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                        RunnerJNILib.DsMapAddString(mapId, "event", "Storage_URL_OnFailure");
                        RunnerJNILib.DsMapAddString(mapId, "value", StoragePath);
                        RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
                    }
                });
    }

    /**
     * Turns parsed JSON into the plain HashMap and ArrayList tree that setValue stores as nested
     * nodes. For example, {"a":[1,{"b":2}]} becomes a map whose "a" entry is a list holding 1 and
     * a map {b=2}.
     */
    public static Map<String, Object> jsonToMap(JSONObject json) throws JSONException {
        Map<String, Object> retMap = new HashMap<String, Object>();
        if (json != JSONObject.NULL) {
            retMap = toMap(json);
        }
        return retMap;
    }

    /**
     * Recurses into every nested object and array. Leaf values are kept as org.json produced them:
     * String, Integer, Long, Double or Boolean.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }
    /**
     * Mirrors toMap for arrays, keeping element order, so mixed nesting such as arrays of objects
     * of arrays converts at any depth.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            }
            else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    /**
     * Reads the messaging registration token from the instance id and posts FCM_getToken with the
     * token as value. Only a success listener is attached, so a failed lookup posts no event.
     */
    public void Firebase_FCM_getToken_(){
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener( new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String token = instanceIdResult.getToken();
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "FCM_getToken");
                RunnerJNILib.DsMapAddString(mapId, "value", token);
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
    }

    /**
     * Subscribes this device to a messaging topic. The event sets value and exists to the same 1
     * or 0 according to whether the task succeeded; there is no Id.
     */
    public void Firebase_FCM_subscribeToTopic_(String topic){
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "FCM_subscribeToTopic");
                if (task.isSuccessful()) {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
    }

    /**
     * Unsubscribes from the topic and reports the same way as subscribing, under the event name
     * FCM_unsubscribeFromTopic.
     */
    public void Firebase_FCM_unsubscribeFromTopic_(String topic){
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                int mapId = RunnerJNILib.jCreateDsMap(null, null, null);
                RunnerJNILib.DsMapAddString(mapId, "type", "Firebase");
                RunnerJNILib.DsMapAddString(mapId, "event", "FCM_unsubscribeFromTopic");
                if (task.isSuccessful()) {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 1);
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 1);
                } else {
                    RunnerJNILib.DsMapAddDouble(mapId, "value", 0);
                    RunnerJNILib.DsMapAddDouble(mapId, "exists", 0);
                }
                RunnerJNILib.CreateAsynEventWithDSMap(mapId, EVENT_OTHER_SOCIAL);
            }
        });
    }

    /**
     * Returns 1 or 0 rather than a boolean, because the runner receives doubles.
     */
    public double Firebase_FCM_isAutoInitEnabled_(){
        return  FirebaseMessaging.getInstance().isAutoInitEnabled() ? 1 : 0;
    }

    /**
     * Uses the same 0.5 split as the other boolean-as-double setters: 1 turns automatic token
     * generation on and 0 turns it off.
     */
    public void Firebase_FCM_setAutoInitEnabled_(double bool){
        if (bool > 0.5) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        } else {
            FirebaseMessaging.getInstance().setAutoInitEnabled(false);
        }
    }

    //Crashlytics

    public void Firebase_Crashlytics_crash() {
        DatabaseReference root = this.Firebase_DataBase_DecodeRef("{'hola':123231}");
        root.getRef().removeEventListener(this.crashMap.remove(1));
    }

    /**
     * Only writes a log line under the "yoyo" tag; no exception is thrown.
     */
    public void Firebase_Crashlytics_throwException() {
        Log.i("yoyo", "Dont Works on Android . . .");
    }

    public void Firebase_Crashlytics_startWithAPIKey(String Key) {

    }

    /**
     * Attaches the identifier to later crash reports through the static Crashlytics setter. This
     * relies on Fabric having been started in Firebase_initializeApp_android_.
     */
    public void Firebase_Crashlytics_setUserIdentifier(String identifier) {
        Crashlytics.getInstance();
        Crashlytics.setUserIdentifier(identifier);
    }

    public void Firebase_Crashlytics_setUserName(String UserName) {
        Crashlytics.getInstance();
        Crashlytics.setUserName(UserName);
    }

    public void Firebase_Crashlytics_setUserEmail(String Email) {
        Crashlytics.getInstance();
        Crashlytics.setUserEmail(Email);
    }

    public void Firebase_Crashlytics_setString(String key, String value) {
        Crashlytics.getInstance();
        Crashlytics.setString(key, value);

    }

    /**
     * The double is narrowed to float, so a value like 0.1 is stored with float precision only.
     */
    public void Firebase_Crashlytics_setFloat(String key, double value) {
       Crashlytics.getInstance();
       Crashlytics.setFloat(key, (float)value);
    }

    /**
     * Narrowing to int truncates toward zero (2.9 becomes 2, -2.9 becomes -2). Values outside the
     * int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
     */
    public void Firebase_Crashlytics_setInt(String key, double value) {
        Crashlytics.getInstance();
        Crashlytics.setInt(key, (int)value);
    }

    /**
     * The usual 0.5 split: a runner value of 1 stores true and 0 stores false under the key.
     */
    public void Firebase_Crashlytics_setBoolean(String key, double value) {
        if (value > 0.5) {
            Crashlytics.getInstance();
            Crashlytics.setBool(key, true);
        } else {
            Crashlytics.getInstance();
            Crashlytics.setBool(key, false);
        }
    }

    public void Firebase_Crashlytics_log(String message) {
        // Adds the message to the Crashlytics log attached to the next report, with ERROR priority
        // and the tag "GML".
        Crashlytics.log(Log.ERROR, "GML", message);
    }

    //Test
    public void Firebase_Test() {

    }

}
