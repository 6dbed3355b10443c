/*
 * Lets an admin decline an order by picking a reason from a list. On view creation the fragment
 * reads the order from the host activity's intent and sets up the list. It shows reasons cached in
 * the local store at once, then refreshes them from the server and replaces the cache. Tapping a
 * row sends the decline request for that order and reason. On success the host activity finishes
 * with RESULT_OK, and errors are shown in a popup.
 */
package ru.evdadex.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.evdadex.APIClient;
import ru.evdadex.PopupsHelper;
import ru.evdadex.PreferencesHelper;
import ru.evdadex.R;
import ru.evdadex.models.DeclineReason;
import ru.evdadex.models.Order;
import ru.evdadex.response.BaseResponse;
import ru.evdadex.response.DeclineReasonsResponse;
import ru.evdadex.response.SimplyNumberResponse;
import ru.evdadex.ui.DividerItemDecoration;
import ru.evdadex.ui.RecyclerItemClickListener;
import ru.evdadex.ui.activities.SingleOrderActivity;
import ru.evdadex.ui.fragments.base.BaseInnerFragment;

public class AdminDeclineOrderFragment extends BaseInnerFragment {
	/**
	 * Bound in onCreateView; the list, the empty-data message and the progress spinner are
	 * switched against one another by loadData and its callbacks.
	 */
	@InjectView(R.id.list) RecyclerView mList;
	@InjectView(R.id.no_data) TextView mNoData;
	@InjectView(R.id.progress) ProgressBar mProgress;

