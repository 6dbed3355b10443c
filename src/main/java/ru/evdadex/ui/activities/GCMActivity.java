package ru.evdadex.ui.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import ru.evdadex.logger.Logger;

/**
 * Base activity that keeps this device's GCM registration id. The id is stored together with the
 * app version it was made for, so an update of the app registers again.
 */
@SuppressWarnings("deprecation")
public abstract class GCMActivity extends AppCompatActivity {

    /**
     * GCM sender id (the project number), from the System property "ru.evdadex.gcm_sender_id".
     */
    private static final String SENDER_ID = System.getProperty("ru.evdadex.gcm_sender_id", "YOUR_SENDER_ID");

    private static final String PREFS_NAME = GCMActivity.class.getSimpleName();
    private static final String PROPERTY_REG_ID = "registration_id";

    /**
     * @return true when Play Services can be used on this device
     */
    protected boolean checkPlayServices() {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS;
    }

    /**
     * Registers in the background when no id is stored. The stored id is
     * kept otherwise, and onGCMRegistrationCompleted is not called for it.
     */
    protected void initGCM() {
        if (getRegistrationId(getApplicationContext()).isEmpty()) {
            registerInBackground();
        }
    }

    /**
     * @return the stored registration id, or "" when none is stored
     */
    public static String getRegistrationId(Context context) {
        return getGCMPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Forgets the stored id at once, then unregisters from GCM in the background.
     */
    protected void unregister() {
        getGCMPreferences(this).edit().remove(PROPERTY_REG_ID).commit();

        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    gcm.unregister();
                } catch (IOException e) {
                    Logger.warn("Unable to unregister from GCM: " + e.getLocalizedMessage());
                }
                return null;
            }
        }.execute();
    }

    /**
     * Called on the UI thread once a new registration id is made and stored.
     */
    protected abstract void onGCMRegistrationCompleted(String regId);

    private void registerInBackground() {
        final Context context = getApplicationContext();
        final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    String regId = gcm.register(SENDER_ID);
                    storeRegistrationId(context, regId);
                    return regId;
                } catch (IOException e) {
                    // Nothing is stored, so the next initGCM tries again.
                    Logger.warn("Unable to register in GCM: " + e.getLocalizedMessage());
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String regId) {
                if (regId != null) {
                    onGCMRegistrationCompleted(regId);
                }
            }
        }.execute();
    }

    private static void storeRegistrationId(Context context, String regId) {
        getGCMPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
    }

    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
