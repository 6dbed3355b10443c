/*
 * Checks what `SingleOrderActivity` shows for orders tapped in the admin's and the advertiser's
 * lists. It covers the screen texts, the spot icon, task images and videos, and which toolbar
 * actions and Instagram button appear. `open` builds a fresh activity for each intent, and `shown`
 * lists the texts of the screen fragment's view in order. `icon` reads the spot's left drawable
 * resource, and `actions` collects the menu titles plus "share".
 */
package ru.evdadex;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.evdadex.models.Order;
import ru.evdadex.ui.activities.ImageViewActivity;
import ru.evdadex.ui.activities.MainActivity;
import ru.evdadex.ui.activities.SingleOrderActivity;
import ru.evdadex.ui.fragments.AdminActiveOrdersFragment;
import ru.evdadex.ui.fragments.AdminNewOrdersFragment;
import ru.evdadex.ui.fragments.AdvActiveOrdersFragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderScreenTest extends AppTestCase {

    @Test
    public void orderScreenShowsTheListedOrder() {
        signIn("admin@example.com");
        MainActivity main = startMain().get();
        RecyclerView list = showList(main, new AdminNewOrdersFragment());
        Intent repostIntent = tapOrder(main, list, 117);
        SingleOrderActivity repost = open(repostIntent);
        assertEquals(asList("Moscow Today", "Type", "Repost", "Date", "2027-07-01", "Time", "12:00", "Duration",
                "1 h at the top, 24 h in total", "Price", "Price: 1500", "Task",
                "Please repost: Bike rental: the season has started.", "https://vk.com/wall-100_117"), shown(repost));
        // An order that comes without its spot shows the rest.
        Order noSpot = (Order) repostIntent.getSerializableExtra("order");
        noSpot.setSpot(null);
        // `putExtra` replaces the order in the same intent. `subList(1, 14)` is the full list
        // without its first text, the spot name.
        assertEquals(shown(repost).subList(1, 14), shown(open(repostIntent.putExtra("order", noSpot))));
        ViewGroup images = repost.findViewById(R.id.task_images);
        assertEquals(2, images.getChildCount());
        // Child 1 is the second task image, which opens `ImageViewActivity` with its URL.
        images.getChildAt(1).performClick();
        Intent show = shadowOf(repost).getNextStartedActivity();
        assertEquals(mServer.getUrl() + "/img/117-2.png", show.getStringExtra("imageUrl"));
        ImageView image = (ImageView) ((ViewGroup) Robolectric.buildActivity(ImageViewActivity.class, show).setup()
                .get().findViewById(android.R.id.content)).getChildAt(0);
        waitFor(() -> {
            // Picasso hands the bitmap over after a delay, so the clock has to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        assertEquals(64, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        SingleOrderActivity audio = open(tapOrder(main, list, 120));
        SingleOrderActivity video = open(tapOrder(main, list, 119));
        SingleOrderActivity link = open(tapOrder(main, list, 118));
        // Each order's spot icon is checked in turn: 117 gets VK, 120 OK, 119 Facebook and 118
        // Instagram.
        assertEquals(asList(R.drawable.ic_social_vk, R.drawable.ic_social_ok, R.drawable.ic_social_fb,
                R.drawable.ic_social_instagram), asList(icon(repost), icon(audio), icon(video), icon(link)));
        assertTrue(shown(audio).containsAll(asList("Price: 900", "The Band – Song 120")));
        // Order 118 shows its date and time windows as ranges.
        assertTrue(shown(link).containsAll(asList("2027-07-01 – 2027-07-05", "12:00 – 18:00", "https://example.com/o118")));
        video.findViewById(R.id.task_video).performClick();
        assertEquals(Uri.parse("https://example.com/video/119.mp4"), shadowOf(video).getNextStartedActivity().getData());

        list = showList(main, new AdminActiveOrdersFragment());
        // Declined order 123 in the active list adds a "Decline reason" row after its windows.
        assertEquals(asList("Date", "2027-07-01 – 2027-07-05", "Time", "12:00 – 18:00", "Decline reason",
                "The date is already taken"), shown(open(tapOrder(main, list, 123))).subList(3, 9));
        // Order 122 has one fixed date and time, shown as single values.
        assertEquals(asList("2027-06-20", "Time", "10:30"), shown(open(tapOrder(main, list, 122))).subList(4, 7));
    }

    @Test
    public void menuAndInstagramButtonFollowStatusTypeAndSpot() {
        signIn("admin@example.com");
        MainActivity main = startMain().get();
        RecyclerView list = showList(main, new AdminNewOrdersFragment());
        assertEquals(asList("Accept", "Decline"), actions(tapOrder(main, list, 118)));
        list = showList(main, new AdminActiveOrdersFragment());
        assertEquals(asList("Cancel order", "share"), actions(tapOrder(main, list, 121)));
        assertEquals(asList("Cancel order"), actions(tapOrder(main, list, 125)));
        assertEquals(asList(), actions(tapOrder(main, list, 122)));

        // Signs in again without restarting `main`; the advertiser's list is shown in the same
        // activity.
        signIn("adv@example.com");
        list = showList(main, new AdvActiveOrdersFragment());
        assertEquals(asList(), actions(tapOrder(main, list, 121)));
    }

    private static SingleOrderActivity open(Intent intent) {
        return Robolectric.buildActivity(SingleOrderActivity.class, intent).setup().get();
    }

    private static List<String> shown(SingleOrderActivity activity) {
        return texts(screen(activity).getView());
    }

    private static int icon(SingleOrderActivity activity) {
        TextView spot = activity.findViewById(R.id.spot);
        // Index 0 of `getCompoundDrawables` is the left drawable; its shadow reports the resource
        // it came from.
        return shadowOf(spot.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** The order screen's menu titles, and "share" when its Instagram button shows. */
    private static List<String> actions(Intent intent) {
        SingleOrderActivity activity = open(intent);
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            out.add(menu.getItem(i).getTitle().toString());
        }
        // `isShown` is false when the button or any ancestor is hidden.
        if (activity.findViewById(R.id.add_to_instagram).isShown()) {
            out.add("share");
        }
        return out;
    }
}
