/*
 * Binds the decline-order screen's views to the fragment: inject looks up the list, the empty-data
 * text and the progress bar by id in the given source and casts each into its field, and reset
 * nulls the same three fields so no destroyed view stays referenced.
 */
package ru.evdadex.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.evdadex.R;

public class AdminDeclineOrderFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.evdadex.ui.fragments.AdminDeclineOrderFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.no_data, "field 'mNoData'");
    target.mNoData = (TextView) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'mProgress'");
    target.mProgress = (ProgressBar) view;
  }

  public static void reset(ru.evdadex.ui.fragments.AdminDeclineOrderFragment target) {
    target.mList = null;
    target.mNoData = null;
    target.mProgress = null;
  }
}
