/*
 * Builds the navigation drawer: a RecyclerView of switch rows that open a fragment, separators and
 * action rows, plus a header with the stored user's name and email. The rows depend on whether the
 * user is logged in, and initializeList rebuilds them from scratch after a login event and after
 * logout. Row taps go through mOnItemClickListener, which marks a switch row selected and posts
 * DrawerSwitchEvent, or runs an action row's listener. Logout is confirmed in a popup, then sends
 * AUTH_LOGOUT and PUSH_UNSUBSCRIBE in turn before clearing the token and posting LogoutEvent. Bus
 * events reach this fragment only while it is resumed.
 */
package ru.evdadex.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.evdadex.APIClient;
import ru.evdadex.PopupsHelper;
import ru.evdadex.PreferencesHelper;
import ru.evdadex.R;
import ru.evdadex.events.AuthorizedSuccesfullyEvent;
import ru.evdadex.events.DrawerSlideStartedEvent;
import ru.evdadex.events.DrawerSwitchEvent;
import ru.evdadex.events.EventBus;
import ru.evdadex.events.LogoutEvent;
import ru.evdadex.logger.Logger;
import ru.evdadex.models.UserInfo;
import ru.evdadex.response.BaseResponse;
import ru.evdadex.response.LogoutResponse;
import ru.evdadex.ui.RecyclerItemClickListener;
import ru.evdadex.ui.activities.GCMActivity;
import ru.evdadex.ui.popups.TwoButtonPopup;

public class DrawerFragment extends Fragment {

    @InjectView(R.id.list)
    RecyclerView mList;

    @InjectView(R.id.user_info)
    View mUserInfo;

    @InjectView(R.id.user_info_name)
    TextView mUserInfoName;

    @InjectView(R.id.user_info_email)
    TextView mUserInfoEmail;

    private RecyclerView.LayoutManager mLayoutManager;
    private DrawerAdapter mAdapter;

