/*
 * Tests the order lists in `MainActivity`: paging, the filter submenu and the orders and filters
 * cached for offline use. Tests switch screens by tapping drawer rows: 1 shows the admin's new
 * orders, 2 the admin's active orders and 4 the advertiser's active orders. Filters come with a
 * load time stored in preferences, and orders are cached under keys such as "in_work" and
 * "adv_in_work". The `ids`, `filters`, `filter` and `choose` helpers turn the adapter and the
 * toolbar menu into lists and taps that tests compare.
 */
package ru.evdadex;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.evdadex.models.Order;
import ru.evdadex.ui.activities.MainActivity;
import ru.evdadex.ui.activities.SingleOrderActivity;
import ru.evdadex.ui.adapters.OrdersAdapter;
import ru.evdadex.ui.fragments.AdminActiveOrdersFragment;
import ru.evdadex.ui.fragments.AdminNewOrdersFragment;
import ru.evdadex.ui.fragments.AdvActiveOrdersFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrdersTest extends AppTestCase {

    /**
     * Ids of the active list under the "All" filter, newest first; the admin and the advertiser
     * see the same five.
     */
    private static final List<Long> IN_WORK = Arrays.asList(125L, 124L, 123L, 122L, 121L);

    @Test
    public void adminNewOrdersComeFifteenAPageAndATapOpensTheOrder() {
        signIn("admin@example.com");
        MainActivity activity = startMain().get();
        open(activity, 1);
        assertTrue(screen(activity) instanceof AdminNewOrdersFragment);
        RecyclerView list = list(activity);
        waitFor(() -> list.isShown() && ids(list).size() > 0);
        assertEquals(ids(120, 106), ids(list));

        // Scrolling to the end asks for offset 15 and appends the rest.
        list.scrollToPosition(14);
        waitFor(() -> ids(list).size() == 20);
        assertEquals(ids(120, 101), ids(list));

        list.scrollToPosition(0);
        idle();
        // Row 2 is the third item: 120, 119, then 118.
        tapRow(list, 2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleOrderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(118L, ((Order) intent.getSerializableExtra("order")).getId());
        // The tap's intent carries the order and the `ADMIN` screen type.
        assertEquals(SingleOrderActivity.Type.ADMIN, intent.getSerializableExtra("type"));
    }

    @Test
    public void adminActiveOrdersFilterMenuReloadsTheListAndIsKeptForADay() {
        signIn("admin@example.com");
        MainActivity activity = startMain().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        open(activity, 2);
        assertTrue(screen(activity) instanceof AdminActiveOrdersFragment);
        waitFor(() -> filters(toolbar).size() > 0 && list(activity).isShown());
        assertEquals(Arrays.asList("All", "Accepted", "Published", "Declined", "Cancelled"), filters(toolbar));
        assertEquals("All", toolbar.getSubtitle().toString());
        assertEquals(IN_WORK, ids(list(activity)));

        choose(toolbar, "Declined");
        waitFor(() -> ids(list(activity)).equals(Arrays.asList(123L)) && list(activity).isShown());
        assertEquals("Declined", toolbar.getSubtitle().toString());
        assertTrue(filter(toolbar, "Declined").isChecked());

        // Filters stored less than a day ago are not asked for: the menu comes back offline, with
        // the list's own cached orders.
        long loaded = PreferencesHelper.getLong(mApp, PreferencesHelper.Data.TIME_FILTER_ADM);
        assertTrue(loaded > System.currentTimeMillis() - 60000);
        PreferencesHelper.putLong(mApp, PreferencesHelper.Data.TIME_FILTER_ADM,
                System.currentTimeMillis() - 86400000L + 60000);
        // Waits until the five orders are cached so the offline reopen has them.
        waitFor(() -> Order.loadAll(mApp, "in_work").size() == 5);
        mServer.stop();
        // Switching away and back rebuilds the screen; it returns to "All" and the five cached
        // orders.
        open(activity, 1);
        open(activity, 2);
        waitFor(() -> list(activity).isShown());
        assertEquals(Arrays.asList("All", "Accepted", "Published", "Declined", "Cancelled"), filters(toolbar));
        assertEquals("All", toolbar.getSubtitle().toString());
        assertEquals(IN_WORK, ids(list(activity)));
    }

    @Test
    public void advertiserOrdersHaveTheirOwnFiltersAndCache() {
        signIn("adv@example.com");
        MainActivity activity = startMain().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        open(activity, 4);
        assertTrue(screen(activity) instanceof AdvActiveOrdersFragment);
        waitFor(() -> filters(toolbar).size() > 0 && list(activity).isShown());
        List<String> menu = Arrays.asList("All", "Waiting", "Accepted", "Published", "Declined", "Cancelled");
        assertEquals(menu, filters(toolbar));
        assertEquals(IN_WORK, ids(list(activity)));
        assertTrue(PreferencesHelper.getLong(mApp, PreferencesHelper.Data.TIME_FILTER_ADV) > 0);

        choose(toolbar, "Waiting");
        waitFor(() -> ids(list(activity)).equals(ids(120, 106)) && list(activity).isShown());
        assertEquals("Waiting", toolbar.getSubtitle().toString());
        assertTrue(filter(toolbar, "Waiting").isChecked());

        // Offline, a second open shows the stored menu and this list's own cached orders.
        waitFor(() -> Order.loadAll(mApp, "adv_in_work").size() == 5);
        mServer.stop();
        // Row 0 moves away before row 4 rebuilds the advertiser's list from its own cache.
        open(activity, 0);
        open(activity, 4);
        waitFor(() -> list(activity).isShown());
        assertEquals(menu, filters(toolbar));
        assertEquals(IN_WORK, ids(list(activity)));
    }

    /** Cached orders are read under the key they are saved under (savePrefix + status). */
    @Test
    public void advertiserListDoesNotShowTheAdminsCachedOrders() {
        // The admin caches "in_work" and then the server stops. The advertiser's list must show
        // the internet error and no items rather than read the admin's cache.
        signIn("admin@example.com");
        MainActivity activity = startMain().get();
        open(activity, 2);
        waitFor(() -> Order.loadAll(mApp, "in_work").size() == 5);
        mServer.stop();
        open(activity, 4);
        TextView noData = screen(activity).getView().findViewById(R.id.no_data);
        waitFor(noData::isShown);
        assertEquals(activity.getString(R.string.internet_error), noData.getText().toString());
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    /** A reload removes the cached orders' spots and tasks in the background, and saves its own. */
    @Test
    public void aReloadKeepsTheOrdersItSavesCachedWhole() throws Exception {
        // The last of the first 15 orders supplies the cache key, and the wait makes sure the
        // whole page is saved.
        signIn("admin@example.com");
        MainActivity activity = startMain().get();
        open(activity, 1);
        waitFor(() -> list(activity).isShown() && ids(list(activity)).size() == 15);
        Order last = ((OrdersAdapter) list(activity).getAdapter()).getItem(14);
        String key = last.getOrderType();
        waitFor(() -> Order.loadAll(mApp, key).size() == 15);

        // The new first page holds only the order the old removal reaches last.
        Order.delete(mApp, key);
        Order.saveAll(mApp, Collections.singletonList(last));
        waitFor(() -> Order.loadAll(mApp, key).size() == 1);
        // Gives any background removal time to finish; if it reached the order saved just now, the
        // count would drop to 0.
        Thread.sleep(500);
        assertEquals(1, Order.loadAll(mApp, key).size());
    }

    /** Taps the drawer row, as a user switches screens. */
    private static void open(MainActivity activity, int row) {
        tapRow(activity.findViewById(R.id.drawer).findViewById(R.id.list), row);
    }

    private static RecyclerView list(MainActivity activity) {
        return screen(activity).getView().findViewById(R.id.list);
    }

    private static List<Long> ids(RecyclerView list) {
        OrdersAdapter adapter = (OrdersAdapter) list.getAdapter();
        List<Long> ids = new ArrayList<>();
        // Yields an empty list while no adapter is set, so `waitFor` can poll it.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            ids.add(adapter.getItem(i).getId());
        }
        return ids;
    }

    /**
     * Counts down, both ends included: (120, 106) gives 15 ids.
     */
    private static List<Long> ids(long from, long to) {
        List<Long> ids = new ArrayList<>();
        for (long id = from; id >= to; id--) {
            ids.add(id);
        }
        return ids;
    }

    /** The labels in the toolbar's filter submenu. */
    private static List<String> filters(Toolbar toolbar) {
        List<String> labels = new ArrayList<>();
        MenuItem filter = toolbar.getMenu().findItem(R.id.filter);
        // Empty while the filter item is missing, before the filters load.
        for (int i = 0; filter != null && i < filter.getSubMenu().size(); i++) {
            labels.add(filter.getSubMenu().getItem(i).getTitle().toString());
        }
        return labels;
    }

    private static MenuItem filter(Toolbar toolbar, String label) {
        Menu menu = toolbar.getMenu().findItem(R.id.filter).getSubMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(label)) {
                return menu.getItem(i);
            }
        }
        // Fails the test, naming the label that is absent from the submenu.
        throw new AssertionError("no filter " + label);
    }

    /** Picks the filter from the toolbar menu, as a tap on it does. */
    private static void choose(Toolbar toolbar, String label) {
        // `performIdentifierAction` runs the same handler a tap on the item does; `idle` lets the
        // reload start.
        toolbar.getMenu().performIdentifierAction(filter(toolbar, label).getItemId(), 0);
        idle();
    }
}
