package ru.evdadex.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ru.evdadex.R;

/**
 * Base for the screens opened over the main one: a toolbar and one fragment in
 * R.id.container. The toolbar stays a plain view (no support action bar), so subclasses set its
 * title and menu themselves in onInitToolbar.
 */
public abstract class BaseInnerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        Toolbar toolbar = findViewById(R.id.toolbar);
        onInitToolbar(toolbar);

        // After a restart the fragment manager brings the old fragment back by itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, getFragment()).commit();
        }
    }

    /**
     * @return a layout with a Toolbar R.id.toolbar and a container R.id.container
     */
    protected abstract int getLayoutId();

    /**
     * @return a new instance of the fragment this screen shows
     */
    protected abstract Fragment getFragment();

    /**
     * Called once from onCreate, before the fragment is added.
     */
    protected abstract void onInitToolbar(Toolbar toolbar);
}
