package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (the crash-report server is not reachable from the host): a part that
 * Fabric.with starts; it only records that it was started.
 */
public abstract class Kit {

    private boolean started;

    void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
