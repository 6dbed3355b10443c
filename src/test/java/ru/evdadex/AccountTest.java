/*
 * Drives MainActivity under Robolectric against the test API server to check signing in by e-mail
 * and by VK, the navigation drawer, and logging out. Each test either starts signed out or first
 * stores a token with signIn. It then acts through views: typing, clicks, opening the drawer,
 * tapping rows. waitFor runs the main looper until the stored preferences, the server's state or
 * the fragment in the container reach the expected values. frames and tapDrawerRow move the clock
 * and draw the window so the drawer's slide and the list's layout actually happen. popupMessage
 * and popupButton read the dialog fragment tagged "popup".
 */
package ru.evdadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import ru.evdadex.models.UserInfo;
import ru.evdadex.ui.activities.GCMActivity;
import ru.evdadex.ui.activities.MainActivity;
import ru.evdadex.ui.activities.VkLoginActivity;
import ru.evdadex.ui.fragments.AboutFragment;
import ru.evdadex.ui.fragments.AdminActiveOrdersFragment;
import ru.evdadex.ui.fragments.AdminNewOrdersFragment;
import ru.evdadex.ui.fragments.AdvActiveOrdersFragment;
import ru.evdadex.ui.fragments.LoginFragment;
import ru.evdadex.ui.fragments.NotificationsFragment;
import ru.evdadex.ui.fragments.SupportFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account jobs: start signed in, sign in (e-mail and VK), the drawer, logout. */
public class AccountTest extends AppTestCase {

    /**
     * These are the drawer's visible texts for a signed-in user, in order. texts skips hidden and
     * empty TextViews, so rows that show no text add nothing here. That is why the adapter
     * positions tapped elsewhere run higher than these indexes: Log out sits at position 9 but
     * index 6.
     */
    private static final List<String> SIGNED_IN_ROWS = Arrays.asList("Notifications", "New orders",
            "Orders on my spots", "My advertising orders", "Support", "About", "Log out");

    /**
     * signIn only stores a token, so the user info and the push registration must come from
     * requests the app makes at start.
     */
    @Test
    public void signedInStartShowsNotificationsStoresUserAndSubscribesPushes() {
        signIn("admin@example.com");
        MainActivity activity = startMain().get();

        assertTrue(screen(activity) instanceof NotificationsFragment);
        // Both values arrive from background requests, so the test waits for both before reading
        // either.
        waitFor(() -> PreferencesHelper.loadUserInfo(mApp) != null
                && !mServer.getPushRegistrations("admin@example.com").isEmpty());
        assertUser(PreferencesHelper.loadUserInfo(mApp));
        // The server must hold exactly one registration, the id GCMActivity reports, so a
        // duplicate registration would fail here.
        assertEquals(Collections.singletonList(GCMActivity.getRegistrationId(mApp)),
                mServer.getPushRegistrations("admin@example.com"));
    }

    @Test
    public void signInWithPasswordRebuildsDrawerAndShowsUserInHeader() {
        // Started without a token, the screen shows the login form whose fields are filled next.
        MainActivity activity = startMain().get();
        ((EditText) activity.findViewById(R.id.email)).setText("admin@example.com");
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        activity.findViewById(R.id.login_button).performClick();

        // Both the logged-in flag and the user info are awaited, since the assertions below read
        // the stored token and the header.
        waitFor(() -> PreferencesHelper.isLoggedIn(mApp) && PreferencesHelper.loadUserInfo(mApp) != null);
        // The stored token must be one the server itself issued and still accepts.
        assertTrue(mServer.isTokenValid(PreferencesHelper.getString(mApp, PreferencesHelper.Data.TOKEN)));
        assertTrue(screen(activity) instanceof NotificationsFragment);
        assertEquals(SIGNED_IN_ROWS, texts(drawerList(activity)));

        View header = activity.findViewById(R.id.user_info);
        // The header is part of the closed drawer, so it is not shown until openDrawer runs.
        assertFalse(header.isShown());
        openDrawer(activity);
        // Once the drawer is open, the header lists the full name first and then the e-mail.
        assertEquals(Arrays.asList("Ivan Petrov", "admin@example.com"), texts(header));
    }

