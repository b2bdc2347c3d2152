/*
 * Keeps the login flag, the user's username, email and first name, a session id and a CSRF token
 * in a private SharedPreferences file. One editor is created in the constructor and reused. Each
 * setter commits synchronously, so the values are written before it returns.
 */
package ir.synofen.manzoom.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import ir.synofen.manzoom.models.User;

/**
 * Suppresses the lint warning for calling edit() in the constructor without committing there.
 */
@SuppressLint("CommitPrefEdits")
public class SessionManager {
    Context _context;

    SharedPreferences pref;

    SharedPreferences.Editor editor;

    int PRIVATE_MODE = Context.MODE_PRIVATE;

    public SessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences("FanoosLog", PRIVATE_MODE);
        editor = pref.edit();
    }

    public void createLoginSession(User user) {

        editor.putBoolean("IsLoggedIn", true);


        editor.putString("username", user.username);
        editor.putString("email", user.email);
        editor.putString("firstName", user.firstName);

        editor.commit();


    }

    /**
     * Returns a User with empty strings for any field never stored.
     */
    public User getUser() {
        return new User(pref.getString("username", ""),
                pref.getString("email", ""),
                pref.getString("firstName", ""));
    }

    public boolean isLoggedIn() {
        return pref.getBoolean("IsLoggedIn", false);
    }

    /**
     * Only clears the flag; the stored user fields, session id and token remain.
     */
    public void setLoggedOut() {
        editor.putBoolean("IsLoggedIn", false);
        editor.commit();
    }

    public String getSessionId() {
        return pref.getString("sessionId", "");

    }

    public void setSessionId(String sessionId) {
        editor.putString("sessionId", sessionId);
        editor.commit();
    }

    public String getCSRF() {
        return pref.getString("csrfToken", "");

    }

    public void setCSRF(String csrf) {
        editor.putString("csrfToken", csrf);
        editor.commit();
    }
}
