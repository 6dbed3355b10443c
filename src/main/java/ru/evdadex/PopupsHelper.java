package ru.evdadex;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.evdadex.logger.Logger;
import ru.evdadex.response.BaseResponse;
import ru.evdadex.ui.popups.IntegerPromptPopup;
import ru.evdadex.ui.popups.TwoButtonPopup;

/**
 * Shows the app's popups as dialog fragments of the given activity and remembers them, so
 * dismissAllPopupDialogs can close them.
 */
public final class PopupsHelper {

    private static final String POPUP_TAG = "popup";

    private static final List<WeakReference<DialogFragment>> sPopups = new ArrayList<>();

    private PopupsHelper() {}

    /**
     * A message with a single R.string.ok button that closes it.
     */
    public static void showOneButtonPopup(FragmentActivity activity, int messageResId) {
        if (activity != null) {
            show(activity, OneButtonPopup.newInstance(activity.getString(messageResId)));
        }
    }

    /**
     * Shows the server's error text. The method name and error code only go to the log.
     */
    public static void showOneButtonPopup(FragmentActivity activity, String methodName, BaseResponse.Error error) {
        Logger.warn("Error in " + methodName + ": " + error.getErrorCode() + " " + error.getErrorMsg());
        show(activity, OneButtonPopup.newInstance(error.getErrorMsg()));
    }

    public static void showTwoButtonPopup(FragmentActivity activity, int messageResId,
            int button1ResId, TwoButtonPopup.OnClickListener button1Listener,
            int button2ResId, TwoButtonPopup.OnClickListener button2Listener) {
        show(activity, new TwoButtonPopup.Builder()
                .setMessage(activity.getString(messageResId))
                .setButton1(activity.getString(button1ResId), button1Listener)
                .setButton2(activity.getString(button2ResId), button2Listener)
                .build());
    }

    /**
     * A number prompt prefilled with defaultValue; both listeners get the number typed.
     */
    public static void showIntegerPromptPopup(FragmentActivity activity, int messageResId,
            int button1ResId, IntegerPromptPopup.OnClickListener button1Listener,
            int button2ResId, IntegerPromptPopup.OnClickListener button2Listener, int defaultValue) {
        show(activity, new IntegerPromptPopup.Builder()
                .setMessage(activity.getString(messageResId))
                .setButton1(activity.getString(button1ResId), button1Listener)
                .setButton2(activity.getString(button2ResId), button2Listener)
                .setDefaultValue(defaultValue)
                .build());
    }

    /**
     * Closes every popup shown through this helper in the activity.
     */
    public static void dismissAllPopupDialogs(FragmentActivity activity) {
        Iterator<WeakReference<DialogFragment>> it = sPopups.iterator();
        while (it.hasNext()) {
            DialogFragment popup = it.next().get();
            if (popup == null) {
                it.remove();
            } else if (popup.getActivity() == activity) {
                popup.dismissAllowingStateLoss();
                it.remove();
            }
        }
    }

    /**
     * A request may answer after its screen is gone or stopped; then no popup is shown.
     */
    private static void show(FragmentActivity activity, DialogFragment popup) {
        if (activity == null || activity.getSupportFragmentManager().isStateSaved()) {
            Logger.warn("Popup dropped, its screen is gone");
            return;
        }
        popup.show(activity.getSupportFragmentManager(), POPUP_TAG);
        sPopups.add(new WeakReference<>(popup));
    }

    /**
     * A message with one R.string.ok button. The message is kept in the arguments, so it survives
     * the fragment being re-created.
     */
    public static class OneButtonPopup extends DialogFragment {

        private static final String BUNDLE_MESSAGE = "message";

        static OneButtonPopup newInstance(String message) {
            Bundle args = new Bundle();
            args.putString(BUNDLE_MESSAGE, message);
            OneButtonPopup popup = new OneButtonPopup();
            popup.setArguments(args);
            return popup;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(getArguments().getString(BUNDLE_MESSAGE))
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
    }
}
