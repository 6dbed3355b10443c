package ru.evdadex;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;
import ru.evdadex.database.Storage;
import ru.evdadex.events.DrawerSwitchEvent;
import ru.evdadex.events.EventBus;
import ru.evdadex.ui.activities.MainActivity;
import ru.evdadex.ui.adapters.OrdersAdapter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test gets the API stand-in with the default data on a free port, and the app's static
 * singletons made anew for its fresh Application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static final String CONNECTION_ERROR = "Could not reach the server. Check your connection and try again.";

    protected ApiServer mServer;
    protected App mApp;
    private HttpServer mAnswers;

    @Before
    public void startServer() throws Exception {
        mServer = ApiServer.start(0, new FileReader("stubs/apiserver/data.json"));
        System.setProperty(APIClient.PROPERTY_API_URL, mServer.getUrl());
        for (Class<?> cls : new Class<?>[]{APIClient.class, EventBus.class, Storage.class}) {
            for (Field f : cls.getDeclaredFields()) {
                if (f.getName().startsWith("s") && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // ButterKnife's click debouncer is static: a test that ends right after a click leaves it off.
        Field debouncer = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        debouncer.setAccessible(true);
        debouncer.set(null, true);
        mApp = (App) RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        mServer.stop();
        if (mAnswers != null) {
            mAnswers.stop(0);
        }
    }

    /**
     * From now on the app asks a server that answers each method named here with its body ("" for
     * an empty one), and any other method with HTTP 500.
     */
    protected void answer(Map<String, String> bodies) throws Exception {
        mAnswers = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        mAnswers.createContext("/api", ex -> {
            String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String body = bodies.get(form.replaceAll(".*\\bmethod=([^&]*).*", "$1"));
            byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(body == null ? 500 : 200, bytes.length > 0 ? bytes.length : -1);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        mAnswers.start();
        System.setProperty(APIClient.PROPERTY_API_URL, "http://127.0.0.1:" + mAnswers.getAddress().getPort());
        Field api = APIClient.class.getDeclaredField("sAPI");
        api.setAccessible(true);
        api.set(null, null);
    }

    /** Stores a token the stand-in issued for this user, as a finished sign-in leaves it. */
    protected String signIn(String email) {
        String token = mServer.issueToken(email);
        PreferencesHelper.putString(mApp, PreferencesHelper.Data.TOKEN, token);
        return token;
    }

    protected ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** Runs the main looper until the condition holds, while requests go on in the background. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews (buttons and fields included) under root, in order. */
    protected static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    protected static Fragment screen(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The message of the popup PopupsHelper shows, or null when none shows. */
    protected static String popupMessage(FragmentActivity activity) {
        idle();
        Fragment popup = activity.getSupportFragmentManager().findFragmentByTag("popup");
        if (!(popup instanceof DialogFragment) || ((DialogFragment) popup).getDialog() == null) {
            return null;
        }
        TextView message = ((DialogFragment) popup).getDialog().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Switches main to an order list screen, as a drawer row does, and waits for the stand-in's orders. */
    protected static RecyclerView showList(MainActivity main, Fragment list) {
        EventBus.getInstance().post(new DrawerSwitchEvent(list));
        waitFor(() -> list.getView() != null && !list.getView().findViewById(R.id.progress).isShown());
        return list.getView().findViewById(R.id.list);
    }

    /**
     * Taps the list's row of the order with this id; returns the intent the list started for a
     * result, and forgets the activities started so far.
     */
    protected static Intent tapOrder(MainActivity main, RecyclerView list, long id) {
        int pos = 0;
        while (((OrdersAdapter) list.getAdapter()).getItem(pos).getId() != id) {
            pos++;
        }
        tapRow(list, pos);
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).clearNextStartedActivities();
        return intent;
    }

    /** Scrolls the row at this adapter position into view and taps it. */
    protected static void tapRow(RecyclerView list, int pos) {
        list.scrollToPosition(pos);
        // Past the double-tap timeout, so taps in a row are single taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View row = list.findViewHolderForAdapterPosition(pos).itemView;
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
