/*
 * A stand-in for Google Play Services' ConnectionResult, because Play Services are not served by
 * Maven Central. Only the constants the app reads are here.
 */
package com.google.android.gms.common;

public final class ConnectionResult {

    /**
     * Play Services are present and usable.
     */
    public static final int SUCCESS = 0;

    private ConnectionResult() {
        throw new AssertionError();
    }
}
