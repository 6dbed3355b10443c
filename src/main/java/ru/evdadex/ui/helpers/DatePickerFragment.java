package ru.evdadex.ui.helpers;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

import ru.evdadex.events.CalendarChoosedEvent;
import ru.evdadex.events.EventBus;

/**
 * Shows a date picker seeded from the "calendar" argument and posts the chosen date on the event
 * bus, tagged with the view id from the "viewId" argument. The date twin of TimePickerFragment.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String BUNDLE_CALENDAR = "calendar";
    public static final String BUNDLE_VIEW_ID = "viewId";

    private int mViewId;
    private boolean mIsFired = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mViewId = getArguments().getInt(BUNDLE_VIEW_ID);
        // Both arguments must be set; only the year, month and day of the passed calendar seed
        // the picker.
        Calendar c = (Calendar) getArguments().getSerializable(BUNDLE_CALENDAR);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Posts at most once per fragment instance.
        if (!mIsFired) {
            // Starts from now, so only the date comes from the picker and the time of day is now.
            Calendar c = Calendar.getInstance();
            c.set(year, month, dayOfMonth);
            EventBus.getInstance().post(new CalendarChoosedEvent(c, mViewId));
            mIsFired = true;
        }
    }
}
