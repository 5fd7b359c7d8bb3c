package io.fabric.sdk.android;

/**
 * Stand-in for Fabric's Kit (the crash-report server is not reachable from the host): a part
 * that Fabric.with is given.
 */
public abstract class Kit {
}
