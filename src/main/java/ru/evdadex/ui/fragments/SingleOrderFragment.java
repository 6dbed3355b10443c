/*
 * Shows one order, taken from the hosting activity's intent, and lets the user cancel it or share
 * its first task image to Instagram. onCreateView binds the views, then initView fills them
 * through a chain of setters that each read the shared mOrder. A cancel arrives as a bus event,
 * sends a cancel request and finishes the activity on success. Sharing runs from a confirm popup
 * to a clipboard copy, a background download, a save to external storage and a send intent. A flag
 * set after the send makes onResume show a follow-up popup when the user returns.
 */
package ru.evdadex.ui.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.evdadex.APIClient;
import ru.evdadex.PopupsHelper;
import ru.evdadex.PreferencesHelper;
import ru.evdadex.R;
import ru.evdadex.events.CancelOrderEvent;
import ru.evdadex.logger.Logger;
import ru.evdadex.models.Order;
import ru.evdadex.models.Task;
import ru.evdadex.models.TaskImage;
import ru.evdadex.response.BaseResponse;
import ru.evdadex.response.SimplyNumberResponse;
import ru.evdadex.ui.activities.ImageViewActivity;
import ru.evdadex.ui.activities.SingleOrderActivity;
import ru.evdadex.ui.fragments.base.BaseInnerFragment;
import ru.evdadex.ui.popups.TwoButtonPopup;

public class SingleOrderFragment extends BaseInnerFragment {

    /**
     * These are assigned by SingleOrderFragment$$ViewInjector.inject in onCreateView and stay null
     * until then.
     */
    @InjectView(R.id.spot) TextView mSpot;
    @InjectView(R.id.type) TextView mType;
    @InjectView(R.id.date) TextView mDate;
    @InjectView(R.id.time) TextView mTime;
    @InjectView(R.id.decline_reason) TextView mDeclineReason;
    @InjectView(R.id.decline_reason_title) TextView mDeclineReasonTitle;
    @InjectView(R.id.duration) TextView mDuration;
    @InjectView(R.id.price) TextView mPrice;
    @InjectView(R.id.task_text) TextView mTaskText;
    @InjectView(R.id.task_original) TextView mTaskOriginal;
    @InjectView(R.id.task_images_root) HorizontalScrollView mTaskImagesRoot;
    @InjectView(R.id.task_images) LinearLayout mTaskImages;
    @InjectView(R.id.task_video) TextView mTaskVideo;
    @InjectView(R.id.task_audio) TextView mTaskAudio;
    @InjectView(R.id.task_link) TextView mTaskLink;
    @InjectView(R.id.add_to_instagram_attention) TextView mAddToInstagramAttention;
    @InjectView(R.id.add_to_instagram) Button mAddToInstagram;

    /**
     * Read once from the intent in onCreateView. initView finishes the activity when it is null,
     * and the setters rely on it being non-null.
     */
    private Order mOrder;

    /**
     * Becomes true only after the Instagram share activity has started. onResume clears it, so the
     * follow-up popup shows once per share.
     */
    private boolean mIsSentToInstagram = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the returned view is attached by the fragment's container,
        // not here.
        View rootView = inflater.inflate(R.layout.fragment_single_order, container, false);
        // Must run before initView, since every setter writes to the bound fields.
        ButterKnife.inject(this, rootView);

