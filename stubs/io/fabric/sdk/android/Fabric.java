package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (the crash-report server is not reachable from the host): with() starts
 * nothing and sends nothing.
 */
public class Fabric {

    /**
     * A new, unstarted instance each call; Fabric returns its one instance.
     */
    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