    /**
     * Reads mAdapter at tap time instead of capturing it, so taps still work after initializeList
     * swaps in a new adapter. A tap on the row already selected does nothing, and a separator
     * matches neither branch and does nothing either.
     */
    private RecyclerItemClickListener.OnItemClickListener mOnItemClickListener = new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (mAdapter.getSelectedItem() != position) {
                DrawerItem item = mAdapter.getItem(position);
                if (item instanceof SwitchItem) {
                    // Selection moves only for switch rows; an action row leaves the highlight
                    // where it was.
                    mAdapter.setSelectedItem(position);
                    EventBus.getInstance().post(new DrawerSwitchEvent(((SwitchItem) item).getFragment()));
                } else if (item instanceof ActionItem) {
                    ((ActionItem) item).getListener().onClick();
                }
            }
        }
    };

    /**
     * Runs when the logout row is tapped. Open popups are closed first so only the confirmation
     * shows. Logout proceeds only on yes; no gets a null listener.
     */
    private ActionItem.OnClickListener mLogoutClick = new ActionItem.OnClickListener() {
        @Override
        public void onClick() {
            PopupsHelper.dismissAllPopupDialogs(getActivity());
            PopupsHelper.showTwoButtonPopup(getActivity(), R.string.logout_confirm, R.string.yes, new TwoButtonPopup.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog) {
                    dialog.dismiss();
                    performLogout();
                }
            }, R.string.no, null);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        // Views must be bound before initializeList, which configures mList.
        ButterKnife.inject(this, view);

        initializeList();
        // Added once per view; it keeps working across list rebuilds because only the adapter and
        // layout manager are replaced.
        mList.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), mOnItemClickListener));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribed only while resumed, so login and drawer events posted while the fragment is
        // paused are not handled here.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getInstance().unregister(this);
    }

    @Subscribe
    public void eventAuthorizedSuccessfully(AuthorizedSuccesfullyEvent event) {
        initializeList();
    }

    @Subscribe
    public void eventDrawerSlideStarted(DrawerSlideStartedEvent event) {
        // User info is reread from preferences each time the drawer starts to open, so the header
        // follows the latest login or logout. With no stored user the header is hidden.
        UserInfo userInfo = PreferencesHelper.loadUserInfo(getActivity());
        if (userInfo != null) {
            mUserInfoName.setText(userInfo.getFirstName() + " " + userInfo.getLastName());
            mUserInfoEmail.setText(userInfo.getEmail());
            mUserInfo.setVisibility(View.VISIBLE);
        } else {
            mUserInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Logout runs in two server steps: AUTH_LOGOUT, then PUSH_UNSUBSCRIBE. The stored token is
     * cleared only after the second step ends, since its request still sends it. The one progress
     * dialog spans both steps.
     */
    public void performLogout() {
        // Indeterminate dialog with an empty title. It stays up until a callback below dismisses
        // it or hands it on to pushUnsubscribe.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
        // An anonymous HashMap whose initializer fills the request fields; the token is read from
        // preferences when the request is built.
        APIClient.getAPI().request(new HashMap<String, String>() {{
                put("method",       APIClient.Methods.AUTH_LOGOUT);
                put("access_token", PreferencesHelper.getString(getActivity(), PreferencesHelper.Data.TOKEN));
        }}, new Callback<Response>() {
            @Override
            public void success(Response respFromServer, Response response) {
                LogoutResponse resp = APIClient.respToObj(respFromServer, LogoutResponse.class);
                // An empty or unreadable reply is shown as a connection error.
                if (resp == null) {
                    dialog.dismiss();
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
                    return;
                }
                BaseResponse.Error error = resp.getError();
                // A server error stops the chain. The dialog closes, the error is shown against
                // AUTH_LOGOUT, and the token stays stored, so the user remains logged in.
                if (error != null) {
                    dialog.dismiss();
                    PopupsHelper.showOneButtonPopup(getActivity(), APIClient.Methods.AUTH_LOGOUT, error);
                } else {
                    // The dialog is handed on rather than dismissed, so one spinner covers both
                    // requests.
                    pushUnsubscribe(dialog);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dialog.dismiss();
                // An EOFException in the error text starts the whole logout again with a new
                // dialog, since this one was just dismissed. Any other failure shows a connection
                // error and leaves the user logged in.
                if (retrofitError.toString().contains("java.io.EOFException")) {
                    performLogout();
                } else {
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
                }
            }
        });
    }

    private void pushUnsubscribe(final ProgressDialog dialog) {
        // Unsubscribes this device from push, sending the GCM registration id together with the
        // still-stored token.
        APIClient.getAPI().request(new HashMap<String, String>() {{
                put("method",          APIClient.Methods.PUSH_UNSUBSCRIBE);
                put("access_token",    PreferencesHelper.getString(getActivity(), PreferencesHelper.Data.TOKEN));
                put("platform",        "android");
                put("registration_id", GCMActivity.getRegistrationId(getActivity()));
        }}, new Callback<Response>() {
            @Override
            public void success(Response respFromServer, Response response) {
                // Token and expiry are both cleared, and LogoutEvent is posted before the list is
                // rebuilt. initializeList then picks its rows from whatever isLoggedIn now
                // reports.
                dialog.dismiss();
                PreferencesHelper.putString(getActivity(), PreferencesHelper.Data.TOKEN,         null);
                PreferencesHelper.putString(getActivity(), PreferencesHelper.Data.TOKEN_EXPIRES, null);
                EventBus.getInstance().post(new LogoutEvent());
                initializeList();
            }

            @Override
            public void failure(RetrofitError error) {
                // The retry keeps the progress dialog up.
                if (error.toString().contains("java.io.EOFException")) {
                    pushUnsubscribe(dialog);
                } else {
                    // AUTH_LOGOUT has already ended the session on the server, so it is ended
                    // here as on success, and the failure is shown.
                    Logger.warn("Unable to unsubscribe: " + error.getLocalizedMessage());
                    // Reuses the success path with null responses, which it never reads, so the
                    // dialog closes and local logout runs before the error popup appears.
                    success(null, null);
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
                }
            }
        });
    }

    private void initializeList() {
        // A new layout manager and adapter on every call drop all old rows and reset the selection
        // to 0, the first row.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mAdapter = new DrawerAdapter(getActivity());

        mList.setHasFixedSize(true);
        mList.setLayoutManager(mLayoutManager);
        mList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mList.setAdapter(mAdapter);

        // Worked layout: logged in, positions 0 to 2 are notifications, orders and active admin, 3
        // is a separator, 4 active adv, 5 a separator, 6 support, 7 about, 8 a separator and 9
        // logout, ten rows. Logged out, the rows are login, separator, support and about, four
        // rows. Position 0 starts selected in both.
        if (PreferencesHelper.isLoggedIn(getActivity())) {
            // Each rebuild creates new fragment instances, and DrawerSwitchEvent carries the
            // instance stored in the row.
            mAdapter.addItem(new SwitchItem(R.drawable.ic_drawer_notifications,  R.string.notifications,  new NotificationsFragment()));
            mAdapter.addItem(new SwitchItem(R.drawable.ic_drawer_admin_orders,   R.string.orders,         new AdminNewOrdersFragment()));
            mAdapter.addItem(new SwitchItem(R.drawable.ic_drawer_admin_active,   R.string.active_admin,   new AdminActiveOrdersFragment()));
            mAdapter.addItem(new SeparatorItem());
            mAdapter.addItem(new SwitchItem(R.drawable.ic_drawer_adv_active,     R.string.active_adv,     new AdvActiveOrdersFragment()));
        } else {
            mAdapter.addItem(new SwitchItem(R.drawable.ic_drawer_auth, R.string.auth, new LoginFragment()));
        }
        mAdapter.addItem(new SeparatorItem());
        // Icon 0 means no icon; onBindViewHolder hides the image for it.
        mAdapter.addItem(new SwitchItem(0, R.string.support, new SupportFragment()));
        mAdapter.addItem(new SwitchItem(0, R.string.about,   new AboutFragment()));
        if (PreferencesHelper.isLoggedIn(getActivity())) {
            mAdapter.addItem(new SeparatorItem());
            mAdapter.addItem(new ActionItem(R.string.logout, mLogoutClick));
        }
    }

    /**
     * Marker base for the rows; the adapter tells the kinds apart with instanceof.
     */
    static abstract class DrawerItem {
    }

    /**
     * A row that switches the main content to mFragment; icon and title are resource ids.
     */
    static final class SwitchItem extends DrawerItem {

        private int mTitle;
        private int mIcon;
        private Fragment mFragment;

        public SwitchItem(int icon, int title, Fragment fragment) {
            mTitle = title;
            mIcon = icon;
            mFragment = fragment;
        }

        public int getIcon() {
            return mIcon;
        }

        public int getTitle() {
            return mTitle;
        }

        public Fragment getFragment() {
            return mFragment;
        }
    }

    /**
     * A divider row with no data and no tap action.
     */
    static final class SeparatorItem extends DrawerItem {

    }

    /**
     * A row that runs a listener instead of switching content; it has a title but never an icon.
     */
    static final class ActionItem extends DrawerItem {
        private int mTitle;
        private OnClickListener mListener;

        public static interface OnClickListener {
            public void onClick();
        }

        public ActionItem(int title, OnClickListener listener) {
            mTitle = title;
            mListener = listener;
        }

        public int getTitle() {
            return mTitle;
        }

        public OnClickListener getListener() {
            return mListener;
        }
    }

    /**
     * Holds the rows in insertion order and tracks one selected position, which gives that row its
     * own layout.
     */
    static class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The selected switch row has its own type so RecyclerView inflates item_drawer_selected
         * for it; action rows reuse item_drawer under a separate type.
         */
        private static final int SWITCH_ITEM          = 0;
        private static final int SWITCH_ITEM_SELECTED = 1;
        private static final int SEPARATOR_ITEM       = 2;
        private static final int ACTION_ITEM          = 3;

        private List<DrawerItem> mDrawerItems;
        /**
         * Position of the highlighted row; it starts at 0.
         */
        private int mSelectedItem;
        private Context mContext;

        public DrawerAdapter(Context context) {
            this.mContext = context;
            this.mDrawerItems = new ArrayList<>();
            this.mSelectedItem = 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            int layout;

            switch (viewType) {
                case SWITCH_ITEM:
                    layout = R.layout.item_drawer;
                    break;
                case SWITCH_ITEM_SELECTED:
                    layout = R.layout.item_drawer_selected;
                    break;
                case ACTION_ITEM:
                    layout = R.layout.item_drawer;
                    break;
                case SEPARATOR_ITEM:
                // Separators and any other type fall back to the separator layout.
                default:
                    layout = R.layout.item_drawer_separator;
                    break;
            }

            v = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            // Switch, selected and action types get a DefaultHolder, so item_drawer and
            // item_drawer_selected must contain icon and title views.
            return chooseHolder(v, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            DrawerItem item = mDrawerItems.get(position);

            // Holders are recycled across rows, so icon visibility is set on every bind instead of
            // relying on the layout default.
            if (item instanceof SwitchItem) {
                DefaultHolder h = (DefaultHolder) holder;

                h.mTitle.setText(((SwitchItem) item).getTitle());

                h.mIcon.setVisibility(View.VISIBLE);
                int icon = ((SwitchItem) item).getIcon();
                if (icon == 0) {
                    h.mIcon.setVisibility(View.GONE);
                } else {
                    h.mIcon.setVisibility(View.VISIBLE);
                    h.mIcon.setBackgroundResource(icon);
                }
            } else if (item instanceof ActionItem) {
                DefaultHolder h = (DefaultHolder) holder;
                h.mTitle.setText(((ActionItem) item).getTitle());
                // Action rows never show an icon.
                h.mIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mDrawerItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Example with selection 0 in the logged-out list: position 0, login, is
            // SWITCH_ITEM_SELECTED, 1 is SEPARATOR_ITEM, and 2 and 3 are SWITCH_ITEM. A logout row
            // would be ACTION_ITEM.
            DrawerItem i = mDrawerItems.get(position);
            return (
                      (i instanceof SwitchItem)
                    ? ((position == mSelectedItem) ? SWITCH_ITEM_SELECTED : SWITCH_ITEM)
                    : ((i instanceof ActionItem)
                        ? ACTION_ITEM
                        : SEPARATOR_ITEM
                    )
            );
        }

        public void addItem(DrawerItem item) {
            mDrawerItems.add(item);
            // Every add refreshes the whole list, so initializeList triggers up to ten refreshes
            // in a row.
            notifyDataSetChanged();
        }

        public DrawerItem getItem(int pos) {
            return mDrawerItems.get(pos);
        }

        public void setSelectedItem(int pos) {
            mSelectedItem = pos;
            // A full refresh is needed because the old and new selected rows both change view type
            // and must be recreated with the other layout.
            notifyDataSetChanged();
        }

        public int getSelectedItem() {
            return mSelectedItem;
        }

        private RecyclerView.ViewHolder chooseHolder(View v, int viewType) {
            // Only separators get a holder with no bound views.
            if (viewType == SEPARATOR_ITEM) {
                return new SeparatorHolder(v);
            } else {
                return new DefaultHolder(v);
            }
        }

        public static class SeparatorHolder extends RecyclerView.ViewHolder {

            public SeparatorHolder(View view) {
                super(view);
            }
        }

        public static class DefaultHolder extends RecyclerView.ViewHolder {

            @InjectView(R.id.icon)
            ImageView mIcon;

            @InjectView(R.id.title)
            TextView mTitle;

            public DefaultHolder(View view) {
                super(view);
                // Binds mIcon and mTitle from the row view and throws if either id is absent.
                ButterKnife.inject(this, view);
            }
        }
    }
}
