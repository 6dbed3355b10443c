/*
 * Shows a dialog fragment with a message and two buttons, all taken from the nested Builder. A
 * click on either button passes the dialog to that button's listener, if one was set. A fragment
 * made with the no-arg constructor has a null Builder and shows an empty dialog.
 */
package ru.evdadex.ui.popups;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

/**
 * The lint check is silenced because settings arrive through the Builder constructor rather than
 * fragment arguments.
 */
@SuppressLint("ValidFragment")
public class TwoButtonPopup extends DialogFragment {

  public interface OnClickListener {

    void onClick(DialogInterface dialog);
  }

  /**
   * Button 1 becomes the positive button and button 2 the negative one; an unset text or listener
   * stays null.
   */
  public static class Builder {

    private String mMessage;
    private String mButton1Text;
    private String mButton2Text;
    private OnClickListener mButton1Listener;
    private OnClickListener mButton2Listener;

    String getMessage() {
      return mMessage;
    }

    String getButton1Text() {
      return mButton1Text;
    }

    String getButton2Text() {
      return mButton2Text;
    }

    OnClickListener getButton1Listener() {
      return mButton1Listener;
    }

    OnClickListener getButton2Listener() {
      return mButton2Listener;
    }

    public Builder setMessage(String message) {
      mMessage = message;
      return this;
    }

    public Builder setButton1(String text, OnClickListener onclick) {
      mButton1Text = text;
      mButton1Listener = onclick;
      return this;
    }

    public Builder setButton2(String text, OnClickListener onclick) {
      mButton2Text = text;
      mButton2Listener = onclick;
      return this;
    }

    public TwoButtonPopup build() {
      return new TwoButtonPopup(this);
    }
  }

  private Builder mBuilder;

  /**
   * The system calls this constructor when it recreates the fragment, and mBuilder then stays
   * null.
   */
  public TwoButtonPopup() {
    mBuilder = null;
  }

  public TwoButtonPopup(Builder builder) {
    mBuilder = builder;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    // With no Builder, neither message nor buttons are set, so the created dialog is empty.
    if (mBuilder != null) {
      builder.setMessage(mBuilder.getMessage());
      builder.setPositiveButton(mBuilder.getButton1Text(), new DialogInterface.OnClickListener
          () {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          // A null listener makes the click do nothing beyond the dialog's usual close on a button
          // press.
          if (mBuilder.getButton1Listener() != null) {
            mBuilder.getButton1Listener().onClick(dialog);
          }
        }
      }).setNegativeButton(mBuilder.getButton2Text(),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              if (mBuilder.getButton2Listener() != null) {
                mBuilder.getButton2Listener().onClick(dialog);
              }
            }
          });
    }

    // Create the AlertDialog object and return it
    return builder.create();
  }
}
