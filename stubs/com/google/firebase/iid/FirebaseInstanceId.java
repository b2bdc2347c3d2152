/*
 * getToken always returns null from one shared instance.
 */
package com.google.firebase.iid;

/**
 * Stand-in for Firebase's FirebaseInstanceId: there is no push service here, so there is no token.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return null;
    }
}
