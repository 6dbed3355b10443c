/*
 * Carries one int item id, set in the constructor and read through getItemId.
 */
package ru.evdadex.events;

public class ActivityMenuCheckEvent {

    private int mItemId;

    public ActivityMenuCheckEvent(int itemId) {
        mItemId = itemId;
    }

    public int getItemId() {
        return mItemId;
    }
}
