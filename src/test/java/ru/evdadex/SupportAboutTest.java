/*
 * Drives the Support and About screens through the drawer. The Support test types a message and
 * answers the screenshot pick with an image it puts in Robolectric's media store. It then waits
 * for Picasso to show the scaled preview and checks the mail intent with and without the
 * attachment. The About test checks that the WebView loads the page bundled in the app's assets.
 * The helpers click with a pause so the click debouncer re-arms, and find drawer rows by their
 * title.
 */
package ru.evdadex;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import ru.evdadex.ui.activities.MainActivity;
import ru.evdadex.ui.fragments.AboutFragment;
import ru.evdadex.ui.fragments.SupportFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SupportAboutTest extends AppTestCase {

    @Test
    public void supportMailsMessageWithPickedScreenshotAndDeleteRemovesIt() throws Exception {
        MainActivity activity = startMain().get();
        tapDrawerRow(activity, "Support");
        assertTrue(screen(activity) instanceof SupportFragment);
        View root = screen(activity).getView();
        ImageView preview = root.findViewById(R.id.screenshot);
        Button choose = root.findViewById(R.id.button_screenshot);
        ShadowActivity shadow = shadowOf(activity);

        ((EditText) root.findViewById(R.id.message)).setText("Orders do not load");
        click(choose);
        // getNextStartedActivity takes the intent off the shadow's queue, so each later call sees
        // only activities started after it.
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // The gallery's answer: the Uri of an image it holds (in Robolectric's media store).
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // 40x30 differs from the preview dimension read below, so a preview of that width shows
        // the app scaled the picked image rather than showing it as stored.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "shot.png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri picked = mApp.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        // The media store row gets a DATA path but no file; the test writes the PNG there itself
        // so Picasso has real bytes to decode.
        try (Cursor c = mApp.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        // The parent folder of the DATA path need not exist yet, and Files.write fails without it.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), png.toByteArray());
        // receiveResult hands the pick intent's result to the activity as if the gallery had
        // answered with the picked Uri.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        int size = activity.getResources().getDimensionPixelSize(R.dimen.support_image_size);
        // Picasso decodes on its own threads, so the check is polled until the preview holds a
        // bitmap scaled to support_image_size, not a placeholder.
        waitFor(() -> {
            SystemClock.sleep(200); // Picasso hands its results over in batches 200 ms apart
            return preview.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == size;
        });
        assertTrue(preview.isShown());
        assertTrue(root.findViewById(R.id.button_delete).isShown());
        // The button caption switches once a screenshot is attached and returns to its first text
        // after delete.
        assertEquals("Replace the screenshot", choose.getText().toString());
        // An image the gallery no longer has leaves the attachment as it was.
        click(choose);
        // The Uri names an id the media store is not expected to hold, so the app finds no image
        // for it.
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999999)));
        assertTrue(preview.isShown());

        click(root.findViewById(R.id.button_send));
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:support@helpdesk.example"), mail.getData());
        assertEquals("Orders do not load", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The stream is the file Uri of the picked image's DATA path, not the content Uri the
        // gallery returned, so the app resolves the pick to its file before mailing.
        assertEquals(Uri.fromFile(file), mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // After delete the preview and delete button hide, and the next mail still carries the
        // message but no stream extra.
        click(root.findViewById(R.id.button_delete));
        assertFalse(preview.isShown());
        assertFalse(root.findViewById(R.id.button_delete).isShown());
        assertEquals("Attach a screenshot", choose.getText().toString());
        click(root.findViewById(R.id.button_send));
        mail = shadow.getNextStartedActivity();
        assertEquals("Orders do not load", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void aboutLoadsBundledPage() throws Exception {
        MainActivity activity = startMain().get();
        tapDrawerRow(activity, "About");
        assertTrue(screen(activity) instanceof AboutFragment);
        WebView web = screen(activity).getView().findViewById(R.id.webview);
        // The shadow records the last URL given to loadUrl, which must be the asset page read
        // below.
        assertEquals("file:///android_asset/about.html", shadowOf(web).getLastLoadedUrl());
        try (InputStream in = mApp.getAssets().open("about.html")) {
            // Reading the asset proves about.html is packaged whole, at least up to its closing
            // tag.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("</html>"));
        }
    }

    /** Clicks, then lets the click debouncer re-arm. */
    private static void click(View v) {
        v.performClick();
        idle();
    }

    /** Taps the drawer row with this title as a finger would (down and up on it). */
    private static void tapDrawerRow(MainActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.drawer).findViewById(R.id.list);
        // Only rows laid out on screen are children, so a title scrolled out of the drawer ends in
        // fail.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (texts(row).contains(title)) {
                // tapRow takes an adapter position, which getChildAdapterPosition maps from the
                // row view.
                tapRow(list, list.getChildAdapterPosition(row));
                return;
            }
        }
        fail("no drawer row " + title);
    }
}
