/*
 * Logs the new Firebase Instance ID token each time it is refreshed; the token is not stored or
 * sent anywhere.
 */
package com.brasavan.vumusic.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService{

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FirebaseInstanceIDServi", "Refreshed token: " + refreshedToken);
    }
}
