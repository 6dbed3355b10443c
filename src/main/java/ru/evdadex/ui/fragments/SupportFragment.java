/*
 * Lets the user write a support message, attach at most one image chosen from the device gallery,
 * and hand both to a mail app. showScreenShotChooser starts the gallery pick, and the result comes
 * back through onActivityResult. That method resolves the image's file path and passes it to
 * changeScreenShot, which is the one place that sets mScreenShotPath and switches the preview, the
 * delete button and the chooser label. send later reads that path to decide whether to attach a
 * file. All handlers use views that ButterKnife binds in onCreateView, so they depend on that
 * having run.
 */
package ru.evdadex.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;

import ru.evdadex.R;
import ru.evdadex.events.ChangeTitleEvent;
import ru.evdadex.events.DrawerClosedEvent;
import ru.evdadex.events.EventBus;
import ru.evdadex.ui.fragments.base.BaseFragment;

public class SupportFragment extends BaseFragment {

    /**
     * Request code that pairs the gallery pick with its result in onActivityResult.
     */
    private static final int ACTIVITY_SELECT_IMAGE = 100;

    /**
     * Null or empty means no attachment; it is written only in changeScreenShot.
     */
    private String mScreenShotPath;

    @InjectView(R.id.message) EditText mMessage;
    @InjectView(R.id.button_delete) Button mDeleteButton;
    @InjectView(R.id.button_screenshot) Button mChooseButton;
    @InjectView(R.id.screenshot) ImageView mScreenShot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        ButterKnife.inject(this, view);
        return view;
    }

    /**
     * When the drawer closes, posts the support title so the shared title shows this screen's
     * name.
     */
    @Subscribe @Override
    public void eventDrawerClosed(DrawerClosedEvent event) {
        EventBus.getInstance().post(new ChangeTitleEvent(getString(R.string.support)));
    }

    @OnClick(R.id.button_send)
    public void send(View v) {
        // ACTION_SENDTO with mailto data asks a mail app to compose the message: the subject, the
        // typed text and, if a screenshot is set, its file as EXTRA_STREAM.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Helpdesk.example Android Support");
        // After deleteScreenShot the path is null, so no stream extra is added.
        if (mScreenShotPath != null && !mScreenShotPath.isEmpty()) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mScreenShotPath)));
        }
        intent.putExtra(Intent.EXTRA_TEXT, mMessage.getText().toString());
        intent.setData(Uri.parse("mailto:support@helpdesk.example"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @OnClick(R.id.button_screenshot)
    public void showScreenShotChooser(View view) {
        // ACTION_PICK on the external images content URI asks a gallery app to return the content
        // URI of one chosen image.
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        );
        startActivityForResult(i, ACTIVITY_SELECT_IMAGE);
    }

    @OnClick(R.id.button_delete)
    public void deleteScreenShot(View v) {
        changeScreenShot(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        switch (requestCode) {
            case ACTIVITY_SELECT_IMAGE:
                // A cancelled pick returns another result code and leaves the current attachment
                // and preview unchanged.
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedImage = imageReturnedIntent.getData();
                    // The DATA column gives the image's filesystem path, which changeScreenShot
                    // loads with a "file:" prefix and send wraps in a File URI.
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    // An image the gallery no longer has leaves the attachment as it was.
                    Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                    try {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            changeScreenShot(cursor.getString(columnIndex));
                        }
                    } finally {
                        // Closing in finally releases the cursor even if changeScreenShot throws.
                        cursor.close();
                    }
                }
                break;
        }
    }

    /**
     * A null or empty path hides the preview and the delete button and resets the label to
     * "choose". Any other path shows a square, centre-cropped preview and a "replace" label. For
     * example, deleteScreenShot passes null and takes the first branch.
     */
    private void changeScreenShot(String path) {
        mScreenShotPath = path;
        if (mScreenShotPath != null && !mScreenShotPath.isEmpty()) {
            mScreenShot.setAdjustViewBounds(true);
            // The placeholder shows until Picasso finishes loading. Both resize sides come from
            // the same dimension, so the preview is square.
            Picasso.with(getActivity())
                    .load("file:" + mScreenShotPath)
                    .resizeDimen(R.dimen.support_image_size, R.dimen.support_image_size)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .into(mScreenShot);
            mScreenShot.setVisibility(View.VISIBLE);
            mDeleteButton.setVisibility(View.VISIBLE);
            mChooseButton.setText(R.string.support_screenshot_replace);
        } else {
            mScreenShot.setVisibility(View.GONE);
            mDeleteButton.setVisibility(View.GONE);
            mChooseButton.setText(R.string.support_screenshot_choose);
        }
    }

}
