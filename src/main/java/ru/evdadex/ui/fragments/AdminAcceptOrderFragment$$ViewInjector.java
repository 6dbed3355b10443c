/*
 * Wires the accept-order screen's views to AdminAcceptOrderFragment: it fills the two label fields
 * and the two input fields, and routes clicks and focus changes to the fragment's handlers. The
 * date and time inputs each get both a click listener and a focus listener, both ending in a
 * showDatePicker overload, while the two image buttons and the accept button get click listeners
 * only. reset clears the four view fields but leaves the listeners attached to the views.
 */
package ru.evdadex.ui.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AdminAcceptOrderFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ru.evdadex.ui.fragments.AdminAcceptOrderFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, ru.evdadex.R.id.date_label, "field 'mDateLabel'");
    target.mDateLabel = (TextView) view;
    view = finder.findRequiredView(source, ru.evdadex.R.id.time_label, "field 'mTimeLabel'");
    target.mTimeLabel = (TextView) view;
    // The failure message names every binding on this id, because a missing date view breaks the
    // field and both handler bindings at once.
    view = finder.findRequiredView(source, ru.evdadex.R.id.date, "field 'mDate', method 'showDatePicker', and method 'showDatePicker'");
    target.mDate = (EditText) view;
    // DebouncingOnClickListener drops rapid repeated clicks, so a burst of taps reaches the
    // handler once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.showDatePicker(p0);
        }
      });
    ((android.view.View) view).setOnFocusChangeListener(
        new android.view.View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(
            android.view.View p0, 
            boolean p1
          ) {
            target.showDatePicker(p0, p1);
          }
        });
    view = finder.findRequiredView(source, ru.evdadex.R.id.time, "field 'mTime', method 'showDatePicker', and method 'showDatePicker'");
    target.mTime = (EditText) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.showDatePicker(p0);
        }
      });
    ((android.view.View) view).setOnFocusChangeListener(
        new android.view.View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(
            android.view.View p0, 
            boolean p1
          ) {
            target.showDatePicker(p0, p1);
          }
        });
    // The image ids bind only a method, so their views are not kept in any field.
    view = finder.findRequiredView(source, ru.evdadex.R.id.date_image, "method 'dateImageClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.dateImageClick(p0);
        }
      });
    view = finder.findRequiredView(source, ru.evdadex.R.id.time_image, "method 'timeImageClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.timeImageClick(p0);
        }
      });
    view = finder.findRequiredView(source, ru.evdadex.R.id.button_accept, "method 'accept'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.accept(p0);
        }
      });
  }

  public static void reset(ru.evdadex.ui.fragments.AdminAcceptOrderFragment target) {
    target.mDateLabel = null;
    target.mTimeLabel = null;
    target.mDate = null;
    target.mTime = null;
  }
}
