package ru.evdadex.ui.fragments.base;

import android.support.v4.app.Fragment;

import ru.evdadex.events.EventBus;

/**
 * Base for the fragments of the inner screens (BaseInnerActivity). Each is on the bus while
 * resumed, to get the events posted by its activity's toolbar menu.
 */
public abstract class BaseInnerFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }
}
