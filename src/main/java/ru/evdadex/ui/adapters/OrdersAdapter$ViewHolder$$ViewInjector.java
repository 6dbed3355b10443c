/*
 * Binds the six text views of one order row to the fields of an OrdersAdapter.ViewHolder and
 * clears them again: inject looks each view up by id through the finder and casts it to TextView,
 * and reset sets the same fields back to null.
 */
package ru.evdadex.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class OrdersAdapter$ViewHolder$$ViewInjector {
  /**
   * findRequiredView fails when an id is absent from source, so the row layout must contain all
   * six ids; the quoted string names the field in that failure.
   */
  public static void inject(ButterKnife.Finder finder, final ru.evdadex.ui.adapters.OrdersAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, ru.evdadex.R.id.spot, "field 'mSpot'");
    target.mSpot = (TextView) view;
    view = finder.findRequiredView(source, ru.evdadex.R.id.info, "field 'mInfo'");
    target.mInfo = (TextView) view;
    view = finder.findRequiredView(source, ru.evdadex.R.id.status, "field 'mStatus'");
    target.mStatus = (TextView) view;
    view = finder.findRequiredView(source, ru.evdadex.R.id.date, "field 'mDate'");
    target.mDate = (TextView) view;
    view = finder.findRequiredView(source, ru.evdadex.R.id.time, "field 'mTime'");
    target.mTime = (TextView) view;
    view = finder.findRequiredView(source, ru.evdadex.R.id.price, "field 'mPrice'");
    target.mPrice = (TextView) view;
  }

  public static void reset(ru.evdadex.ui.adapters.OrdersAdapter.ViewHolder target) {
    target.mSpot = null;
    target.mInfo = null;
    target.mStatus = null;
    target.mDate = null;
    target.mTime = null;
    target.mPrice = null;
  }
}
