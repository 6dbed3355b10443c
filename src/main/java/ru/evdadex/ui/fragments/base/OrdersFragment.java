/*
 * Abstract base for screens that list orders of one status, paged from the server and cached
 * locally. Subclasses call inflateView, which binds the views, wires pull-to-refresh and the list,
 * and requests page 1 through the abstract loadData(int). The five-argument loadData does the
 * actual request. On page 1 it first shows orders stored under savePrefix plus status, then
 * replaces them with the server's page and stores that page under the same key; later pages come
 * from the endless scroll listener and are appended. Filters are kept locally for
 * FILTERS_DAYS_CACHE days and delivered through filtersLoaded. Tapping a row opens
 * SingleOrderActivity with request code 1099, and an OK result from it reloads page 1.
 */
package ru.evdadex.ui.fragments.base;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.evdadex.APIClient;
import ru.evdadex.PopupsHelper;
import ru.evdadex.PreferencesHelper;
import ru.evdadex.R;
import ru.evdadex.database.Storage;
import ru.evdadex.models.Filter;
import ru.evdadex.models.Order;
import ru.evdadex.models.TaskImage;
import ru.evdadex.response.FiltersResponse;
import ru.evdadex.response.OrdersResponse;
import ru.evdadex.ui.DividerItemDecoration;
import ru.evdadex.ui.RecyclerItemClickListener;
import ru.evdadex.ui.activities.SingleOrderActivity;
import ru.evdadex.ui.adapters.OrdersAdapter;
import ru.evdadex.ui.helpers.EndlessRecyclerOnScrollListener;

abstract public class OrdersFragment extends BaseFragment {

    protected static final int FILTERS_DAYS_CACHE = 1;
    /**
     * Page n starts at offset (n - 1) * PER_PAGE; for example, page 3 requests offset 30 with
     * limit 15.
     */
    protected static final int PER_PAGE = 15;

    protected LinearLayoutManager mLayoutManager;
    protected OrdersAdapter mAdapter;

