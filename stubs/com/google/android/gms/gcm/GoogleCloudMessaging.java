/*
 * A stand-in for Google Cloud Messaging's client, because Play Services / GCM are not served by
 * Maven Central. It hands out a registration id made on this device: the same id for the whole
 * process until unregister() forgets it. No pushes are ever delivered.
 */
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging sInstance;

    /**
     * The current registration id, shared by every instance; null when not registered.
     */
    private static String sRegistrationId;

    private GoogleCloudMessaging() {
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleCloudMessaging();
        }

        return sInstance;
    }

    /**
     * Returns the registration id, making a new one when none is held.
     *
     * @throws IOException when no sender id is given, like the real client
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No senderIds");
        }

        synchronized (GoogleCloudMessaging.class) {
            if (sRegistrationId == null) {
                sRegistrationId = "gcm-" + UUID.randomUUID().toString().replace("-", "");
            }
            return sRegistrationId;
        }
    }

    /**
     * Forgets the registration id, so the next register() makes a new one.
     */
    public void unregister() throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            sRegistrationId = null;
        }
    }
}
