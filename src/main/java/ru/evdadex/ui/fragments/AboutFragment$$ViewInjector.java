/*
 * Binds the about screen's WebView field from the webview id and sets it back to null on reset.
 */
package ru.evdadex.ui.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

public class AboutFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.evdadex.ui.fragments.AboutFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, ru.evdadex.R.id.webview, "field 'mWebView'");
    target.mWebView = (WebView) view;
  }

  public static void reset(ru.evdadex.ui.fragments.AboutFragment target) {
    target.mWebView = null;
  }
}
