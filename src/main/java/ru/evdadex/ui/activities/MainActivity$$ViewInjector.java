package ru.evdadex.ui.activities;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import ru.evdadex.R;

public class MainActivity$$ViewInjector {
  /**
   * findRequiredView throws if the layout lacks either id, and names the field in the message.
   */
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = (DrawerLayout) view;
  }

  /**
   * Drops both view references held by the target.
   */
  public static void reset(MainActivity target) {
    target.mToolbar = null;
    target.mDrawerLayout = null;
  }
}
