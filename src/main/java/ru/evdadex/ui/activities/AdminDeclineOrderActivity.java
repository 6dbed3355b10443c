package ru.evdadex.ui.activities;

import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import ru.evdadex.R;
import ru.evdadex.ui.fragments.AdminDeclineOrderFragment;

public class AdminDeclineOrderActivity extends BaseInnerActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_inner;
    }

    @Override
    protected Fragment getFragment() {
        return new AdminDeclineOrderFragment();
    }

    /**
     * Only the title is set. Unlike the accept screen, no toolbar menu is inflated here.
     */
    @Override
    protected void onInitToolbar(Toolbar toolbar) {
        toolbar.setTitle(R.string.decline_reasons_title);
    }
}
