/*
 * onBind returns null, so nothing can bind to it.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Firebase token service base class: there is no push service here, so no
 * token ever arrives and onTokenRefresh is only called by whoever starts the service.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
