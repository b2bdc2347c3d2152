/*
 * Runs when Firebase issues a new push token. It stores the token in the private "ah_firebase"
 * preferences, then sends it in a local broadcast. getRegId reads the stored value back for other
 * classes.
 */
package ir.synofen.manzoom.messages;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ir.synofen.manzoom.App;

/**
 * Stores each refreshed push token as "regId" in the "ah_firebase" preferences and tells the
 * open HomeActivity with the local broadcast "registrationComplete".
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.getInstance().getToken();
        // commit is synchronous, so the token is saved before the broadcast goes out, and a
        // receiver calling getRegId sees it.
        getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit()
                .putString("regId", token).commit();

        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", token);
        // A local broadcast stays inside this app's process, and only receivers registered for
        // "registrationComplete" get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * The stored token, or "" before any token arrived.
     */
    public static String getRegId() {
        // Goes through App.getContext, so the App instance must already exist when this is called.
        return App.getContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
                .getString("regId", "");
    }
}
