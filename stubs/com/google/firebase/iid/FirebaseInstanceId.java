package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's FirebaseInstanceId (the push server is not reachable from the host).
 * getInstance() takes no Context, so the token cannot be kept in the app's storage: it is a random
 * UUID made once per process, the same for every call in that process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null, unlike Firebase, where it is null until ready.
     */
    public String getToken() {
        return token;
    }
}
