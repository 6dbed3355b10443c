package ru.evdadex.ui.fragments.base;

import android.support.v4.app.Fragment;

import ru.evdadex.events.DrawerClosedEvent;
import ru.evdadex.events.EventBus;

/**
 * Base for the screens switched from the drawer. Each is on the bus while resumed and sets the
 * toolbar title when the drawer closes over it.
 */
public abstract class BaseFragment extends Fragment {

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

    /**
     * Otto only sees @Subscribe on the concrete class, so every subclass must annotate its
     * override with @Subscribe.
     */
    public abstract void eventDrawerClosed(DrawerClosedEvent event);
}
