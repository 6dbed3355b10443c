/*
 * Holds one process-wide BambooStorage bound to the "ru.evdadex.db" authority, created lazily on
 * the first getInstance call.
 */
package ru.evdadex.database;

import android.content.Context;

import com.pushtorefresh.bamboostorage.BambooStorage;

public class Storage {

    private static BambooStorage sStorage;

    private Storage() {
        throw new AssertionError();
    }

    public static BambooStorage getInstance(Context context) {
        if(sStorage == null) {
            // Only the context from the first call is used; contexts passed on later calls are
            // ignored.
            sStorage = new BambooStorage(context, "ru.evdadex.db");
        }

        return sStorage;
    }
}
