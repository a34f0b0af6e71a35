package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics kit handed to {@link io.fabric.sdk.android.Fabric#with}: crash
 * reporting does nothing here.
 */
public class Crashlytics {
}
