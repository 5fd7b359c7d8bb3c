package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Stand-in for Crashlytics (the crash-report server is not reachable from the host): the crash
 * reporter kit given to Fabric.with; it reports nothing.
 */
public class Crashlytics extends Kit {
}
