/*
 * Drives the admin's order actions end to end under Robolectric. Each test shows a list in
 * `MainActivity` and taps an order to get a `SingleOrderActivity` intent. It then opens the
 * accept, decline or cancel action from that screen's toolbar and checks what the test API server
 * `mServer` recorded. Results travel back by hand through `returnResult`, child first and then
 * parent, after which the list has to reload. The fields `mMain` and `mList` are set by `list`,
 * which each test must call first, and `ids` reads them. `pick`, `press` and `remind` reach
 * dialogs through the fragment tags "datePicker" and "popup".
 */
package ru.evdadex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import apiserver.ApiServer;
import ru.evdadex.ui.activities.AdminAcceptOrderActivity;
import ru.evdadex.ui.activities.AdminDeclineOrderActivity;
import ru.evdadex.ui.activities.MainActivity;
import ru.evdadex.ui.activities.SingleOrderActivity;
import ru.evdadex.ui.adapters.OrdersAdapter;
import ru.evdadex.ui.fragments.AdminActiveOrdersFragment;
import ru.evdadex.ui.fragments.AdminNewOrdersFragment;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OrderActionsTest extends AppTestCase {

    /**
     * Popup messages that `pick` returns when a chosen date or time falls outside the order's
     * window.
     */
    private static final String DATE_OUT = "This date is outside the dates the order allows.";
    private static final String TIME_OUT = "This time is outside the hours the order allows.";

    /**
     * Set by `list`; `ids` reads `mList`, so both stay null until a test calls `list`.
     */
    private MainActivity mMain;
    private RecyclerView mList;

    @Test
    public void acceptPublishesAtTheChosenDateAndTimeAndReloadsTheList() {
        list(new AdminNewOrdersFragment());
        Intent orderIntent = tapOrder(mMain, mList, 118);
        SingleOrderActivity order = start(SingleOrderActivity.class, orderIntent).get();
        Intent acceptIntent = menu(order, R.id.accept);
        AdminAcceptOrderActivity accept = start(AdminAcceptOrderActivity.class, acceptIntent).get();
        assertEquals("Publication date (from 2027-07-01 to 2027-07-05)", texts(accept.findViewById(R.id.date_label)).get(0));
        // `pick` takes the month as 7; it passes 6 to the zero-based `DatePickerDialog`.
        assertEquals("2027-07-04", pick(accept, R.id.date, 2027, 7, 4));
        assertEquals("17:30", pick(accept, R.id.time, 17, 30));
        // `remind` returns the prompt's preset "15" after replacing it with "1" and pressing OK.
        assertEquals("15", remind(accept, "1"));
        waitFor(accept::isFinishing);
        assertEquals("2027-07-04T17:30", mServer.getOrderPublishDt(118));
        assertEquals(Integer.valueOf(1), mServer.getOrderRemindBefore(118));
        assertEquals(Activity.RESULT_OK, shadowOf(accept).getResultCode());
        // The accept result goes to the order screen first, and only then does the order screen's
        // own result reach the main list that reloads.
        returnResult(order, acceptIntent, accept);
        returnResult(mMain, orderIntent, order);
        // `ids` is null while the list is hidden, so this waits out the reload. 117 staying proves
        // that only the accepted order left.
        waitFor(() -> ids() != null && !ids().contains(118L) && ids().contains(117L));
    }

    @Test
    public void declineSendsTheTappedReasonAndReloadsTheList() {
        list(new AdminNewOrdersFragment());
        Intent orderIntent = tapOrder(mMain, mList, 119);
        SingleOrderActivity order = start(SingleOrderActivity.class, orderIntent).get();
        Intent declineIntent = menu(order, R.id.decline);
        AdminDeclineOrderActivity decline = start(AdminDeclineOrderActivity.class, declineIntent).get();
        // The four reasons in server order; tapping row 1, the second reason, is stored as reason
        // "2".
        List<String> reasons = asList("Does not fit the spot's theme", "The date is already taken",
                "Prohibited content", "The price is too low");
        waitFor(() -> texts(decline.findViewById(R.id.list)).equals(reasons));
        tapRow(decline.findViewById(R.id.list), 1);
        waitFor(decline::isFinishing);
        assertEquals("2", mServer.getOrderDeclineReason(119));

        returnResult(order, declineIntent, decline);
        returnResult(mMain, orderIntent, order);
        waitFor(() -> ids() != null && !ids().contains(119L) && ids().contains(118L));

        // Offline, the screen shows the reasons it cached.
        mServer.stop();
        // The same intent is reused with the server stopped; the wait for a popup lets the failed
        // load finish before the list is compared.
        AdminDeclineOrderActivity offline = start(AdminDeclineOrderActivity.class, declineIntent).get();
        waitFor(() -> popupMessage(offline) != null);
        assertEquals(reasons, texts(offline.findViewById(R.id.list)));
    }

    @Test
    public void cancelAsksAndCancelsOnYes() {
        list(new AdminActiveOrdersFragment());
        SingleOrderActivity order = start(SingleOrderActivity.class, tapOrder(mMain, mList, 125)).get();
        menu(order, R.id.cancel);
        // `press` returns the popup's message, read before the click dismisses it.
        assertEquals("Do you really want to cancel this order?", press(order, BUTTON_NEGATIVE));
        assertFalse(order.isFinishing());
        menu(order, R.id.cancel);
        press(order, BUTTON_POSITIVE);
        waitFor(order::isFinishing);
        assertEquals(ApiServer.CANCELLED, mServer.getOrderStatus(125));
    }

    @Test
    public void instagramShareHandsTextAndFirstImageToInstagram() {
        list(new AdminActiveOrdersFragment());
        ActivityController<SingleOrderActivity> controller = start(SingleOrderActivity.class, tapOrder(mMain, mList, 121));
        SingleOrderActivity order = controller.get();
        order.findViewById(R.id.add_to_instagram).performClick();
        assertEquals(order.getString(R.string.single_order_instagram_disclaimer), press(order, BUTTON_POSITIVE));
        waitFor(() -> shadowOf(order).peekNextStartedActivity() != null);

        Intent share = shadowOf(order).getNextStartedActivity();
        String text = "Spring collection of the Mila boutique.";
        ClipboardManager clipboard = order.getSystemService(ClipboardManager.class);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(asList(Intent.ACTION_SEND, "com.instagram.android", "image/*", text),
                asList(share.getAction(), share.getPackage(), share.getType(), share.getStringExtra(Intent.EXTRA_TEXT)));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(64, BitmapFactory.decodeFile(image.getPath()).getWidth());
        assertNull(popupMessage(order));
        // Driving the activity through pause, stop, restart, start and resume stands for the user
        // coming back from Instagram. The thank-you popup appears only then, as the earlier null
        // check shows.
        controller.pause().stop().restart().start().resume();
        assertEquals("Thank you! The publication will be checked soon.", popupMessage(order));
    }

    @Test
    public void instagramShareOfAnOrderWithoutImagesShowsTheImageError() throws Exception {
        // The server is restarted from the same data with order 121's image list emptied. The
        // replace must match the JSON text exactly, or the order keeps its image.
        mServer.stop();
        String data = new String(Files.readAllBytes(Paths.get("stubs/apiserver/data.json")), "UTF-8");
        mServer = ApiServer.start(0, new StringReader(data.replace("[\"{base}/img/121.png\"]", "[]")));
        // Points the app's client at the new server's URL before the list loads.
        System.setProperty(APIClient.PROPERTY_API_URL, mServer.getUrl());
        list(new AdminActiveOrdersFragment());
        SingleOrderActivity order = start(SingleOrderActivity.class, tapOrder(mMain, mList, 121)).get();
        order.findViewById(R.id.add_to_instagram).performClick();
        press(order, BUTTON_POSITIVE);
        assertEquals("Could not load the image of this order.", popupMessage(order));
    }

    @Test
    public void pickersKeepTheWindowInclusiveAndTenMinutesAroundAFixedTime() {
        list(new AdminNewOrdersFragment());
        AdminAcceptOrderActivity flexible = acceptScreen(118);
        assertEquals("2027-07-05", pick(flexible, R.id.date, 2027, 7, 5));
        // A refused pick returns the popup text and closes the popup, so the next pick starts
        // clean.
        assertEquals(DATE_OUT, pick(flexible, R.id.date, 2027, 7, 6));
        assertEquals(DATE_OUT, pick(flexible, R.id.date, 2027, 6, 30));
        assertEquals("2027-07-01", pick(flexible, R.id.date, 2027, 7, 1));
        assertEquals("18:00", pick(flexible, R.id.time, 18, 0));
        assertEquals(TIME_OUT, pick(flexible, R.id.time, 18, 1));
        assertEquals(TIME_OUT, pick(flexible, R.id.time, 11, 59));

        // A fixed date has no picker; a fixed time may be 10 minutes off.
        AdminAcceptOrderActivity fixed = acceptScreen(120);
        // Order 120 has a fixed date, so tapping the date opens no "datePicker" fragment.
        fixed.findViewById(R.id.date).performClick();
        idle();
        assertNull(fixed.getSupportFragmentManager().findFragmentByTag("datePicker"));
        // The fixed time accepts 11:50 and 12:10 but refuses 11:49 and 12:11, which is 10 minutes
        // either side of 12:00.
        assertEquals("11:50", pick(fixed, R.id.time, 11, 50));
        assertEquals("12:10", pick(fixed, R.id.time, 12, 10));
        assertEquals(TIME_OUT, pick(fixed, R.id.time, 12, 11));
        assertEquals(TIME_OUT, pick(fixed, R.id.time, 11, 49));
    }

    @Test
    public void declineAnsweredWithAnEmptyReplyShowsTheConnectionError() throws Exception {
        list(new AdminNewOrdersFragment());
        SingleOrderActivity order = start(SingleOrderActivity.class, tapOrder(mMain, mList, 119)).get();
        AdminDeclineOrderActivity decline = start(AdminDeclineOrderActivity.class, menu(order, R.id.decline)).get();
        waitFor(() -> texts(decline.findViewById(R.id.list)).size() == 4);
        answer(Collections.singletonMap(APIClient.Methods.DECLINE_ORDER, ""));
        tapRow(decline.findViewById(R.id.list), 1);
        waitFor(() -> popupMessage(decline) != null);
        assertEquals(CONNECTION_ERROR, popupMessage(decline));
        assertFalse(decline.isFinishing());
    }

    @Test
    public void instagramReminderTakesOneTo360Minutes() {
        list(new AdminNewOrdersFragment());
        AdminAcceptOrderActivity instagram = acceptScreen(110);
        // 0 and 361 lie just outside 1 to 360. Each refusal's popup is closed by `press` before
        // the next attempt, and the order stays `NEW`.
        for (String refused : asList("0", "361")) {
            remind(instagram, refused);
            assertEquals("Enter a number of minutes from 1 to 360.", press(instagram, BUTTON_POSITIVE));
        }
        assertEquals(ApiServer.NEW, mServer.getOrderStatus(110));
        // 360, the upper bound, is accepted and stored.
        remind(instagram, "360");
        waitFor(instagram::isFinishing);
        assertEquals(Integer.valueOf(360), mServer.getOrderRemindBefore(110));
    }

    /**
     * Signs in as the admin, starts the main screen and shows the given list fragment, setting the
     * fields the other helpers read.
     */
    private void list(Fragment screen) {
        signIn("admin@example.com");
        mMain = startMain().get();
        mList = showList(mMain, screen);
    }

    /** The ids in the list, or null while it loads. */
    private List<Long> ids() {
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < mList.getAdapter().getItemCount(); i++) {
            ids.add(((OrdersAdapter) mList.getAdapter()).getItem(i).getId());
        }
        // A hidden list counts as loading even when its adapter still holds the old items.
        return mList.isShown() ? ids : null;
    }

    /**
     * Opens the order and then its accept screen; only the accept screen is returned.
     */
    private AdminAcceptOrderActivity acceptScreen(long id) {
        SingleOrderActivity order = start(SingleOrderActivity.class, tapOrder(mMain, mList, id)).get();
        return start(AdminAcceptOrderActivity.class, menu(order, R.id.accept)).get();
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // `setup` takes the activity through create, start and resume, so its views exist when
        // this returns.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Picks the toolbar's menu item; returns the intent it started, if any. */
    private static Intent menu(FragmentActivity activity, int id) {
        // Clearing first means the peek sees only what this action starts; it is null when the
        // action shows a popup instead, as cancel does.
        shadowOf(activity).clearNextStartedActivities();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
        return shadowOf(activity).peekNextStartedActivity();
    }

    private static void returnResult(Activity parent, Intent started, Activity child) {
        // Hands the child's result code and intent to the parent as the result for the intent that
        // started the child; `idle` lets the reload it triggers run.
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /**
     * Opens the field's picker, sets the date (year, month, day) or time (hour, minute) and
     * confirms; returns the popup's message (and closes it), or else the field's text.
     */
    private static String pick(FragmentActivity activity, int field, int... value) {
        activity.findViewById(field).performClick();
        idle();
        // Both the date and the time picker are found under the tag "datePicker"; the dialog's
        // class decides which update applies.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
        if (dialog instanceof DatePickerDialog) {
            ((DatePickerDialog) dialog).updateDate(value[0], value[1] - 1, value[2]);
        } else {
            ((TimePickerDialog) dialog).updateTime(value[0], value[1]);
        }
        ((AlertDialog) dialog).getButton(BUTTON_POSITIVE).performClick();
        // A popup after confirming means the value was refused; otherwise the field shows the
        // accepted value.
        return popupMessage(activity) != null ? press(activity, BUTTON_POSITIVE)
                : ((TextView) activity.findViewById(field)).getText().toString();
    }

    /** Presses a button of the shown popup; returns its message. */
    private static String press(FragmentActivity activity, int button) {
        String message = popupMessage(activity);
        // Reads the message before the click because the click dismisses the popup.
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("popup")).getDialog();
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
        return message;
    }

    /** Taps accept, types the minutes into the reminder prompt and presses OK; returns the preset minutes. */
    private static String remind(FragmentActivity activity, String minutes) {
        activity.findViewById(R.id.button_accept).performClick();
        idle();
        // The minutes field lives in the popup's dialog, not in the activity's layout.
        EditText field = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("popup"))
                .getDialog().findViewById(R.id.minutes);
        String preset = field.getText().toString();
        field.setText(minutes);
        press(activity, BUTTON_POSITIVE);
        return preset;
    }
}