    @Test
    public void signInAnsweredAfterTheScreenIsRecreatedEndsSignedIn() {
        // The controller is kept, not just the activity, because recreate replaces the instance
        // that main.get() returns.
        ActivityController<MainActivity> main = startMain();
        ((EditText) main.get().findViewById(R.id.email)).setText("admin@example.com");
        ((EditText) main.get().findViewById(R.id.password)).setText("secret");
        // The stand-in answers under its own lock, so the answer comes after the rotation.
        synchronized (mServer) {
            main.get().findViewById(R.id.login_button).performClick();
            main.recreate();
        }
        // waitFor runs after the lock is released, so the delayed answer reaches the recreated
        // activity; main.get() below reads that new instance.
        waitFor(() -> PreferencesHelper.isLoggedIn(mApp));
        assertTrue(screen(main.get()) instanceof NotificationsFragment);
    }

    @Test
    public void signInErrorsShowServerMessageAndStoreNothing() {
        MainActivity activity = startMain().get();
        EditText email = activity.findViewById(R.id.email);
        EditText password = activity.findViewById(R.id.password);
        // Each case holds an e-mail, a password and the popup text expected for them.
        String[][] cases = {{"admin@example.com", "wrong", "Wrong e-mail or password"}, {"", "secret", "Login is empty"}};
        for (String[] c : cases) {
            email.setText(c[0]);
            password.setText(c[1]);
            activity.findViewById(R.id.login_button).performClick();
            // The popup appears only after a background answer, so it is awaited rather than read
            // at once.
            waitFor(() -> popupMessage(activity) != null);

            assertEquals(c[2], popupMessage(activity));
            assertFalse(PreferencesHelper.isLoggedIn(mApp));
            assertNull(PreferencesHelper.loadUserInfo(mApp));
            assertTrue(screen(activity) instanceof LoginFragment);
            // Dismissing the popup is needed: otherwise the next case's wait would see the old
            // popup and read its text. The check after the click confirms popupMessage then
            // returns null.
            popupButton(activity, AlertDialog.BUTTON_POSITIVE).performClick();
            assertNull(popupMessage(activity));
        }
    }

