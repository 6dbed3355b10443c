/*
 * Binds the four views of the orders layout (list, empty-state text, pull-to-refresh container and
 * progress bar) to the protected fields of OrdersFragment, and reset sets them back to null.
 */
package ru.evdadex.ui.fragments.base;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.evdadex.R;

public class OrdersFragment$$ViewInjector
{
    /**
     * Every lookup is required: when an id is missing, finder reports the quoted field name. No
     * click listeners are attached here.
     */
    public static void inject(ButterKnife.Finder finder, OrdersFragment target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.list, "field 'mList'");
        target.mList = (RecyclerView)view;
        view = finder.findRequiredView(source, R.id.no_data, "field 'mNoData'");
        target.mNoData = (TextView)view;
        view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeRefresh'");
        target.mSwipeRefresh = (SwipeRefreshLayout)view;
        view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
        target.mProgress = (ProgressBar)view;
    }

    public static void reset(OrdersFragment target)
    {
        target.mList = null;
        target.mNoData = null;
        target.mSwipeRefresh = null;
        target.mProgress = null;
    }
}