        // A missing extra yields null, which initView handles by finishing the activity.
        mOrder = (Order) getActivity().getIntent().getSerializableExtra(SingleOrderActivity.INTENT_ORDER);
        initView();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is true when the user comes back after a successful send to Instagram.
        if (mIsSentToInstagram) {
            PopupsHelper.showOneButtonPopup(getActivity(), R.string.single_order_instagram_will_be_checked);
            mIsSentToInstagram = false;
        }
    }

    /**
     * Runs when a CancelOrderEvent is posted. The event itself is never read, which is why the
     * retry below can pass null.
     */
    @Subscribe
    public void eventCancelOrder(CancelOrderEvent event) {

        // The dialog cannot be cancelled and stays up until one of the two callbacks dismisses it.
        final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
        // The parameters are filled by an instance initializer of an anonymous HashMap. The order
        // id is sent as its decimal string.
        APIClient.getAPI().request(new HashMap<String, String>() {{
            put("method", APIClient.Methods.CANCEL_ORDER);
            put("access_token", PreferencesHelper.getString(getActivity(), PreferencesHelper.Data.TOKEN));
            put("order_id", String.valueOf(mOrder.getId()));
        }}, new Callback<Response>() {
            @Override
            public void success(Response resp, Response response) {
                dialog.dismiss();
                SimplyNumberResponse cancelResponse = APIClient.respToObj(resp, SimplyNumberResponse.class);
                // An empty or unreadable reply is shown as a connection error.
                if (cancelResponse == null) {
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
                    return;
                }
                BaseResponse.Error error = cancelResponse.getError();
                // No error means the cancel succeeded, and finishing the activity closes this
                // screen. Otherwise the error is shown in a popup tied to the cancel method.
                if (error == null) {
                    getActivity().finish();
                } else {
                    PopupsHelper.showOneButtonPopup(getActivity(), APIClient.Methods.CANCEL_ORDER, error);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dialog.dismiss();
                // a dropped connection is retried
                if (retrofitError.toString().contains("java.io.EOFException")) {
                    // Calling the method again opens a fresh progress dialog and sends the same
                    // request once more.
                    eventCancelOrder(null);
                } else {
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
                }
            }


        });
    }

    @OnClick(R.id.add_to_instagram)
    public void addToInstagramClick(View view) {
        // Only the OK button continues to the sharing path; cancel just dismisses the popup.
        PopupsHelper.showTwoButtonPopup(getActivity(),
                R.string.single_order_instagram_disclaimer,
                R.string.single_order_instagram_ok, new TwoButtonPopup.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        // get(0) below needs at least one image, so a null or empty list ends with
                        // the image error popup instead.
                        if (mOrder.getTask().getImages() != null && mOrder.getTask().getImages().size() > 0) {
                            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            // The task text reaches the clipboard before the download starts, so
                            // it is there even when the image later fails.
                            ClipData clip = ClipData.newPlainText("Evdadex", mOrder.getTask().getText());
                            clipboard.setPrimaryClip(clip);

                            loadBitmap(mOrder.getTask().getImages().get(0).getUrl());
                        } else {
                            PopupsHelper.showOneButtonPopup(getActivity(), R.string.single_order_instagram_image_error);
                        }
                    }
                }, R.string.cancel, new TwoButtonPopup.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
    }

    private void initView() {
        // Returning here keeps every setter from running with a null order.
        if (mOrder == null) {
            getActivity().finish();
            return;
        }

        // The setters run in this order inside one try. An NPE in any of them skips all later ones
        // and is only logged, leaving those views as inflated. For example, a null task throws in
        // setViewType. The date, decline reason, duration, price, task and Instagram views then
        // stay unchanged.
        try {
            setViewSpot();
            setViewType();
            setViewDate();
            setViewDeclineReason();
            setViewDuration();
            setViewPrice();
            setViewTask();
            setAddToInstagram();

        } catch(NullPointerException e) {
            Logger.debug("NPE: " + e);
        }
    }

    private void setViewSpot() {
        if (mOrder.getSpot() != null) mSpot.setText(mOrder.getSpot().getName());

        // The empty icon covers a missing spot or provider. Any provider string other than the
        // three compared below gets the ok icon.
        int resource = R.drawable.ic_social_empty;
        if (mOrder.getSpot() != null && mOrder.getSpot().getProvider() != null) {
            if (mOrder.getSpot().getProvider().equals("vkontakte")) {
                resource = R.drawable.ic_social_vk;
            } else if (mOrder.getSpot().getProvider().equals("facebook")) {
                resource = R.drawable.ic_social_fb;
            } else if (mOrder.getSpot().getProvider().equals("instagram")) {
                resource = R.drawable.ic_social_instagram;
            } else {
                resource = R.drawable.ic_social_ok;
            }
        }

        // The icon is placed on the left, with no drawable on the other three sides.
        mSpot.setCompoundDrawablesWithIntrinsicBounds(resource, 0, 0, 0);
    }

    private void setViewType() {
        mType.setText(mOrder.getTask().getTypeName());
    }

    private void setViewDate() {
        // The publish value is used only for statuses accepted by isShowPublishDt and only when it
        // contains "T". It is split around "T", with the part before shown as the date and the
        // part after as the time. All other cases show start values, or a start–end range when the
        // date or time is flexible.
        if (isShowPublishDt(mOrder) && mOrder.getPublishDt() != null && mOrder.getPublishDt().contains("T")) {
            String[] publishDt = mOrder.getPublishDt().split("T");
            mDate.setText(publishDt[0]);
            mTime.setText(publishDt[1]);
        } else {
            if (mOrder.getIsFlexDate()) {
                mDate.setText(getString(R.string.orders_text_date_range, mOrder.getStartDate(), mOrder.getEndDate()));
            } else {
                mDate.setText(mOrder.getStartDate());
            }

            if (mOrder.getIsFlexTime()) {
                mTime.setText(getString(R.string.orders_text_date_range, mOrder.getStartTime(), mOrder.getEndTime()));
            } else {
                mTime.setText(mOrder.getStartTime());
            }
        }
    }

    private void setViewDeclineReason() {
        // An empty message is treated like a missing one, so the title is never shown without
        // text.
        if (mOrder.getDeclineMessage() == null || mOrder.getDeclineMessage().isEmpty()) {
            mDeclineReason.setVisibility(View.GONE);
            mDeclineReasonTitle.setVisibility(View.GONE);
        } else {
            mDeclineReason.setText(mOrder.getDeclineMessage());
            mDeclineReason.setVisibility(View.VISIBLE);
            mDeclineReasonTitle.setVisibility(View.VISIBLE);
        }
    }

    private void setViewDuration() {
        // Both values are cast to int before formatting, so any fractional part is dropped.
        mDuration.setText(getString(R.string.single_order_duration_format, (int)mOrder.getFirstTime(), (int)mOrder.getTotalTime()));
    }

    private void setViewPrice() {
        mPrice.setText(getString(R.string.single_order_price_format, mOrder.getPrice()));
    }

    /**
     * A null task leaves all task views as the layout inflated them. A post, or a missing original
     * URL, shows the plain text. Otherwise the message is shown with a link to the original.
     */
    private void setViewTask() {
        final Task task = mOrder.getTask();
        if (task == null) return;

        if (task.getType() == Task.TYPE_POST || task.getOriginalUrl() == null) {
            mTaskText.setText(task.getText());
            mTaskOriginal.setVisibility(View.GONE);
        } else {
            mTaskText.setText(task.getMessage());
            setTaskViewOriginal(task);
        }

        // Images, video, audio and link are set for both text branches above.
        setTaskViewImages(task);
        setTaskViewVideo(task);
        setTaskViewAudio(task);
        setTaskViewLink(task);
    }

    private void setAddToInstagram() {
        SingleOrderActivity.Type type = (SingleOrderActivity.Type) getActivity().getIntent().getSerializableExtra(SingleOrderActivity.INTENT_TYPE);

        // All five conditions must hold. The button and its notice share one visibility, so they
        // always show or hide together.
        if (type == SingleOrderActivity.Type.ADMIN &&
                mOrder.getSpot() != null &&
                mOrder.getSpot().getProvider() != null &&
                mOrder.getSpot().getProvider().equals("instagram") &&
                mOrder.getStatus() == 1) {
            mAddToInstagramAttention.setVisibility(View.VISIBLE);
            mAddToInstagram.setVisibility(View.VISIBLE);
        } else {
            mAddToInstagramAttention.setVisibility(View.GONE);
            mAddToInstagram.setVisibility(View.GONE);
        }
    }

    private void setTaskViewOriginal(final Task task) {
        mTaskOriginal.setVisibility(View.VISIBLE);
        mTaskOriginal.setText(task.getOriginalUrl());
        mTaskOriginal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = task.getOriginalUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });
    }

    private void setTaskViewImages(final Task task) {
        // A null list hides the whole image row. An empty list leaves the row visible with no
        // thumbnails.
        if (task.getImages() == null) {
            mTaskImagesRoot.setVisibility(View.GONE);
        } else {
            for (final TaskImage image : task.getImages()) {
                ImageView iv = new ImageView(getActivity());

                // The same dimension is used as both minimum and maximum, so each thumbnail is a
                // fixed square that matches Picasso's resize below. The right padding spaces
                // thumbnails apart.
                int size = (int) getResources().getDimension(R.dimen.order_image_size);
                iv.setAdjustViewBounds(true);
                iv.setMaxWidth(size);
                iv.setMaxHeight(size);
                iv.setMinimumWidth(size);
                iv.setMinimumHeight(size);
                iv.setPadding(0, 0, (int) getResources().getDimension(R.dimen.order_image_padding), 0);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                        // The final loop variable lets each listener open its own image's URL.
                        intent.putExtra(ImageViewActivity.INTENT_IMAGE_URL, image.getUrl());
                        startActivity(intent);
                    }
                });
                mTaskImages.addView(iv);

                // Picasso loads in the background and shows the placeholder until the cropped
                // image arrives.
                Picasso.with(getActivity())
                        .load(image.getUrl())
                        .resizeDimen(R.dimen.order_image_size, R.dimen.order_image_size)
                        .centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .into(iv);
            }
        }
    }

    private void setTaskViewVideo(final Task task) {
        // The video text comes from the layout; only the click target and the underline are set
        // here.
        if (task.getVideo() != null) {
            mTaskVideo.setVisibility(View.VISIBLE);
            mTaskVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = task.getVideo().getUrl();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });
            // OR-ing in the flag keeps the paint flags already set and adds the underline.
            mTaskVideo.setPaintFlags(mTaskVideo.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            mTaskVideo.setVisibility(View.GONE);
        }
    }

    private void setTaskViewAudio(final Task task) {
        if (task.getAudio() != null) {
            mTaskAudio.setVisibility(View.VISIBLE);
            // The label is built from the artist and the title, in the order the format string
            // expects.
            mTaskAudio.setText(getString(R.string.single_order_audio_format, task.getAudio().getArtist(), task.getAudio().getTitle()));
            mTaskAudio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = task.getAudio().getUrl();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });
            mTaskAudio.setPaintFlags(mTaskAudio.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            mTaskAudio.setVisibility(View.GONE);
        }
    }

    private void setTaskViewLink(final Task task) {
        // An empty link string is treated like null and hides the view.
        if (task.getLinkUrl() != null && !task.getLinkUrl().isEmpty()) {
            mTaskLink.setVisibility(View.VISIBLE);
            mTaskLink.setText(task.getLinkUrl());
            mTaskLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = task.getLinkUrl();
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(browserIntent);
                }
            });
            mTaskLink.setPaintFlags(mTaskLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        } else {
            mTaskLink.setVisibility(View.GONE);
        }
    }

    private boolean isShowPublishDt(Order order) {
        // Returns true only for status codes 1, 5, 13 and 14; setViewDate uses the start and end
        // fields for every other status.
        return (order.getStatus() == 1 ||
                order.getStatus() == 13 ||
                order.getStatus() == 5 ||
                order.getStatus() == 14);
    }

    private void loadBitmap(final String url) {
        // onPreExecute and onPostExecute run on the UI thread, while doInBackground runs off it.
        // The download therefore happens between showing and dismissing the dialog.
        new AsyncTask<Void, Void, Bitmap>() {
            private ProgressDialog mDialog;

            @Override
            protected void onPreExecute() {
                mDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), true);
            }

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = null;
                // try-with-resources closes the stream. An IOException leaves the bitmap null, and
                // so does data that BitmapFactory cannot decode. Both end in the image error
                // popup.
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The dialog is dismissed before any popup or share screen appears.
                if (mDialog != null) mDialog.dismiss();

                if (bitmap != null) {
                    // The file name is fixed, so each share overwrites the previous image. An
                    // image that could not be saved is not shared.
                    String path = Environment.getExternalStorageDirectory() + File.separator + "image.jpg";
                    if (!saveBitmap(bitmap, path)) {
                        PopupsHelper.showOneButtonPopup(getActivity(), R.string.single_order_instagram_image_error);
                        return;
                    }

                    // The send intent is limited to the Instagram package. If that app is missing,
                    // startActivity throws ActivityNotFoundException, which is caught below. The
                    // flag is set only when the start succeeds.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("image/*");
                    share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    share.putExtra(Intent.EXTRA_TEXT, mOrder.getTask().getText());
                    share.setPackage("com.instagram.android");
                    try {
                        startActivity(share);
                        mIsSentToInstagram = true;
                    } catch (ActivityNotFoundException e) {
                        PopupsHelper.showOneButtonPopup(getActivity(), R.string.single_order_instagram_no_app);
                    }
                } else {
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.single_order_instagram_image_error);
                }
            }
        }.execute();
    }

    /**
     * Writes JPEG at quality 100. Errors are printed and not rethrown; false tells the caller that
     * the image was not saved. The stream is closed on every path.
     */
    private boolean saveBitmap(Bitmap bmp, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // compress's own result is returned as is, and the finally block still closes the
            // stream after a return or an exception.
            return bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);

        } catch (Exception e) {
            e.printStackTrace();
            return false;

        } finally {
            try{
                if (out != null) out.close();
            } catch(IOException e) {
                Logger.error(e);
            }
        }
    }
}
