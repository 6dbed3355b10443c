/*
 * Shows a static about page: onCreateView inflates the layout, binds the WebView and loads
 * about.html from the app's assets. When the event bus reports that the navigation drawer has
 * closed, it posts a title change with the about string.
 */
package ru.evdadex.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;

import ru.evdadex.R;
import ru.evdadex.events.ChangeTitleEvent;
import ru.evdadex.events.DrawerClosedEvent;
import ru.evdadex.events.EventBus;
import ru.evdadex.ui.fragments.base.BaseFragment;

public class AboutFragment extends BaseFragment {

    @InjectView(R.id.webview)
    WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater
                .inflate(R.layout.fragment_about, container, false);
        ButterKnife.inject(this, v);
        mWebView.loadUrl("file:///android_asset/about.html");
        return v;
    }

    @Override
    @Subscribe
    public void eventDrawerClosed(DrawerClosedEvent event) {
        EventBus.getInstance().post(new ChangeTitleEvent(getString(R.string.about)));
    }
}