	/**
	 * Read once from the activity intent and needed by decline() for the order id, so the activity
	 * must be started with SingleOrderActivity.INTENT_ORDER set.
	 */
	private Order mOrder;
	private DeclineReasonsAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_decline_order, container, false);
		ButterKnife.inject(this, view);

		mOrder = (Order) getActivity().getIntent().getSerializableExtra(SingleOrderActivity.INTENT_ORDER);

		// initList must run before loadData, which sets the adapter and visibility on the list
		// configured here.
		initList();
		loadData();

		return view;
	}

	private void initList() {
		mList.setHasFixedSize(true);
		mList.setLayoutManager(new LinearLayoutManager(getActivity()));
		mList.setItemAnimator(new DefaultItemAnimator());
		mList.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
		// Row taps go through mOnItemClickListener, which looks the reason up in whichever adapter
		// is current at that moment.
		mList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mOnItemClickListener));
	}

	private void loadData() {
		// Load data from DB directly (synchronously)
		mAdapter = new DeclineReasonsAdapter(getActivity(), DeclineReason.loadAll(getActivity()));
		mList.setAdapter(mAdapter);

		// With no cached reasons only the spinner shows until the server answers; with a cache the
		// list stays visible while the refresh runs.
		if (mAdapter.getItemCount() == 0) {
			mList.setVisibility(View.GONE);
			mProgress.setVisibility(View.VISIBLE);
			mNoData.setVisibility(View.GONE);
		} else {
			mList.setVisibility(View.VISIBLE);
			mProgress.setVisibility(View.GONE);
			mNoData.setVisibility(View.GONE);
		}

		// Load data from server
		APIClient.getAPI().request(
			new HashMap<String, String>() {{
				put("method", APIClient.Methods.GET_DECLINE_REASONS);
				put("access_token", PreferencesHelper.getString(getActivity(), PreferencesHelper.Data.TOKEN));
			}},
			new Callback<Response>() {
				@Override
				public void success(Response jsonResponse, Response response) {
					DeclineReasonsResponse declineReasonsResponse = APIClient.respToObj(jsonResponse, DeclineReasonsResponse.class);

					// The cache is cleared on every successful reply, so an empty or unreadable
					// reply leaves the store empty and shows the no-data text.
					DeclineReason.deleteAll(getActivity());

					if (declineReasonsResponse != null && declineReasonsResponse.getDeclineReasons() != null
						&& declineReasonsResponse.getDeclineReasons().size() > 0) {

						final List<DeclineReason> declineReasons = declineReasonsResponse.getDeclineReasons();
						// Save to DB
						DeclineReason.saveAll(getActivity(), declineReasons);
						// Update adapter
						mAdapter = new DeclineReasonsAdapter(getActivity(), DeclineReason.loadAll(getActivity()));
						mList.setAdapter(mAdapter);

						mList.setVisibility(View.VISIBLE);
						mNoData.setVisibility(View.GONE);
					} else {
						mNoData.setText(R.string.orders_no_data);
						mList.setVisibility(View.GONE);
						mNoData.setVisibility(View.VISIBLE);
					}

					mProgress.setVisibility(View.GONE);
				}

				@Override
				public void failure(RetrofitError error) {
					// A reply cut off with EOFException re-runs the whole loadData, which rebuilds
					// the adapter from the cache and sends the request again; other failures keep
					// any cached list visible and show internet_error only when nothing is cached.
					if (error.toString().contains("java.io.EOFException")) {
						loadData();
					} else {
						PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
						if (mAdapter.getItemCount() == 0) {
							mNoData.setText(R.string.internet_error);
							mList.setVisibility(View.GONE);
							mNoData.setVisibility(View.VISIBLE);
						} else {
							mList.setVisibility(View.VISIBLE);
							mNoData.setVisibility(View.GONE);
						}
						mProgress.setVisibility(View.GONE);
					}
				}
			}
		);
	}

	private RecyclerItemClickListener.OnItemClickListener
		mOnItemClickListener = new RecyclerItemClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				DeclineReason declineReason = mAdapter.getItem(position);
				if (declineReason != null) {
					decline(declineReason);
				}
			}
		};

	/**
	 * Sends the decline for mOrder with the chosen reason's id and holds a loading dialog until
	 * the reply; both callbacks dismiss it first, so a retry or popup does not stack on top of it.
	 */
	private void decline(@NonNull final DeclineReason declineReason) {
		final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);

		APIClient.getAPI().request(
			new HashMap<String, String>() {{
				put("method", APIClient.Methods.DECLINE_ORDER);
				put("access_token", PreferencesHelper.getString(getActivity(), PreferencesHelper.Data.TOKEN));
				put("order_id", String.valueOf(mOrder.getId()));
				put("reason", declineReason.getId());
			}},
			new Callback<Response>() {
				@Override
				public void success(Response jsonResponse, Response response) {
					dialog.dismiss();

					SimplyNumberResponse respObj = APIClient.respToObj(jsonResponse, SimplyNumberResponse.class);
					// An empty or unreadable reply is shown as a connection error.
					if (respObj == null) {
						PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
						return;
					}
					BaseResponse.Error error = respObj.getError();
					if (error == null) {
						// Success returns RESULT_OK to the activity that started this one for a
						// result, and closes the screen.
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					} else {
						PopupsHelper.showOneButtonPopup(getActivity(), APIClient.Methods.DECLINE_ORDER, error);
					}
				}

				@Override
				public void failure(RetrofitError error) {
					dialog.dismiss();
					// As in loadData, a truncated reply resends the same decline, and the new call
					// opens its own dialog.
					if (error.toString().contains("java.io.EOFException")) {
						decline(declineReason);
					} else {
						PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
					}
				}
			}
		);
	}

	/**
	 * Keeps the list it is given as is and reads it by position; new data replaces the whole
	 * adapter rather than updating this one.
	 */
	class DeclineReasonsAdapter extends RecyclerView.Adapter<DeclineReasonsAdapter.ViewHolder> {

		private Activity mActivity;
		private List<DeclineReason> mReasons;

		public DeclineReasonsAdapter(@NonNull Activity activity, @NonNull List<DeclineReason> reasons) {
			mActivity = activity;
			mReasons = reasons;
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_decline_reason, parent, false);
			// Create the ViewHolder
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			DeclineReason declineReason = mReasons.get(position);
			holder.mText.setText(declineReason.getName());
		}

		@Override
		public int getItemCount() {
			return mReasons.size();
		}

		public DeclineReason getItem(int pos) {
			return mReasons.get(pos);
		}

		/**
		 * Holds the row's text view, bound from item_decline_reason.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {

			@InjectView(R.id.text) TextView mText;

			public ViewHolder(View itemView) {
				super(itemView);
				ButterKnife.inject(this, itemView);
			}
		}
	}
}
