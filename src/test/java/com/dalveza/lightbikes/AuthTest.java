/*
 * Drives the sign-in and account calls of FirebaseGM, then runs the main Looper through the base
 * class's run helpers and checks the async events each call dispatched. The tests expect an
 * event's "value" to be 1.0 on success and 0.0 on refusal. They read the signed-in user back
 * synchronously as JSON text, or as the literal "NULL" when nobody is signed in. Steps within a
 * test build on one another: a sign-up leaves its user signed in, and later calls act on that
 * account.
 */
package com.dalveza.lightbikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class AuthTest extends FirebaseGMTestBase {

    /**
     * Built from the base class's unique string, so each test gets its own address; the "new" and
     * "other" prefixes derive further distinct addresses from it.
     */
    private final String email = unique + "@lightbikes.example";

    /**
     * runOne drains every pending event and asserts that exactly one has this name, so other
     * events from the same run, such as auth-state changes, are dropped.
     */
    private Object value(String event) {
        return runOne(event).get("value");
    }

    @Test
    public void signUpAndSignIn() throws Exception {
        gm.Firebase_Auth_createUserWithEmailAndPassword_(email, "secret1");
        assertEquals(1.0, value("createUserWithEmailAndPassword"));
        gm.Firebase_Auth_signOut_();
        // The returned id is matched against the event's "Id", which ties the async answer to this
        // call.
        double id = gm.Firebase_Auth_signInWithEmailAndPassword_(email, "secret1");
        Map<String, Object> signIn = runOne("signInWithEmailAndPassword");
        assertEquals(id, signIn.get("Id"));
        assertEquals(1.0, signIn.get("value"));

        gm.Firebase_Auth_signInAnonymously_();
        assertEquals(1.0, value("signInAnonymously"));
        assertEquals("true", new JSONObject(gm.Firebase_Auth_getUserInfo_()).getString("Anonymous"));
        gm.Firebase_Auth_signInFacebook_("fb-" + unique);
        assertEquals(1.0, value("signInFacebook"));
        assertEquals("facebook.com", new JSONObject(gm.Firebase_Auth_getUserInfo_()).getString("Provider1"));
        // This event is named "Auth_PlayGames", unlike the other sign-in events, which carry the
        // plain call name.
        gm.Firebase_Auth_PlayGames("pg-" + unique);
        assertEquals(1.0, value("Auth_PlayGames"));
        assertEquals("playgames.google.com", new JSONObject(gm.Firebase_Auth_getUserInfo_()).getString("Provider1"));
    }

    @Test
    public void refusedSignUpsAndAWrongPasswordGiveValue0() {
        gm.Firebase_Auth_createUserWithEmailAndPassword_(email, "secret1");
        // run("") runs the Looper and discards every event, so the sign-up's own 1.0 is not
        // counted among the refusals below.
        run("");
        // Three refusals follow: the same address again, an address without "@", and a
        // five-character password; each is expected to give one event with 0.0.
        gm.Firebase_Auth_createUserWithEmailAndPassword_(email, "secret2");
        gm.Firebase_Auth_createUserWithEmailAndPassword_("no-at-sign" + unique, "secret1");
        gm.Firebase_Auth_createUserWithEmailAndPassword_("other" + email, "12345");
        List<Map<String, Object>> refused = run("createUserWithEmailAndPassword");
        assertEquals(3, refused.size());
        for (Map<String, Object> event : refused) {
            assertEquals(0.0, event.get("value"));
        }
        gm.Firebase_Auth_signInWithEmailAndPassword_(email, "secret2");
        assertEquals(0.0, value("signInWithEmailAndPassword"));
    }

    @Test
    public void whoIsSignedIn() throws Exception {
        assertEquals("NULL", gm.Firebase_Auth_getUserInfo_());
        gm.Firebase_Auth_createUserWithEmailAndPassword_(email, "secret1");
        // Sign-up is expected to dispatch a getIdToken event by itself; its value is kept to
        // compare with the token fetched below.
        String first = (String) runOne("getIdToken").get("value");
        JSONObject info = new JSONObject(gm.Firebase_Auth_getUserInfo_());
        assertEquals(email, info.getString("Email"));
        assertEquals("password", info.getString("Provider1"));

        gm.Firebase_Auth_getIdToken_();
        Map<String, Object> token = runOne("getIdToken");
        assertEquals(1.0, token.get("exists"));
        assertNotEquals(first, token.get("value"));

        gm.Firebase_Auth_signOut_();
        // Sign-out may bring several state changes; only the last is checked, and it is expected
        // to be 0.0 for signed out.
        List<Map<String, Object>> changes = run("AuthStateChanged");
        assertEquals(0.0, changes.get(changes.size() - 1).get("value"));
        assertEquals("NULL", gm.Firebase_Auth_getUserInfo_());
    }

    @Test
    public void manageTheAccount() throws Exception {
        gm.Firebase_Auth_createUserWithEmailAndPassword_(email, "secret1");
        run("");
        gm.Firebase_Auth_updateProfile_("Rider One");
        assertEquals(1.0, value("updateProfile"));
        gm.Firebase_Auth_updateEmail_("new" + email);
        assertEquals(1.0, value("updateEmail"));
        gm.Firebase_Auth_updatePassword_("secret22");
        assertEquals(1.0, value("updatePassword"));
        JSONObject info = new JSONObject(gm.Firebase_Auth_getUserInfo_());
        assertEquals("Rider One", info.getString("Name"));
        assertEquals("new" + email, info.getString("Email"));

        gm.Firebase_Auth_sendEmailVerification_();
        assertEquals(1.0, value("sendEmailVerification"));
        gm.Firebase_Auth_sendPasswordResetEmail_("new" + email);
        assertEquals(1.0, value("sendPasswordResetEmail"));
        // After updateEmail the old address is expected to have no user, so this reset should fail
        // with 0.0.
        gm.Firebase_Auth_sendPasswordResetEmail_(email);
        assertEquals(0.0, value("sendPasswordResetEmail"));
        double id = gm.Firebase_Auth_reauthenticate_("new" + email, "secret22");
        assertEquals(id, runOne("reauthenticate").get("Id"));

        gm.Firebase_Auth_deleteAccount_();
        assertEquals(1.0, value("deleteAccount"));
        assertEquals("NULL", gm.Firebase_Auth_getUserInfo_());
        gm.Firebase_Auth_signInWithEmailAndPassword_("new" + email, "secret22");
        assertEquals(0.0, value("signInWithEmailAndPassword"));
    }
}
