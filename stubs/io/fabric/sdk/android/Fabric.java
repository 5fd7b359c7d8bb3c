package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Fabric (the crash-report server is not reachable from the host): with() starts the
 * given kits and records the start; nothing is sent anywhere. The latest start is the one kept.
 */
public class Fabric {

    private static Fabric current;

    private final Context context;
    private final List<Kit> kits;

    private Fabric(Context context, List<Kit> kits) {
        this.context = context;
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            kit.start();
        }
        current = new Fabric(context.getApplicationContext() != null ? context.getApplicationContext() : context,
                Collections.unmodifiableList(Arrays.asList(kits)));
        return current;
    }

    public static synchronized boolean isInitialized() {
        return current != null;
    }

    public static synchronized Fabric getCurrent() {
        return current;
    }

    public Context getContext() {
        return context;
    }

    public List<Kit> getKits() {
        return kits;
    }
}
