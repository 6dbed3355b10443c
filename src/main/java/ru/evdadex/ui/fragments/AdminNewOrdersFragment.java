/*
 * Shows the admin's new orders in the shared orders list from OrdersFragment, fetching pages with
 * status "new" and opening each order in the admin mode of the single-order screen.
 */
package ru.evdadex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import java.util.List;

import ru.evdadex.APIClient;
import ru.evdadex.R;
import ru.evdadex.events.ChangeTitleEvent;
import ru.evdadex.events.DrawerClosedEvent;
import ru.evdadex.events.EventBus;
import ru.evdadex.models.Filter;
import ru.evdadex.ui.activities.SingleOrderActivity;
import ru.evdadex.ui.fragments.base.OrdersFragment;

public class AdminNewOrdersFragment extends OrdersFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflateView(inflater, container);
	}

	@Subscribe
	@Override
	public void eventDrawerClosed(DrawerClosedEvent event) {
		// Just to restore title
		EventBus.getInstance().post(new ChangeTitleEvent(getString(R.string.orders)));
	}

	@Override
	protected void loadData(int page) {
		loadData(page, APIClient.Methods.GET_ORDERS, "new", "", false);
	}

	@Override
	protected void filtersLoaded(List<Filter> filters) {

	}

	@Override
	protected SingleOrderActivity.Type getOrderType() {
		return SingleOrderActivity.Type.ADMIN;
	}
}
