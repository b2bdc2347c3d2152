/*
 * Wraps one private SharedPreferences file named FanoosRemember with two string keys. Each setter
 * writes at once with commit, and clear removes both keys together.
 */
package ir.synofen.manzoom.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the username and password of the login dialog's "remember" box, in plain text. Unset
 * values come back as "".
 */
public class RememberManager {
    SharedPreferences pref;

    public RememberManager(Context context) {
        pref = context.getSharedPreferences("FanoosRemember", Context.MODE_PRIVATE);
    }

    public String getUsername() {
        return pref.getString("username", "");
    }

    public String getPassword() {
        return pref.getString("password", "");
    }

    public void setUsername(String username) {
        // commit writes synchronously and blocks until the value is on disk. Each call opens its
        // own editor, so the username and the password are two separate writes.
        pref.edit().putString("username", username).commit();
    }

    public void setPassword(String password) {
        pref.edit().putString("password", password).commit();
    }

    public void clear() {
        // Removes every key in this file, so both getters return "" afterwards.
        pref.edit().clear().commit();
    }
}
