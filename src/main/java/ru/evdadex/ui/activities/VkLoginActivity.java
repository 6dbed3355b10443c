package ru.evdadex.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.evdadex.APIClient;
import ru.evdadex.PopupsHelper;
import ru.evdadex.R;
import ru.evdadex.response.BaseResponse;
import ru.evdadex.response.LoginResponse;
import ru.evdadex.ui.fragments.LoginFragment;

/**
 * Signs in on VK's own page in a WebView. The token VK hands back in its redirect is exchanged for
 * ours through AUTH_VK, and the result goes back under LoginFragment.BUNDLE_VK_RESP.
 */
@SuppressWarnings("deprecation")
public class VkLoginActivity extends AppCompatActivity {
    private static final String REDIRECT_URI = "https://oauth.vk.com/blank.html";

    /**
     * VK application id, from the System property "ru.evdadex.vk_client_id".
     */
    private static final String CLIENT_ID = System.getProperty("ru.evdadex.vk_client_id", "YOUR_VK_APP_ID");

    /**
     * The sign-in page, from the System property "ru.evdadex.vk_auth_url".
     */
    private static final String AUTH_URL = System.getProperty("ru.evdadex.vk_auth_url",
            "https://oauth.vk.com/authorize?client_id=" + CLIENT_ID
                    + "&redirect_uri=" + Uri.encode(REDIRECT_URI)
                    + "&display=mobile&response_type=token");

    /**
     * Set once the redirect is seen, so it is handled only once.
     */
    private boolean mRedirectHandled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRedirect(url) || super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A redirect after a form post may not pass shouldOverrideUrlLoading.
                if (handleRedirect(url)) {
                    view.stopLoading();
                } else {
                    super.onPageStarted(view, url, favicon);
                }
            }
        });
        setContentView(webView);
        webView.loadUrl(AUTH_URL);
    }

    /**
     * @return true when url is VK's redirect, which is then handled here
     */
    private boolean handleRedirect(String url) {
        if (url == null || !url.startsWith(REDIRECT_URI)) {
            return false;
        }
        if (!mRedirectHandled) {
            mRedirectHandled = true;
            // VK puts the answer after '#' (access_token, expires_in, user_id or error), some
            // errors after '?'. A fragment is read as a query.
            Uri params = Uri.parse(url);
            if (params.getEncodedFragment() != null) {
                params = Uri.parse(REDIRECT_URI + "?" + params.getEncodedFragment());
            }
            String token = params.getQueryParameter("access_token");
            String userId = params.getQueryParameter("user_id");
            if (token == null || userId == null) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                authorize(token, userId);
            }
        }
        return true;
    }

    private void authorize(final String vkToken, final String vkUserId) {
        final ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading), true);
        Map<String, String> fields = new HashMap<>();
        fields.put("method",     APIClient.Methods.AUTH_VK);
        fields.put("vk_token",   vkToken);
        fields.put("vk_user_id", vkUserId);
        fields.put("service_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        APIClient.getAPI().request(fields, new Callback<Response>() {
            @Override
            public void success(Response respFromServer, Response response) {
                dialog.dismiss();
                LoginResponse resp = APIClient.respToObj(respFromServer, LoginResponse.class);
                // An empty or unreadable reply is shown as a connection error.
                if (resp == null) {
                    PopupsHelper.showOneButtonPopup(VkLoginActivity.this, R.string.connection_error);
                    return;
                }
                BaseResponse.Error error = resp.getError();
                if (error == null) {
                    setResult(RESULT_OK, new Intent().putExtra(LoginFragment.BUNDLE_VK_RESP, resp.getResponse()));
                    finish();
                } else {
                    PopupsHelper.showOneButtonPopup(VkLoginActivity.this, APIClient.Methods.AUTH_VK, error);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dialog.dismiss();
                // Same EOF retry as the other requests.
                if (retrofitError.toString().contains("java.io.EOFException")) {
                    authorize(vkToken, vkUserId);
                } else {
                    PopupsHelper.showOneButtonPopup(VkLoginActivity.this, R.string.connection_error);
                }
            }
        });
    }
}
