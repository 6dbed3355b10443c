/*
 * Offers two ways to sign in: email and password sent as an AUTH_LOGIN request, or a VK login run
 * in a separate activity whose result comes back through onActivityResult. Both end by hiding the
 * keyboard and posting AuthorizeEvent with the token and its expiry, and other code acts on that
 * event. The VK result is parked in mVkResp and posted in onResume, which runs after
 * onActivityResult on return from the activity. Failed requests show popups, and an EOFException
 * repeats the request.
 */
package ru.evdadex.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.evdadex.APIClient;
import ru.evdadex.PopupsHelper;
import ru.evdadex.R;
import ru.evdadex.events.AuthorizeEvent;
import ru.evdadex.events.ChangeTitleEvent;
import ru.evdadex.events.DrawerClosedEvent;
import ru.evdadex.events.EventBus;
import ru.evdadex.response.BaseResponse;
import ru.evdadex.response.LoginResponse;
import ru.evdadex.ui.activities.VkLoginActivity;
import ru.evdadex.ui.fragments.base.BaseFragment;

public class LoginFragment extends BaseFragment {

    /**
     * Request code matched in onActivityResult to pick out the VK activity's result;
     * BUNDLE_VK_RESP is the extra key under which that activity returns its Serializable response.
     */
    public static final int VK_REQUEST_CODE = 1;
    public static final String BUNDLE_VK_RESP = "vkResp";

    @InjectView(R.id.email)
    EditText mEmail;

    @InjectView(R.id.password)
    EditText mPassword;

    /**
     * Held between onActivityResult and the next onResume; null means no VK sign-in is pending.
     */
    private LoginResponse.Response mVkResp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mVkResp != null) {
            hideSoftInput();
            EventBus.getInstance().post(new AuthorizeEvent(mVkResp.getToken(), mVkResp.getExpires()));
            // Cleared after posting so a later resume does not sign in again.
            mVkResp = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or other results are ignored, so nothing is posted.
        if (requestCode == VK_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            mVkResp = (LoginResponse.Response) data.getSerializableExtra(BUNDLE_VK_RESP);
        }
    }

    @Override
    @Subscribe
    public void eventDrawerClosed(DrawerClosedEvent event) {
        // Resets the title to the app name when the drawer closes.
        EventBus.getInstance().post(new ChangeTitleEvent(getString(R.string.app_name)));
    }

    @OnClick(R.id.login_vk_button)
    public void buttonClickVk(View v) {
        Intent intent = new Intent(getActivity(), VkLoginActivity.class);
        startActivityForResult(intent, VK_REQUEST_CODE);
    }

    @OnClick(R.id.login_button)
    public void buttonClick(View v) {
        // Field values and the device's ANDROID_ID are read when the request map is built, so a
        // retry sends whatever the fields hold at that moment.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
        APIClient.getAPI().request(new HashMap<String, String>() {{
                put("method",          APIClient.Methods.AUTH_LOGIN);
                put("login",           mEmail.getText().toString());
                put("password",        mPassword.getText().toString());
                put("service_id"     , Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID));
                put("access_token"     , "YOUR_ACCESS_TOKEN");
        }}, new Callback<Response>() {
            @Override
            public void success(Response respFromServer, Response response) {
                dialog.dismiss();
                LoginResponse resp = APIClient.respToObj(respFromServer, LoginResponse.class);
                // An empty or unreadable reply is shown as a connection error.
                if (resp == null) {
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
                    return;
                }
                BaseResponse.Error error = resp.getError();
                if (error == null) {
                    hideSoftInput();
                    LoginResponse.Response data = resp.getResponse();
                    EventBus.getInstance().post(new AuthorizeEvent(data.getToken(), data.getExpires()));
                } else {
                    // An error in the reply is shown against AUTH_LOGIN, and the user stays on
                    // this screen.
                    PopupsHelper.showOneButtonPopup(getActivity(), APIClient.Methods.AUTH_LOGIN, error);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dialog.dismiss();
                // An EOFException in the error text repeats the whole login with a new dialog; any
                // other failure shows a connection error.
                if (retrofitError.toString().contains("java.io.EOFException")) {
                    buttonClick(v);
                } else {
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
                }
            }
        });
    }

    /**
     * Called before each AuthorizeEvent so the keyboard is gone when the next screen appears,
     * whichever field had focus. A sign-in that answers after this screen is gone (left or
     * rotated) has no keyboard to hide.
     */
    private void hideSoftInput() {
        if (getActivity() == null) return;
        //disable softinput
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mPassword.getWindowToken(), 0);
    }
}
