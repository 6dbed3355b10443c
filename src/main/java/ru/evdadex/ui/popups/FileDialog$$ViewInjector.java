/*
 * Binds a FileDialog's breadcrumb text and file list fields to views found in the given source,
 * and sends clicks on the back view to FileDialog.onClick; reset clears the two field references
 * again.
 */
package ru.evdadex.ui.popups;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.evdadex.R;

public class FileDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.evdadex.ui.popups.FileDialog target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.breadcrumbs, "field 'mBreadcrumbs'");
    target.mBreadcrumbs = (TextView) view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = (ListView) view;
    // findRequiredView fails with the quoted member name when the view is absent. A
    // DebouncingOnClickListener drops repeated taps that come in quick succession before
    // forwarding to the target.
    view = finder.findRequiredView(source, R.id.back, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  public static void reset(ru.evdadex.ui.popups.FileDialog target) {
    target.mBreadcrumbs = null;
    target.mList = null;
  }
}
