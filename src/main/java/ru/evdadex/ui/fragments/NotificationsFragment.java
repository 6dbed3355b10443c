/*
 * Shows the user's notifications in a pull-to-refresh list. On view creation the fragment binds
 * its views and sets up the list and refresh gesture. loadData then shows whatever notifications
 * Storage holds and requests fresh ones from the API with the saved token. A successful reply
 * replaces the stored notifications and the adapter, or shows a no-data message. A failure either
 * loads again or shows an error, keeping any cached rows. The inner adapter renders each
 * notification's HTML text and its creation time.
 */
package ru.evdadex.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.evdadex.APIClient;
import ru.evdadex.App;
import ru.evdadex.PopupsHelper;
import ru.evdadex.PreferencesHelper;
import ru.evdadex.R;
import ru.evdadex.database.Storage;
import ru.evdadex.events.ChangeTitleEvent;
import ru.evdadex.events.DrawerClosedEvent;
import ru.evdadex.events.EventBus;
import ru.evdadex.models.Notification;
import ru.evdadex.response.NotificationsResponse;
import ru.evdadex.ui.DividerItemDecoration;
import ru.evdadex.ui.fragments.base.BaseFragment;

public class NotificationsFragment extends BaseFragment {

	/**
	 * Milliseconds subtracted from each creation time before formatting; zero leaves the time
	 * unchanged.
	 */
	private static final long TIME_OFFSET = 0;

	@InjectView(R.id.list) RecyclerView mList;
	@InjectView(R.id.no_data) TextView mNoData;
	@InjectView(R.id.swipe_container) SwipeRefreshLayout mSwipeRefresh;
	@InjectView(R.id.progress) ProgressBar mProgress;

	private NotificationsAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notifications, container, false);
		// Must run before initSwipeRefresh, initList and loadData, which all dereference the
		// injected fields.
		ButterKnife.inject(this, view);

		initSwipeRefresh();
		initList();

		loadData();

		return view;
	}

	@Override
	@Subscribe
	public void eventDrawerClosed(DrawerClosedEvent e) {
		EventBus.getInstance().post(new ChangeTitleEvent(getString(R.string.notifications)));
	}

	private void initSwipeRefresh() {
		mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull reruns the whole load. The spinner is stopped when the request finishes,
				// except on the EOF path, which loads again.
				loadData();
			}
		});
	}

	private void initList() {
		mList.setHasFixedSize(true);
		mList.setLayoutManager(new LinearLayoutManager(getActivity()));
		mList.setItemAnimator(new DefaultItemAnimator());
		mList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
	}

	private void loadData() {
		// Cached rows are bound at once, and a null list from storage becomes an empty one in the
		// adapter. The list stays hidden behind the progress bar, but on failure this adapter
		// still supplies the cached rows.
		mAdapter = new NotificationsAdapter(getActivity(), Storage.getInstance(getActivity()).getAsList(Notification.class));
		mList.setAdapter(mAdapter);
		mList.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		mNoData.setVisibility(View.GONE);

		// Double-brace initialisation builds the request parameters: the method name and the
		// stored access token.
		APIClient.getAPI().request(new HashMap<String, String>() {{
			put("method", APIClient.Methods.GET_EVENTS);
			put("access_token", PreferencesHelper.getString(getActivity(), PreferencesHelper.Data.TOKEN));
		}}, new Callback<Response>() {
			@Override
			public void success(Response resp, Response response) {
				NotificationsResponse pojo = APIClient.respToObj(resp, NotificationsResponse.class);
				// The cache is cleared before the reply is checked, so an empty or unparsed reply
				// also empties it.
				Storage.getInstance(getActivity()).removeAllOfType(Notification.class);
				// A null reply, a null list or a size of zero all count as no data; for example,
				// zero notifications hides the list and shows the no-data text.
				if (pojo!=null && pojo.getNotifications()!=null && pojo.getNotifications().size()>0) {
					List<Notification> list = pojo.getNotifications();
					Storage.getInstance(getActivity()).addAll(list);
					mAdapter = new NotificationsAdapter(getActivity(), list);
					mList.setAdapter(mAdapter);
					mList.setVisibility(View.VISIBLE);
					mNoData.setVisibility(View.GONE);
				} else {
					mNoData.setText(R.string.notifications_no_data);
					mList.setVisibility(View.GONE);
					mNoData.setVisibility(View.VISIBLE);
				}
				// The pull spinner and the progress bar are stopped whichever branch ran.
				mSwipeRefresh.setRefreshing(false);
				mProgress.setVisibility(View.GONE);
			}

			@Override
			public void failure(RetrofitError error) {
				// a cut-off response is simply requested again
				if (error.toString().contains("java.io.EOFException")) {
					// Starts a fresh loadData, which rebuilds the adapter from storage and sends
					// the request again; both spinners stay as they are meanwhile.
					loadData();
				} else {
					PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
					// mAdapter is still the one built from storage at the start of loadData, so
					// cached rows are kept on screen. The internet error text appears only when
					// storage held none.
					if (mAdapter.getItemCount()==0) {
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
	 * Renders one row per notification. It keeps the passed list itself, not a copy.
	 */
	class NotificationsAdapter extends RecyclerView.Adapter<NotificationsAdapter.ViewHolder> {

		private Activity mActivity;
		private List<Notification> mNotificationList;

		public NotificationsAdapter(Activity activity, List<Notification> notificationList) {
			mActivity = activity;
			if (notificationList==null) {
				mNotificationList = new ArrayList<Notification>();
			} else {
				mNotificationList = notificationList;
			}
		}

		@Override
		public NotificationsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_notification, viewGroup, false);
			return new NotificationsAdapter.ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(NotificationsAdapter.ViewHolder viewHolder, int i) {
			Notification n = mNotificationList.get(i);
			// The text is parsed as HTML, so tags in it become styled text.
			viewHolder.mText.setText(Html.fromHtml(n.getText()));
			SimpleDateFormat sdf = App.getDateFullFormat();
			// Dates always show in GMT+3 regardless of the device zone. created is multiplied by
			// 1000L, which makes the product a long. For example, 3600 seconds becomes 3,600,000
			// ms, which is 04:00 on the epoch day in GMT+3.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+3"));
			// created is in seconds
			viewHolder.mDate.setText(sdf.format(new Date(n.getCreated()*1000L - TIME_OFFSET)));
		}

		@Override
		public int getItemCount() {
			return mNotificationList.size();
		}

		public Notification getItem(int pos) {
			// Like List.get, this throws for a position outside 0 to getItemCount minus 1.
			return mNotificationList.get(pos);
		}

		public class ViewHolder extends RecyclerView.ViewHolder {

			@InjectView(R.id.text)
			TextView mText;
			@InjectView(R.id.date)
			TextView mDate;

			public ViewHolder(View itemView) {
				super(itemView);
				// The row's views are looked up once here, so each rebind of a recycled holder
				// only sets text.
				ButterKnife.inject(this, itemView);
			}
		}
	}
}
