package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (the crash-report server is not reachable from the host): with() records
 * that the crash reporter was started; nothing is sent anywhere.
 */
public class Fabric {

    private static Fabric current;

    public static synchronized Fabric with(Context context, Kit... kits) {
        current = new Fabric();
        return current;
    }

    public static synchronized boolean isInitialized() {
        return current != null;
    }
}
