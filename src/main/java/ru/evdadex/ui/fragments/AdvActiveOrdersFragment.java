/*
 * Lists the advertiser's active orders with a status filter in the toolbar. It loads the filters
 * from the server on creation. filtersLoaded stores them, relabels the in_work entry as the
 * all-orders choice, posts them with the title, and marks the current status in the subtitle and
 * menu. Picking a menu entry switches mStatus and reloads from page 1, since loadData passes
 * mStatus on every call.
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

public class AdvActiveOrdersFragment extends OrdersFragment {

	private List<Filter> mFilters;
	private String mStatus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Default status; filtersLoaded matches it to pick the first subtitle and the checked menu
		// entry.
		mStatus = "in_work";

		EventBus.getInstance().post(new ChangeTitleEvent(getString(R.string.active_adv)));
		EventBus.getInstance().post(new ChangeSubtitleEvent(getString(R.string.orders_active_adv_filter_all)));
		View view = inflateView(inflater, container);
		loadFilters(APIClient.Methods.GET_ORDERS_FILTER_ADV, PreferencesHelper.Data.TIME_FILTER_ADV);
		return view;
	}

	@Subscribe
	@Override
	public void eventDrawerClosed(DrawerClosedEvent event) {
		// Just to restore title
		if (mFilters != null) {
			// Re-posting the stored filters restores the title, subtitle and checked entry; before
			// the filters arrive nothing is posted.
			filtersLoaded(mFilters);
		}
	}

	@Override
	protected void loadData(int page) {
		loadData(page, APIClient.Methods.GET_ORDERS_ADV, mStatus, "adv_", true);
	}

	@Override
	protected void filtersLoaded(List<Filter> filters) {
		mFilters = filters;

		replaceFilterLabel("in_work", getString(R.string.orders_active_adv_filter_all));
		EventBus.getInstance().post(new ChangeTitleEvent(getString(R.string.active_adv), mFilters, mToolbarOnClickListener));

		for (int i = 0; i < mFilters.size(); i++) {
			if (mFilters.get(i).getName().equals(mStatus)) {
				EventBus.getInstance().post(new ChangeSubtitleEvent(mFilters.get(i).getLabel()));
				EventBus.getInstance().post(new ActivityMenuCheckEvent(mFilters.get(i).getNumber()));
				break;
			}
		}
	}

	private Toolbar.OnMenuItemClickListener mToolbarOnClickListener = new Toolbar.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			// The filter item itself is ignored, but the click is still reported as handled.
			if (menuItem.getItemId() != R.id.filter) {
				menuItem.setChecked(true);
				// The menu item id is used as a position in mFilters, so the menu must be built
				// with ids equal to filter indexes.
				mStatus = mFilters.get(menuItem.getItemId()).getName();
				EventBus.getInstance().post(new ChangeSubtitleEvent(menuItem.getTitle().toString()));
				loadData(1);
			}
			return true;
		}
	};

	private void replaceFilterLabel(String status, String newLabel) {
		for (int i = 0; i < mFilters.size(); i++) {
			if (mFilters.get(i).getName().equals(status)) {
				mFilters.get(i).setLabel(newLabel);
				break;
			}
		}
	}

	@Override
	protected SingleOrderActivity.Type getOrderType() {
		return SingleOrderActivity.Type.ADV;
	}
}
