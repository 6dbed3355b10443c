/*
 * Holds one lazily created Otto Bus shared across the process. The private constructor throws, so
 * the class is never instantiated.
 */
package ru.evdadex.events;

import com.squareup.otto.Bus;

public final class EventBus {

    private static Bus sBus;

    private EventBus() {
        throw new AssertionError();
    }

    public static Bus getInstance() {
        if(sBus == null) {
            sBus = new Bus();
        }

        return sBus;
    }
}
