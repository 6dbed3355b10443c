package ru.evdadex.ui.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.evdadex.APIClient;
import ru.evdadex.PreferencesHelper;
import ru.evdadex.R;
import ru.evdadex.events.ActivityMenuCheckEvent;
import ru.evdadex.events.AuthorizeEvent;
import ru.evdadex.events.AuthorizedSuccesfullyEvent;
import ru.evdadex.events.ChangeSubtitleEvent;
import ru.evdadex.events.ChangeTitleEvent;
import ru.evdadex.events.DrawerClosedEvent;
import ru.evdadex.events.DrawerSlideStartedEvent;
import ru.evdadex.events.DrawerSwitchEvent;
import ru.evdadex.events.EventBus;
import ru.evdadex.events.LogoutEvent;
import ru.evdadex.logger.Logger;
import ru.evdadex.models.Filter;
import ru.evdadex.response.BaseResponse;
import ru.evdadex.response.SimplyNumberResponse;
import ru.evdadex.response.UserInfoResponse;
import ru.evdadex.ui.fragments.LoginFragment;
import ru.evdadex.ui.fragments.NotificationsFragment;

@SuppressWarnings("deprecation")
public class MainActivity extends GCMActivity {

    @InjectView(R.id.toolbar)
    Toolbar mToolbar;

    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    /**
     * Created only in initToolbar, so it stays null when onCreate finishes the activity for
     * missing Play Services.
     */
    ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.inject(this);

