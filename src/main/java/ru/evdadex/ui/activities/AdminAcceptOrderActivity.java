package ru.evdadex.ui.activities;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ru.evdadex.R;
import ru.evdadex.events.ActivityMenuAcceptEvent;
import ru.evdadex.events.EventBus;
import ru.evdadex.ui.fragments.AdminAcceptOrderFragment;

public class AdminAcceptOrderActivity extends BaseInnerActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_inner;
    }

    @Override
    protected Fragment getFragment() {
        return new AdminAcceptOrderFragment();
    }

    /**
     * The activity does not accept the order itself. The accept item only posts
     * ActivityMenuAcceptEvent, and a bus subscriber does the work.
     */
    @Override
    protected void onInitToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.accept_title);
        toolbar.inflateMenu(R.menu.accept);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                boolean handled;
                switch (menuItem.getItemId()) {
                    case R.id.accept:
                        EventBus.getInstance().post(new ActivityMenuAcceptEvent());
                        handled = true;
                        break;

                    // Returning false leaves any other item to default menu handling.
                    default:
                        handled = false;
                        break;
                }

                return handled;
            }
        });
    }
}
