/*
 * Shows orders in a RecyclerView, one item_order row per order, with the spot name and a network
 * icon, an info line, an optional status, a date, a time and a price. The activity supplies the
 * localized format strings. Rows are filled in onBindViewHolder from the order at that position,
 * and the order's status code decides whether a row shows the publish moment or the planned date
 * and time.
 */
package ru.evdadex.ui.adapters;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

import ru.evdadex.R;
import ru.evdadex.models.Order;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.ViewHolder> {

    private List<Order> mOrders;
    private Activity mActivity;
    /**
     * When false, every row hides its status view.
     */
    private boolean mIsStatus;

    /**
     * The list is kept as given, so addItems appends to that same list object.
     */
    public OrdersAdapter(@NonNull Activity activity, @NonNull List<Order> orders, boolean isStatus) {
        mActivity = activity;
        mOrders = orders;
        mIsStatus = isStatus;
    }

    @Override
    public OrdersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_order, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Order order = mOrders.get(position);

        holder.mSpot.setText(order.getSpot() != null ? order.getSpot().getName() : null);

        // Rows are recycled, so the icon is set on every bind. It falls back to the empty icon
        // when there is no spot or no spot name, and any provider other than the three listed gets
        // the ok icon.
        int icon = R.drawable.ic_social_empty;

        if (order.getSpot() != null && order.getSpot().getName() != null) {

            if (order.getSpot().getProvider().equals("vkontakte")) {
                icon = R.drawable.ic_social_vk;
            } else if (order.getSpot().getProvider().equals("facebook")) {
                icon = R.drawable.ic_social_fb;
            } else if (order.getSpot().getProvider().equals("instagram")) {
                icon = R.drawable.ic_social_instagram;
            } else {
                icon = R.drawable.ic_social_ok;
            }

        }

        holder.mSpot.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);

        holder.mInfo.setText(mActivity.getString(R.string.orders_text_info, order.getId(), order.getTask().getTypeName()));

        if (mIsStatus) {
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.mStatus.setText(order.getStatusName());
        } else {
            holder.mStatus.setVisibility(View.GONE);
        }

        // Statuses 1, 13, 5 and 14 show the publish moment when it contains a T. For a value of
        // the form dateTtime, the part before the first T goes to the date view and the next part
        // goes to the time view. Otherwise the planned start is shown, or start and end through
        // the range format when the order is flexible.
        if (isShowPublishDt(order) && order.getPublishDt() != null && order.getPublishDt().contains("T")) {
            String[] publishDt = order.getPublishDt().split("T");
            holder.mDate.setText(publishDt[0]);
            holder.mTime.setText(publishDt[1]);
        } else {

            if (order.getIsFlexDate()) {
                holder.mDate.setText(mActivity.getString(R.string.orders_text_date_range, order.getStartDate(), order.getEndDate()));
            } else {
                holder.mDate.setText(order.getStartDate());
            }

            if (order.getIsFlexTime()) {
                holder.mTime.setText(mActivity.getString(R.string.orders_text_date_range, order.getStartTime(), order.getEndTime()));
            } else {
                holder.mTime.setText(order.getStartTime());
            }

        }

        holder.mPrice.setText(mActivity.getString(R.string.single_order_price_format, order.getPrice()));
    }

    @Override
    public int getItemCount() {
        return mOrders.size();
    }

    public Order getItem(int pos) {
        return mOrders.get(pos);
    }

    /**
     * Appends without any change notification, so the RecyclerView shows the new rows only after a
     * notify call.
     */
    public void addItems(List<Order> orders) {
        mOrders.addAll(orders);
    }

    private boolean isShowPublishDt(Order order) {
        return order.getStatus() == 1
                || order.getStatus() == 13
                || order.getStatus() == 5
                || order.getStatus() == 14;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.spot)
        TextView mSpot;
        @InjectView(R.id.info)
        TextView mInfo;
        @InjectView(R.id.status)
        TextView mStatus;
        @InjectView(R.id.date)
        TextView mDate;
        @InjectView(R.id.time)
        TextView mTime;
        @InjectView(R.id.price)
        TextView mPrice;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

}
