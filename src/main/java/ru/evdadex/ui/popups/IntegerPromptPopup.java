/*
 * Prompts for a whole number in a dialog fragment with a message and two buttons configured
 * through the nested Builder. Each button reads the text field when clicked, parses it, and hands
 * the number with the dialog to that button's listener, if one is set. The field is prefilled with
 * the Builder's default value. A fragment made with the no-arg constructor shows only the field.
 */
package ru.evdadex.ui.popups;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import ru.evdadex.R;
import ru.evdadex.logger.Logger;

/**
 * The lint check is silenced because the Builder passes settings through a constructor instead of
 * fragment arguments.
 */
@SuppressLint("ValidFragment")
public class IntegerPromptPopup extends DialogFragment {

  public interface OnClickListener {

    void onClick(int integer, DialogInterface dialog);
  }

  /**
   * An unset default value stays 0, so the field then starts as "0".
   */
  public static class Builder {

    private String mMessage;
    private String mButton1Text;
    private String mButton2Text;
    private OnClickListener mButton1Listener;
    private OnClickListener mButton2Listener;
    private int mDefaultValue;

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

    int getDefaultValue() {
      return mDefaultValue;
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

    public Builder setDefaultValue(int minutes) {
      mDefaultValue = minutes;
      return this;
    }

    public IntegerPromptPopup build() {
      return new IntegerPromptPopup(this);
    }
  }

  private Builder mBuilder;
  private EditText mMinutes;

  /**
   * The no-arg constructor is the one the system uses to recreate a fragment. It leaves mBuilder
   * null, so the dialog then has no message and no buttons.
   */
  public IntegerPromptPopup() {
    mBuilder = null;
  }

  public IntegerPromptPopup(Builder builder) {
    mBuilder = builder;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    if (mBuilder != null) {
      builder.setMessage(mBuilder.getMessage());
      builder.setPositiveButton(mBuilder.getButton1Text(), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          // Text that is empty, is not a number, or is beyond int range (e.g. "3000000000") makes
          // Integer.valueOf throw; the error is logged and 0 is passed on, while "-5" gives -5.
          int minutes = 0;
          try {
            minutes = Integer.valueOf(mMinutes.getText().toString());
          } catch (Exception e) {
            Logger.debug("Incorrect cast: " + e);
          }
          // Without a listener the click does nothing more than the dialog's usual close on a
          // button press.
          if (mBuilder.getButton1Listener() != null) {
            mBuilder.getButton1Listener().onClick(minutes, dialog);
          }
        }
      }).setNegativeButton(mBuilder.getButton2Text(), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int id) {
          int minutes = 0;
          try {
            minutes = Integer.valueOf(mMinutes.getText().toString());
          } catch (Exception e) {
            Logger.debug("Incorrect cast: " + e);
          }
          if (mBuilder.getButton2Listener() != null) {
            mBuilder.getButton2Listener().onClick(minutes, dialog);
          }
        }
      });
    }

    // Set up dialog layout
    View v = LayoutInflater.from(getActivity()).inflate(R.layout.popup_integer_prompt, null);
    // The field is looked up again each time the dialog is created, and both click handlers read
    // it at click time, so they see the current field.
    mMinutes = v.findViewById(R.id.minutes);
    if (mBuilder != null) {
      mMinutes.setText(String.valueOf(mBuilder.getDefaultValue()));
    }
    mMinutes.requestFocus();
    builder.setView(v);

    // Create the AlertDialog object and return it
    return builder.create();
  }
}
