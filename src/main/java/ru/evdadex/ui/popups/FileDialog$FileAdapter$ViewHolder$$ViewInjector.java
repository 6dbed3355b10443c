/*
 * Binds a FileAdapter row holder's mText field to the text view inside the row, and reset drops
 * that reference; findRequiredView fails with the quoted field name when the view is missing.
 */
package ru.evdadex.ui.popups;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.evdadex.R;

public class FileDialog$FileAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ru.evdadex.ui.popups.FileDialog.FileAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'mText'");
    target.mText = (TextView) view;
  }

  public static void reset(ru.evdadex.ui.popups.FileDialog.FileAdapter.ViewHolder target) {
    target.mText = null;
  }
}