    @InjectView(R.id.list) protected RecyclerView mList;
    @InjectView(R.id.no_data) protected TextView mNoData;
    @InjectView(R.id.swipe_container) protected SwipeRefreshLayout mSwipeRefresh;
    @InjectView(R.id.progress) protected ProgressBar mProgress;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1099 is the request code used in getOnItemClickListener; other results are ignored.
        if (requestCode == 1099 && resultCode == Activity.RESULT_OK) {
            loadData(1);
        }
    }

    protected abstract void loadData(int page);
    protected abstract void filtersLoaded(List<Filter> filters);
    protected abstract SingleOrderActivity.Type getOrderType();

    /**
     * The order matters: inject must come before the two init methods because they use the bound
     * fields, and initList must come before loadData(1) because loading sets the adapter and hands
     * mLayoutManager to the scroll listener.
     */
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_orders, container, false);
        ButterKnife.inject(this, view);
        initSwipeRefresh();
        initList();
        loadData(1);
        return view;
    }

    private void initSwipeRefresh() {
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull restarts from page 1, which rebuilds the adapter and the scroll listener.
                loadData(1);
            }
        });
    }

    private void initList() {
        // Kept in a field because loadData gives it to each new EndlessRecyclerOnScrollListener.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mList.setHasFixedSize(true);
        mList.setLayoutManager(mLayoutManager);
        mList.setItemAnimator(new DefaultItemAnimator());
        mList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), getOnItemClickListener()));
    }

    /**
     * savePrefix + status is the key under which orders are tagged, stored and reloaded, so two
     * screens with the same status but different prefixes keep separate caches. isShowStatus is
     * only passed on to the adapter.
     */
    protected void loadData(final int page, final String method, final String status, final String savePrefix, final boolean isShowStatus) {
        if (page == 1) {
            // Page 1 starts from the stored orders and installs a new scroll listener, so the page
            // counter starts fresh. The list stays hidden behind the progress bar until the
            // response arrives.
            mAdapter = new OrdersAdapter(getActivity(), Order.loadAll(getActivity(), savePrefix + status), isShowStatus);
            mList.setAdapter(mAdapter);
            mList.setOnScrollListener(new EndlessRecyclerOnScrollListener(mLayoutManager) {
                @Override
                public void onLoadMore(int currentPage) {
                    loadData(currentPage);
                }
            });
            mList.setVisibility(View.GONE);
            mProgress.setVisibility(View.VISIBLE);
            mNoData.setVisibility(View.GONE);
        }
        APIClient.getAPI().request(new HashMap<String, String>() {{
            put("method", method);
            put("status", status);
            put("limit", String.valueOf(PER_PAGE));
            put("offset", String.valueOf((page - 1) * PER_PAGE));
            put("access_token", PreferencesHelper.getString(getActivity(), PreferencesHelper.Data.TOKEN));
        }}, new Callback<Response>() {
            @Override
            public void success(Response resp, Response response) {
                OrdersResponse obj = APIClient.respToObj(resp, OrdersResponse.class);
                if (page == 1) {
                    // On page 1 the stored orders for this key are deleted before the response is
                    // checked, so an empty first page also empties the cache; a failed request
                    // leaves it untouched.
                    Order.delete(getActivity(), savePrefix + status);
                }
                if (obj != null && obj.getResponse() != null && obj.getResponse().getItems() != null && obj.getResponse().getItems().size() > 0) {

                    List<Order> orders = obj.getResponse().getItems();

                    for (Order o : orders) {
                        // Tagging each order with the key lets Order.loadAll find it on the next
                        // page-1 load. Images are converted per order id before saveAll.
                        o.setOrderType(savePrefix + status);
                        o.getTask().setImages(TaskImage.getStorableImages(o.getTask().getResponseImages(), o.getId()));
                    }

                    Order.saveAll(getActivity(), orders);

                    if (page == 1) {
                        mAdapter = new OrdersAdapter(getActivity(), orders, isShowStatus);
                        mList.setAdapter(mAdapter);
                    } else {
                        mAdapter.addItems(orders);
                        // Later pages are appended at their offset; for example, page 2 inserts
                        // its items starting at position 15.
                        mAdapter.notifyItemRangeInserted((page - 1) * PER_PAGE, orders.size());
                    }

                    mList.setVisibility(View.VISIBLE);
                    mNoData.setVisibility(View.GONE);
                } else if (page == 1) {
                    mNoData.setText(R.string.orders_no_data);
                    mList.setVisibility(View.GONE);
                    mNoData.setVisibility(View.VISIBLE);
                }
                mSwipeRefresh.setRefreshing(false);
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError error) {
                // A prematurely closed connection is retried
                if (error.toString().contains("java.io.EOFException")) {
                    // The retry goes back through the abstract loadData with the same page, so a
                    // page-1 retry rebuilds the adapter again.
                    loadData(page);
                } else {
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
                    // With no items, for example an empty cache on page 1, the internet-error text
                    // replaces the list; otherwise the cached or earlier-loaded orders stay
                    // visible.
                    if (mAdapter.getItemCount() == 0) {
                        mNoData.setText(R.string.internet_error);
                        mList.setVisibility(View.GONE);
                        mNoData.setVisibility(View.VISIBLE);
                    } else {
                        mList.setVisibility(View.VISIBLE);
                        mNoData.setVisibility(View.GONE);
                    }
                    mProgress.setVisibility(View.GONE);
                    mSwipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * timePrefs is the preference key that holds the time of the last successful fetch. Stored
     * filters are matched by their type column against filtersMethod.
     */
    protected void loadFilters(String filtersMethod, String timePrefs) {
        long timeLoaded = PreferencesHelper.getLong(getActivity(), timePrefs);
        // With FILTERS_DAYS_CACHE 1, filters are fetched again once the stored time is over 24
        // hours old.
        if (timeLoaded + DateUtils.DAY_IN_MILLIS * FILTERS_DAYS_CACHE < System.currentTimeMillis()) {
            loadFiltersFromServer(filtersMethod, timePrefs);
        } else {
            List<Filter> filters = Storage.getInstance(getActivity()).getAsList(Filter.class, Filter.Info.TYPE + " = ?", new String[]{filtersMethod});
            // A fresh timestamp with no stored filters of this type still falls back to the
            // server.
            if (filters.size() > 0) {
                filtersLoaded(filters);
            } else {
                loadFiltersFromServer(filtersMethod, timePrefs);
            }
        }
    }

    private void loadFiltersFromServer(final String method, final String timePrefs) {
        // With a null method nothing is requested and filtersLoaded is never called.
        if (method != null) {
            APIClient.getAPI().request(new HashMap<String, String>() {{
                put("method", method);
                put("access_token", PreferencesHelper.getString(getActivity(), PreferencesHelper.Data.TOKEN));
            }}, new Callback<Response>() {
                @Override
                public void success(Response resp, Response response) {
                    FiltersResponse obj = APIClient.respToObj(resp, FiltersResponse.class);

                    // Every stored Filter is removed, whatever its type, before this response's
                    // items are stored.
                    Storage.getInstance(getActivity()).removeAllOfType(Filter.class);

                    if (obj != null && obj.getItems() != null && obj.getItems().size() > 0) {
                        List<Filter> filters = obj.getItems();
                        for (int i = 0; i < filters.size(); i++) {
                            filters.get(i).setType(method);
                            // The number records each filter's position in the server's order,
                            // which findFilterByNumber looks up later.
                            filters.get(i).setNumber(i);
                        }
                        Storage.getInstance(getActivity()).addAll(filters);
                        // The timestamp is written only for a non-empty reply, so after an empty
                        // one the next loadFilters asks the server again; filtersLoaded is not
                        // called for an empty reply.
                        PreferencesHelper.putLong(getActivity(), timePrefs, System.currentTimeMillis());
                        filtersLoaded(filters);
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A prematurely closed connection is retried
                    if (error.toString().contains("java.io.EOFException")) {
                        loadFiltersFromServer(method, timePrefs);
                    } else {
                        PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
                    }
                }
            });
        }
    }

    /**
     * Returns the index of the first filter whose name equals status, or -1 when none matches; a
     * filter with a null name throws.
     */
    protected int findFilterByStatus(List<Filter> filters, String status) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getName().equals(status)) return i;
        }
        return -1;
    }

    /**
     * Returns the index of the first filter with the given number, or -1. For a list saved by
     * loadFiltersFromServer in server order, the index equals the number.
     */
    protected int findFilterByNumber(List<Filter> filters, int number) {
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).getNumber() == number) return i;
        }
        return -1;
    }

    /**
     * The new list holds the same Filter objects as filters, so the changed label is seen through
     * both lists. Only the first name match is relabeled; if nothing matches, the copy is
     * unchanged.
     */
    protected List<Filter> replaceFilterLabel(List<Filter> filters, String status, String newName) {
        List<Filter> newList = new ArrayList<Filter>(filters);
        for (int i = 0; i < filters.size(); i++) {
            if (newList.get(i).getName().equals(status)) {
                newList.get(i).setLabel(newName);
                break;
            }
        }
        return newList;
    }

    protected RecyclerItemClickListener.OnItemClickListener getOnItemClickListener() {
        return new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Sends the adapter item at the tapped position along with the subclass's order
                // type. Request code 1099 makes onActivityResult reload page 1 when the order
                // screen returns OK.
                Intent intent = new Intent(getActivity(), SingleOrderActivity.class);
                intent.putExtra(SingleOrderActivity.INTENT_ORDER, mAdapter.getItem(position));
                intent.putExtra(SingleOrderActivity.INTENT_TYPE, getOrderType());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 1099);
            }
        };
    }

}
