/*
 * Binds the notifications screen's list, empty-state text, refresh container and progress bar into
 * the fragment's fields, and clears them again. inject looks each view up by id in the source
 * through the finder and casts it; reset sets the same four fields back to null so the views can
 * be released.
 */
package ru.evdadex.ui.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.evdadex.R;

public class NotificationsFragment$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final ru.evdadex.ui.fragments.NotificationsFragment target, Object source) {
    View view;
    // The quoted field name is what ButterKnife puts in its error when the id is missing. The cast
    // on the next line throws if the layout holds a different view type.
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.no_data, "field 'mNoData'");
    target.mNoData = (TextView) view;
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeRefresh'");
    target.mSwipeRefresh = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (ProgressBar) view;
  }

  public static void reset(ru.evdadex.ui.fragments.NotificationsFragment target) {
    target.mList = null;
    target.mNoData = null;
    target.mSwipeRefresh = null;
    target.mProgress = null;
  }
}