    @Test
    public void signInWithVkEndsSignedIn() {
        ActivityController<MainActivity> main = startMain();
        main.get().findViewById(R.id.login_vk_button).performClick();
        // Robolectric records the started intent but does not launch the activity. That is why
        // vkRedirect builds VkLoginActivity by hand from this intent.
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(VkLoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // Main is paused and stopped, as it would be under the VK screen, and restarted before the
        // result is delivered.
        main.pause().stop();

        VkLoginActivity vk = vkRedirect(started.intent, "access_token=vk-token&expires_in=86400&user_id=1001");
        waitFor(vk::isFinishing);
        // VkLoginActivity must finish with RESULT_OK; its result intent is what main receives
        // below.
        assertEquals(Activity.RESULT_OK, shadowOf(vk).getResultCode());

        main.restart();
        // receiveResult hands main the result between restart and resume, in the order a device
        // delivers it.
        shadowOf(main.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(vk).getResultIntent());
        main.resume();
        waitFor(() -> PreferencesHelper.loadUserInfo(mApp) != null);
        assertTrue(screen(main.get()) instanceof NotificationsFragment);
        assertTrue(mServer.isTokenValid(PreferencesHelper.getString(mApp, PreferencesHelper.Data.TOKEN)));
        // User id 1001 must map to the test data's user, since assertUser expects that name and
        // e-mail.
        assertUser(PreferencesHelper.loadUserInfo(mApp));
    }

    @Test
    public void vkSignInFailuresReturnNothing() {
        Intent intent = new Intent(mApp, VkLoginActivity.class);
        VkLoginActivity denied = vkRedirect(intent, "error=access_denied&error_description=User+denied");
        // The denial is handled inside vkRedirect's idle, so the activity is already finishing
        // with no wait. It returns RESULT_CANCELED.
        assertTrue(denied.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(denied).getResultCode());

        // The same intent is reused; only the redirect differs. An id the server does not know
        // keeps the screen open with a popup and stores nothing.
        VkLoginActivity unknown = vkRedirect(intent, "access_token=vk-token&expires_in=86400&user_id=999");
        waitFor(() -> popupMessage(unknown) != null);
        assertEquals("VK sign-in failed", popupMessage(unknown));
        assertFalse(unknown.isFinishing());
        assertFalse(PreferencesHelper.isLoggedIn(mApp));
    }

    @Test
    public void drawerRowsOpenTheirScreensAndTitleFollowsOnClose() {
        signIn("admin@example.com");
        MainActivity activity = startMain().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Each row holds an adapter position, the fragment the row must show, and the toolbar
        // title expected once the drawer closes. The last row returns to Notifications, so the
        // first row really leaves the start screen.
        Object[][] rows = {{1, AdminNewOrdersFragment.class, "New orders"},
                {2, AdminActiveOrdersFragment.class, "Orders on my spots"},
                {4, AdvActiveOrdersFragment.class, "My advertising orders"},
                {6, SupportFragment.class, "Support"}, {7, AboutFragment.class, "About"},
                {0, NotificationsFragment.class, "Notifications"}};
        for (Object[] row : rows) {
            openDrawer(activity);
            // While the drawer is open, the toolbar shows the app name rather than the screen's
            // title.
            assertEquals("Evdadex", toolbar.getTitle().toString());
            tapDrawerRow(activity, (Integer) row[0]);
            // The drawer's closing slide must end before the title is checked, because the title
            // changes on close.
            frames(activity, () -> !drawer(activity).isDrawerOpen(GravityCompat.START));
            // The fragment switch and the new title may land on different frames, so both are
            // awaited together.
            waitFor(() -> ((Class<?>) row[1]).isInstance(screen(activity)) && row[2].equals(toolbar.getTitle().toString()));
        }
    }

    @Test
    public void logoutRevokesTokenDropsPushAndReturnsLoginScreen() {
        // The token is kept to check, after logout, that the server no longer accepts it.
        String token = signIn("admin@example.com");
        MainActivity activity = startMain().get();
        // The push registration is awaited first; otherwise the empty list checked after logout
        // would prove nothing.
        waitFor(() -> PreferencesHelper.loadUserInfo(mApp) != null
                && !mServer.getPushRegistrations("admin@example.com").isEmpty());
        openDrawer(activity);
        View header = activity.findViewById(R.id.user_info);
        assertTrue(header.isShown());

        // Position 9 is the Log out row; see SIGNED_IN_ROWS for why it differs from the list
        // index.
        tapDrawerRow(activity, 9);
        assertEquals("Do you really want to log out?", popupMessage(activity));
        popupButton(activity, AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !PreferencesHelper.isLoggedIn(mApp) && screen(activity) instanceof LoginFragment);

        assertFalse(mServer.isTokenValid(token));
        assertEquals(Collections.emptyList(), mServer.getPushRegistrations("admin@example.com"));
        assertNull(PreferencesHelper.loadUserInfo(mApp));
        // Logging out closes the drawer; the signed-out rows are read once it is shut.
        frames(activity, () -> !drawer(activity).isDrawerOpen(GravityCompat.START));
        assertEquals(Arrays.asList("Sign in", "Support", "About"), texts(drawerList(activity)));
        openDrawer(activity);
        // Even with the drawer open, the header stays hidden when nobody is signed in.
        assertFalse(header.isShown());
    }

    @Test
    public void logoutWhoseUnsubscribeFailsStillEndsTheSessionAndSaysSo() throws Exception {
        signIn("admin@example.com");
        MainActivity activity = startMain().get();
        waitFor(() -> PreferencesHelper.loadUserInfo(mApp) != null);
        // Only the logout method gets an ok body. Every other method, such as the one dropping the
        // push registration, gets HTTP 500. answer also clears the cached client so the new
        // address is used.
        answer(Collections.singletonMap(APIClient.Methods.AUTH_LOGOUT, "{\"response\": {\"status\": \"ok\"}}"));
        openDrawer(activity);
        tapDrawerRow(activity, 9);
        popupButton(activity, AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !PreferencesHelper.isLoggedIn(mApp) && screen(activity) instanceof LoginFragment);
        // The session still ends, and the connection error popup reports the failed call.
        assertEquals(CONNECTION_ERROR, popupMessage(activity));
    }

    private static void assertUser(UserInfo user) {
        assertEquals("Ivan", user.getFirstName());
        assertEquals("Petrov", user.getLastName());
        assertEquals("admin@example.com", user.getEmail());
    }

    /** Starts VkLoginActivity and hands its WebView client VK's redirect, as VK's page does. */
    private static VkLoginActivity vkRedirect(Intent intent, String answer) {
        // setup takes the activity through create, start and resume, so its WebView and client
        // exist.
        VkLoginActivity vk = Robolectric.buildActivity(VkLoginActivity.class, intent).setup().get();
        // The WebView is taken as the first child of the content frame.
        WebView webView = (WebView) ((ViewGroup) vk.findViewById(android.R.id.content)).getChildAt(0);
        // The client must return true, meaning it handles the redirect itself. The answer travels
        // in the URL fragment after '#'.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "https://oauth.vk.com/blank.html#" + answer));
        // idle runs only work already posted; requests the redirect starts are awaited by the
        // callers with waitFor.
        idle();
        return vk;
    }

    private static DrawerLayout drawer(MainActivity activity) {
        return activity.findViewById(R.id.drawer_layout);
    }

    private static RecyclerView drawerList(MainActivity activity) {
        // The search starts from the drawer view because the screens also hold a view with the
        // list id.
        return activity.findViewById(R.id.drawer).findViewById(R.id.list);
    }

    /** Opens the drawer as a swipe would end; the toggle posts the slide event as it starts settling. */
    private static void openDrawer(MainActivity activity) {
        drawer(activity).openDrawer(GravityCompat.START);
        // openDrawer only starts the slide; frames runs until the drawer reports open.
        frames(activity, () -> drawer(activity).isDrawerOpen(GravityCompat.START));
    }

    /**
     * Runs frames until done holds: the clock moves and the window is drawn each frame, as on a
     * device (Robolectric draws nothing itself), so the drawer's slide and the list's layout run.
     */
    private static void frames(MainActivity activity, BooleanSupplier done) {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized to the decor view, which needs a non-zero size from layout before
        // this runs.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // This runs at most 100 frames of 16 ms, about 1.6 s of clock. The assertion after the
        // loop fails the test if the condition is still false.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Scrolls the drawer's list to the row and taps it, through the list's touch listeners. */
    private static void tapDrawerRow(MainActivity activity, int position) {
        RecyclerView list = drawerList(activity);
        list.scrollToPosition(position);
        // scrollToPosition takes effect only at layout, so frames run until the row exists and
        // ends inside the list. Only then can the tap at its centre land on it.
        frames(activity, () -> list.getLayoutManager().findViewByPosition(position) != null
                && list.getLayoutManager().findViewByPosition(position).getBottom() <= list.getHeight());
        tapRow(list, position);
    }

    private static TextView popupButton(MainActivity activity, int which) {
        // This works only while the popup is shown; its dialog must be an AlertDialog for
        // getButton.
        DialogFragment popup = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("popup");
        return ((AlertDialog) popup.getDialog()).getButton(which);
    }
}
