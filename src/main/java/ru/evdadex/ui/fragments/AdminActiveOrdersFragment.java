/*
 * Lists the admin's active orders with a toolbar filter menu, starting from the in_work status.
 * onCreateView sets the title and subtitle, inflates the list through OrdersFragment and asks it
 * to load the filters. filtersLoaded then trims and relabels the filter list, hands it to the
 * toolbar with mToolbarOnClickListener, and marks the current status. Picking a filter stores its
 * name in mStatus and reloads from page 1.
 */
package ru.evdadex.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import java.util.List;

import ru.evdadex.APIClient;
import ru.evdadex.PreferencesHelper;
import ru.evdadex.R;
import ru.evdadex.events.ActivityMenuCheckEvent;
import ru.evdadex.events.ChangeSubtitleEvent;
import ru.evdadex.events.ChangeTitleEvent;
import ru.evdadex.events.DrawerClosedEvent;
import ru.evdadex.events.EventBus;
import ru.evdadex.models.Filter;
import ru.evdadex.ui.activities.SingleOrderActivity;
import ru.evdadex.ui.fragments.base.OrdersFragment;

public class AdminActiveOrdersFragment extends OrdersFragment {

    private String mStatus;
    private List<Filter> mFilters;

    /**
     * Every item except the filter entry itself is checked and reloads page 1. If no filter has
     * that item id, mStatus stays unchanged.
     */
    private Toolbar.OnMenuItemClickListener mToolbarOnClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            if (item.getItemId() != R.id.filter) {
                item.setChecked(true);
                int position = findFilterByNumber(mFilters, item.getItemId());

                if (position != -1) {
                    mStatus = mFilters.get(position).getName();
                    EventBus.getInstance().post(new ChangeSubtitleEvent(item.getTitle().toString()));
                }

                loadData(1);
            }

            return true;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mStatus = "in_work";
        EventBus.getInstance().post(
                new ChangeTitleEvent(getString(R.string.active_admin)));
        EventBus.getInstance().post(new ChangeSubtitleEvent(getString(R.string.orders_active_adm_filter_all)));
        View v = super.inflateView(inflater, container);
        super.loadFilters(APIClient.Methods.GET_ORDERS_FILTER, PreferencesHelper.Data.TIME_FILTER_ADM);
        return v;
    }

    @Subscribe
    @Override
    public void eventDrawerClosed(DrawerClosedEvent event) {

        if (mFilters != null) {
            filtersLoaded(mFilters);
        }

    }

    @Override
    protected void loadData(int page) {
        loadData(page, APIClient.Methods.GET_ORDERS, mStatus, "", true);
    }

    @Override
    protected void filtersLoaded(List<Filter> filters) {
        mFilters = filters;

        // The new status is removed from the menu, and in_work takes the all-orders label, so
        // in_work serves as the unfiltered view. A repeat run on an already trimmed list removes
        // nothing, because the removal happens only for an index of 0 or more.
        int newPosition = findFilterByStatus(mFilters, "new");

        if (newPosition >= 0) {
            mFilters.remove(newPosition);
        }

        mFilters = replaceFilterLabel(mFilters, "in_work",
                getString(R.string.orders_active_adm_filter_all));

        EventBus.getInstance().post(
                new ChangeTitleEvent(getString(R.string.active_admin), mFilters,
                mToolbarOnClickListener));

        // The subtitle and the checked menu item follow the filter whose name equals mStatus; with
        // no match, neither is posted.
        for (int i = 0; i < mFilters.size(); i++) {
            if (mFilters.get(i).getName().equals(mStatus)) {
                EventBus.getInstance()
                        .post(new ChangeSubtitleEvent(mFilters.get(i).getLabel()));
                EventBus.getInstance().post(new ActivityMenuCheckEvent(mFilters.get(i).getNumber()));
                break;
            }
        }
    }

    @Override
    protected SingleOrderActivity.Type getOrderType() {
        return SingleOrderActivity.Type.ADMIN;
    }

}
