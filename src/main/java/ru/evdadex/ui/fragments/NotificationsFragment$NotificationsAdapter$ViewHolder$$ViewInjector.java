/*
 * Binds a notification row holder's text and date views from the row by id through the finder,
 * casting each to TextView. reset sets both fields back to null, mirroring inject field for field.
 */
package ru.evdadex.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.evdadex.R;

public class NotificationsFragment$NotificationsAdapter$ViewHolder$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, final ru.evdadex.ui.fragments.NotificationsFragment.NotificationsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = (TextView) view;
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = (TextView) view;
  }

  public static void reset(ru.evdadex.ui.fragments.NotificationsFragment.NotificationsAdapter.ViewHolder target) {
    target.mText = null;
    target.mDate = null;
  }
}
