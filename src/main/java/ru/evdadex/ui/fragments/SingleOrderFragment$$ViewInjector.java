/*
 * Binds the views of a SingleOrderFragment to its fields through ButterKnife's Finder, and clears
 * them again. inject looks up each view by resource id in the source, casts it to the field's
 * declared widget type and stores it on the target. It also attaches a debounced click handler
 * that calls back into the fragment. reset sets each field that inject bound back to null.
 */
package ru.evdadex.ui.fragments;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import ru.evdadex.R;

public class SingleOrderFragment$$ViewInjector {
  /**
   * Each lookup is required, so an id that is absent from the source fails inside
   * findRequiredView. The quoted text names the field, so that failure can say which binding
   * broke. A view of the wrong widget type fails at its cast.
   */
  public static void inject(Finder finder, final ru.evdadex.ui.fragments.SingleOrderFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.spot, "field 'mSpot'");
    target.mSpot = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.type, "field 'mType'");
    target.mType = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.decline_reason, "field 'mDeclineReason'");
    target.mDeclineReason = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.decline_reason_title, "field 'mDeclineReasonTitle'");
    target.mDeclineReasonTitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.duration, "field 'mDuration'");
    target.mDuration = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.price, "field 'mPrice'");
    target.mPrice = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.task_text, "field 'mTaskText'");
    target.mTaskText = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.task_original, "field 'mTaskOriginal'");
    target.mTaskOriginal = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.task_images_root, "field 'mTaskImagesRoot'");
    target.mTaskImagesRoot = (android.widget.HorizontalScrollView) view;
    view = finder.findRequiredView(source, R.id.task_images, "field 'mTaskImages'");
    target.mTaskImages = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.task_video, "field 'mTaskVideo'");
    target.mTaskVideo = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.task_audio, "field 'mTaskAudio'");
    target.mTaskAudio = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.task_link, "field 'mTaskLink'");
    target.mTaskLink = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.add_to_instagram_attention, "field 'mAddToInstagramAttention'");
    target.mAddToInstagramAttention = (android.widget.TextView) view;
    // One lookup serves both the Button field and the click binding, which is why its description
    // names the field and the method.
    view = finder.findRequiredView(source, R.id.add_to_instagram, "field 'mAddToInstagram' and method 'addToInstagramClick'");
    target.mAddToInstagram = (android.widget.Button) view;
    // DebouncingOnClickListener passes the click on through doClick. The anonymous class captures
    // the final target, so later clicks reach the same fragment instance.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(View view) {
          target.addToInstagramClick(view);
        }
      });
  }

  /**
   * Nulls exactly the seventeen fields that inject assigned. Views are no longer held after this,
   * and any field read afterwards is null.
   */
  public static void reset(ru.evdadex.ui.fragments.SingleOrderFragment target) {
    target.mSpot = null;
    target.mType = null;
    target.mDate = null;
    target.mTime = null;
    target.mDeclineReason = null;
    target.mDeclineReasonTitle = null;
    target.mDuration = null;
    target.mPrice = null;
    target.mTaskText = null;
    target.mTaskOriginal = null;
    target.mTaskImagesRoot = null;
    target.mTaskImages = null;
    target.mTaskVideo = null;
    target.mTaskAudio = null;
    target.mTaskLink = null;
    target.mAddToInstagramAttention = null;
    target.mAddToInstagram = null;
  }
}
