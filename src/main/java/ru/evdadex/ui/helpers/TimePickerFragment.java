/*
 * Shows a 24-hour time picker that starts at the hour and minute of a Calendar passed in the
 * fragment arguments. When the user sets a time, it posts a CalendarChoosedEvent on the shared
 * EventBus carrying that time and the view id from the arguments, so the receiver can tell which
 * field asked.
 */
package ru.evdadex.ui.helpers;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import java.util.Calendar;

import ru.evdadex.events.CalendarChoosedEvent;
import ru.evdadex.events.EventBus;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

  public static final String BUNDLE_CALENDAR = "calendar";
  public static final String BUNDLE_VIEW_ID = "viewId";

  private int mViewId;
  /**
   * Becomes true after the first post, so any later onTimeSet on this same instance posts nothing.
   */
  private boolean mIsFired = false;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // The arguments must carry a Calendar under BUNDLE_CALENDAR; Bundle.getInt yields 0 when no
    // view id was put in.
    mViewId = getArguments().getInt(BUNDLE_VIEW_ID);
    Calendar c = (Calendar) getArguments().getSerializable(BUNDLE_CALENDAR);
    int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
    int minute = c.get(Calendar.MINUTE);
    return new TimePickerDialog(getActivity(), this, hourOfDay, minute, true);
  }

  @Override
  public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    if (!mIsFired) {
      // Only hour and minute come from the picker; the date, seconds and milliseconds are those of
      // the moment of the click.
      Calendar c = Calendar.getInstance();
      c.set(Calendar.HOUR_OF_DAY, hourOfDay);
      c.set(Calendar.MINUTE, minute);
      EventBus.getInstance().post(new CalendarChoosedEvent(c, mViewId));
      mIsFired = true;
    }
  }
}
