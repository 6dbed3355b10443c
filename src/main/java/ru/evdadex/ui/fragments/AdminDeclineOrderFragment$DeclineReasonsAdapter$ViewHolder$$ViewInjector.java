/*
 * Fills the single text field of a decline-reason row holder by looking it up by id in the row
 * view, and reset clears that field again.
 */
package ru.evdadex.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.evdadex.R;

public class AdminDeclineOrderFragment$DeclineReasonsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.evdadex.ui.fragments.AdminDeclineOrderFragment.DeclineReasonsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = (TextView) view;
  }

  public static void reset(ru.evdadex.ui.fragments.AdminDeclineOrderFragment.DeclineReasonsAdapter.ViewHolder target) {
    target.mText = null;
  }
}
