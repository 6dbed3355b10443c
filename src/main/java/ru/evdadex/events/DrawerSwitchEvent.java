/*
 * Carries a Fragment instance, stored by reference and returned as is by getFragment.
 */
package ru.evdadex.events;

import android.support.v4.app.Fragment;

public class DrawerSwitchEvent {

    private Fragment mFragment;

    public DrawerSwitchEvent(Fragment fragment) {
        mFragment = fragment;
    }

    public Fragment getFragment() {
        return mFragment;
    }
}