        // Without Play Services the toolbar, GCM and fragments are never set up, and the activity
        // closes.
        if (checkPlayServices()) {
            initToolbar();
            initGCM();

            // User info is refreshed at launch only when a login is already stored.
            if (PreferencesHelper.isLoggedIn(getApplicationContext())) {
                getUserInfo();
            }
            createFragment();
        } else {
            Toast.makeText(getApplicationContext(), R.string.play_services_info, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onPostCreate (Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after state restore so the toggle icon matches whether the drawer is open.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed () {
        // Back closes an open drawer first. It only leaves the screen when the drawer is shut.
        if (mDrawerLayout.isDrawerOpen(Gravity.START | Gravity.LEFT)) {
            mDrawerLayout.closeDrawers();
        } else {
             super.onBackPressed();
        }
    }

    @Override
    protected void onResume () {
        super.onResume();
        // The bus is registered only between onResume and onPause, so events posted while paused
        // are not handled here.
        EventBus.getInstance().register(this);
        checkPlayServices();
    }

    @Override
    protected void onPause () {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void eventAuthorize (AuthorizeEvent event) {
        // The token must be stored first, because pushSubscribe and getUserInfo both read TOKEN
        // from preferences.
        PreferencesHelper.putString(this, PreferencesHelper.Data.TOKEN, event.getToken());
        PreferencesHelper.putString(this, PreferencesHelper.Data.TOKEN_EXPIRES, event.getTokenExpires());

        // Subscribe now only if a GCM id already exists. Otherwise onGCMRegistrationCompleted does
        // it once registration ends.
        if (!getRegistrationId(getApplicationContext()).isEmpty()) {
            pushSubscribe(getRegistrationId(getApplicationContext()));
        }

        getUserInfo();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, new NotificationsFragment()).commit();
        EventBus.getInstance().post(new AuthorizedSuccesfullyEvent());
    }

    @Subscribe
    public void eventDrawerSwitch (DrawerSwitchEvent event) {
        // Cleared so menu items from the previous screen do not linger.
        mToolbar.getMenu().clear();
        mDrawerLayout.closeDrawers();
        getSupportFragmentManager().beginTransaction().replace(R.id.container, event.getFragment()).commit();
    }

    @Subscribe
    public void eventChangeTitle (ChangeTitleEvent event) {
        mToolbar.setTitle(event.getTitle());
        mToolbar.setSubtitle("");
        mToolbar.getMenu().clear();
        if (event.getFilters() != null) {
            mToolbar.inflateMenu(R.menu.orders_active);
            mToolbar.setOnMenuItemClickListener(event.getMenuListener());
            mToolbar.setSubtitle(" ");
            // Assumes the first item of orders_active has a submenu. The filters are added into
            // it.
            MenuItem filterItem = mToolbar.getMenu().getItem(0);
            SubMenu subMenu = filterItem.getSubMenu();
            for(Filter f : event.getFilters()) {
                // Each filter number is used as both item id and order. Duplicate numbers would
                // make findItem in eventActivityMenuCheck match only one of them.
                subMenu.add(100, f.getNumber(), f.getNumber(), f.getLabel()).setCheckable(true);
            }
            // Exclusive checking, so only one filter is checked at a time.
            subMenu.setGroupCheckable(100, true, true);
        }
    }

    @Subscribe
    public void eventChangeSubtitle (ChangeSubtitleEvent event) {
        mToolbar.setSubtitle(event.getSubtitle());
    }

    @Subscribe
    public void eventLogout (LogoutEvent event) {
        mDrawerLayout.closeDrawers();
        PreferencesHelper.clearUserInfo(getApplicationContext());
        unregister();
        // Runs after clearUserInfo so its isLoggedIn check sees the cleared state.
        createFragment();
    }

    @Subscribe
    public void eventActivityMenuCheck (ActivityMenuCheckEvent event) {
        // Null when the menu was cleared or has no such id. In that case the event is ignored.
        MenuItem item = mToolbar.getMenu().findItem(event.getItemId());
        if (item != null) {
            item.setChecked(true);
        }
    }

    private void initToolbar () {
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                mToolbar,
                R.string.app_name,
                R.string.app_name
        ) {
            @Override
            public void onDrawerOpened (View drawerView) {
                super.onDrawerOpened(drawerView);
                mToolbar.setTitle(R.string.app_name);
                mToolbar.setSubtitle("");
                mToolbar.getMenu().clear();
            }

            @Override
            public void onDrawerClosed (View drawerView) {
                super.onDrawerClosed(drawerView);
                EventBus.getInstance().post(new DrawerClosedEvent());
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                super.onDrawerStateChanged(newState);
                // SETTLING is the drawer animating toward open or closed after a release or a
                // programmatic call.
                if (newState == DrawerLayout.STATE_SETTLING) {
                    EventBus.getInstance().post(new DrawerSlideStartedEvent());
                }
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    }

    private void getUserInfo () {
        APIClient.getAPI().request(new HashMap<String, String>() {
            {
                put("method", APIClient.Methods.GET_USER_INFO);
                put("access_token", PreferencesHelper.getString(MainActivity.this, PreferencesHelper.Data.TOKEN));
            }
        }, new Callback<Response>() {
            @Override
            public void success (Response resp, Response response) {
                UserInfoResponse userInfoResponse = APIClient.respToObj(resp, UserInfoResponse.class);
                // An empty or unreadable reply is only logged, by respToObj.
                if (userInfoResponse == null) return;
                BaseResponse.Error error = userInfoResponse.getError();
                // Preferences are written only on a clean response. A server error is just logged.
                if (error == null) {
                    PreferencesHelper.saveUserInfo(MainActivity.this, userInfoResponse.getResponse());
                } else {
                    Logger.warn("Error in getUserInfo: " + error.getErrorMsg());
                }
            }

            @Override
            public void failure (RetrofitError error) {
                // an EOFException means the connection dropped, so the request is retried
                if (error.toString().contains("java.io.EOFException")) {
                    // Each EOF failure issues a fresh request, with no attempt limit.
                    getUserInfo();
                } else {
                    Logger.warn("Unable to load user info: " + error.getLocalizedMessage());
                }
            }
        });
    }

    private void pushSubscribe (final String regId) {
        APIClient.getAPI().request(new HashMap<String, String>() {
            {
                put("method", APIClient.Methods.PUSH_SUBSCRIBE);
                put("access_token", PreferencesHelper.getString(MainActivity.this, PreferencesHelper.Data.TOKEN));
                put("platform", "android");
                // ANDROID_ID identifies this device to the server alongside the GCM id.
                put("device_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                put("registration_id", regId);
            }
        }, new Callback<Response>() {
            @Override
            public void success (Response resp, Response response) {
                SimplyNumberResponse subscribeResponse = APIClient.respToObj(resp, SimplyNumberResponse.class);
                // An empty or unreadable reply is only logged, by respToObj.
                if (subscribeResponse == null) return;
                BaseResponse.Error error = subscribeResponse.getError();
                if (error != null) {
                    Logger.warn("Error with subscribing to pushes: " + error.getErrorMsg());
                }
            }

            @Override
            public void failure (RetrofitError error) {
                // Same EOF retry as getUserInfo, resending the same registration id.
                if (error.toString().contains("java.io.EOFException")) {
                    pushSubscribe(regId);
                } else {
                    Logger.warn("Unable to subscribe: " + error.getLocalizedMessage());
                }
            }
        });
    }

    private void createFragment () {
        // The login state picks the screen: notifications when logged in, login otherwise.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                PreferencesHelper.isLoggedIn(this) ? new NotificationsFragment() : new LoginFragment()).commit();
    }

    @Override
    protected void onGCMRegistrationCompleted (String regId) {
        // Registration can finish before login. In that case eventAuthorize subscribes later
        // instead.
        if (PreferencesHelper.isLoggedIn(getApplicationContext())) {
            pushSubscribe(regId);
        }
    }
}
