/*
 * Checks the Notifications screen for a signed-in user. It lists the server's events newest first,
 * stores them, keeps them when a refresh fails, and shows a text instead of the list when nothing
 * can be shown. refresh fires the pull-to-refresh listener directly, so each request starts
 * without a swipe gesture. storedTexts reads the events back from Storage to compare with the
 * server's.
 */
package ru.evdadex;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.FileReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apiserver.ApiServer;
import ru.evdadex.database.Storage;
import ru.evdadex.models.Notification;
import ru.evdadex.ui.activities.MainActivity;
import ru.evdadex.ui.fragments.NotificationsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NotificationsTest extends AppTestCase {

    @Test
    public void signedInStartListsStoresAndRefreshesTheUsersEvents() throws Exception {
        signIn("admin@example.com");
        MainActivity activity = startMain().get();
        assertTrue(screen(activity) instanceof NotificationsFragment);
        RecyclerView list = screen(activity).getView().findViewById(R.id.list);
        // The three events come from a background request, so the rows are awaited.
        waitFor(() -> list.isShown() && list.getChildCount() == 3);

        // Newest first, dates in GMT+3 whatever the device's zone.
        assertEquals(Arrays.asList(
                "Order #122 was published on Moscow Today", "2025-06-20 09:13",
                "Order #124 was cancelled", "2025-06-19 05:26",
                "New order #120 for Moscow Neighbours", "2025-06-15 18:06"), texts(list));
        // Storage must hold the same texts in the same order as the server returns them.
        assertEquals(mServer.getEventTexts("admin@example.com"), storedTexts());

        // Pull to refresh asks again: with the stand-in gone a popup says so, the stored rows stay.
        mServer.stop();
        refresh(activity);
        waitFor(() -> popupMessage(activity) != null);
        // The failed refresh shows the connection error string as a popup rather than in the
        // no-data text.
        assertEquals(activity.getString(R.string.connection_error), popupMessage(activity));
        assertTrue(list.isShown());
        assertEquals(3, list.getAdapter().getItemCount());
        assertFalse(activity.findViewById(R.id.no_data).isShown());
        // The test turned the spinner on in refresh, so this checks that the failed request turns
        // it off.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_container)).isRefreshing());
    }

    @Test
    public void offlineWithNothingStoredShowsInternetErrorAndEmptyAnswerNoData() throws Exception {
        signIn("admin@example.com");
        // The greedy pattern drops everything up to the last colon, so a URL ending ":8123" gives
        // 8123.
        int port = Integer.parseInt(mServer.getUrl().replaceAll(".*:", ""));
        mServer.stop();
        MainActivity activity = startMain().get();
        TextView noData = screen(activity).getView().findViewById(R.id.no_data);
        waitFor(noData::isShown);
        assertEquals(activity.getString(R.string.internet_error), noData.getText().toString());
        assertFalse(screen(activity).getView().findViewById(R.id.list).isShown());

        // The stand-in back on the same address, with no events for anyone.
        JsonObject data = new JsonParser().parse(new FileReader("stubs/apiserver/data.json")).getAsJsonObject();
        data.add("events", new JsonArray());
        // The server restarts on the same port so that the address the app already uses still
        // works.
        mServer = ApiServer.start(port, new StringReader(data.toString()));
        // The new server did not issue the old token, so a fresh one is stored.
        signIn("admin@example.com");
        refresh(activity);
        // The no-data text changes from the internet error to the no-notifications string, and the
        // list stays hidden.
        waitFor(() -> noData.isShown() && noData.getText().toString()
                .equals(activity.getString(R.string.notifications_no_data)));
        assertFalse(screen(activity).getView().findViewById(R.id.list).isShown());
    }

    /** Pulls to refresh: the spinner on and the listener the fragment registered called. */
    private static void refresh(MainActivity activity) throws Exception {
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // The listener is read by reflection from a private field, so the test calls exactly what
        // the fragment registered.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private List<String> storedTexts() {
        List<String> texts = new ArrayList<>();
        // The stored events are read back from Storage in the order it returns them.
        for (Notification n : Storage.getInstance(mApp).getAsList(Notification.class)) {
            texts.add(n.getText());
        }
        return texts;
    }
}
