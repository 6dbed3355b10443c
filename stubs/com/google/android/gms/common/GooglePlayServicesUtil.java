/*
 * A stand-in for Google Play Services' GooglePlayServicesUtil, because Play Services are not
 * served by Maven Central. The stand-in GCM needs nothing from the device, so the services are
 * always reported as available.
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
        throw new AssertionError();
    }

    /**
     * Always {@link ConnectionResult#SUCCESS}.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
