/*
 * Lets an admin accept an order by choosing its publish date and time within the bounds the order
 * allows, then sends them to the server. onCreateView reads the order from the host activity's
 * intent, parses its start and end date and time, and fills the labels and fields. Typing into the
 * fields is disabled, so their values come only from pickers. A tap or focus opens a picker, and
 * the picked calendar returns as a CalendarChoosedEvent that is checked against the order's range
 * before it replaces the field. accept asks Instagram orders for a reminder, then posts the
 * request.
 */
package ru.evdadex.ui.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import ru.evdadex.APIClient;
import ru.evdadex.App;
import ru.evdadex.PopupsHelper;
import ru.evdadex.PreferencesHelper;
import ru.evdadex.R;
import ru.evdadex.events.ActivityMenuAcceptEvent;
import ru.evdadex.events.CalendarChoosedEvent;
import ru.evdadex.logger.Logger;
import ru.evdadex.models.Order;
import ru.evdadex.response.BaseResponse;
import ru.evdadex.response.SimplyNumberResponse;
import ru.evdadex.ui.activities.SingleOrderActivity;
import ru.evdadex.ui.fragments.base.BaseInnerFragment;
import ru.evdadex.ui.helpers.DatePickerFragment;
import ru.evdadex.ui.helpers.TimePickerFragment;
import ru.evdadex.ui.popups.IntegerPromptPopup;

public class AdminAcceptOrderFragment extends BaseInnerFragment {

    @InjectView(R.id.date_label)
    TextView mDateLabel;
    @InjectView(R.id.time_label)
    TextView mTimeLabel;

    @InjectView(R.id.date)
    EditText mDate;
    @InjectView(R.id.time)
    EditText mTime;

    /**
     * Set in onCreateView from the activity intent; the handlers below dereference it, so they
     * rely on the view having been created first.
     */
    Order mOrder;

    /**
     * Bounds parsed from the order's strings: the date pair limits the chosen date and the time
     * pair limits the chosen time.
     */
    Date mStartDate;
    Date mEndDate;
    Date mStartTime;
    Date mEndTime;

    /**
     * Current selections; each one is passed to its picker as the starting value and is replaced
     * when a valid choice comes back.
     */
    Calendar mDateCalendar;
    Calendar mTimeCalendar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_accept_order, container, false);

        ButterKnife.inject(this, v);

        mOrder = (Order) getActivity().getIntent().getSerializableExtra(SingleOrderActivity.INTENT_ORDER);

        mDateCalendar = Calendar.getInstance();
        mTimeCalendar = Calendar.getInstance();

        // If any of the four parses throws, the rest of this block is skipped. The calendars then
        // stay at the current moment, and the labels and fields keep their layout text.
        try {
            mStartDate = App.getDateFormat().parse(mOrder.getStartDate());
            mEndDate = App.getDateFormat().parse(mOrder.getEndDate());
            mStartTime = App.getTimeFormat().parse(mOrder.getStartTime());
            mEndTime = App.getTimeFormat().parse(mOrder.getEndTime());

            // The pickers open on the order's start date and start time.
            mDateCalendar.setTime(mStartDate);
            mTimeCalendar.setTime(mStartTime);

            if (mOrder.getIsFlexDate()) {
                mDateLabel
                        .setText(
                                getString(R.string.accept_date_range, mOrder.getStartDate(), mOrder.getEndDate()));
            } else {
                mDateLabel.setText(R.string.accept_date);
            }

            if (mOrder.getIsFlexTime()) {
                mTimeLabel.setText(
                        getString(R.string.accept_time_range, mOrder.getStartTime(), mOrder.getEndTime()));
            } else {
                mTimeLabel.setText(getString(R.string.accept_time, mOrder.getStartTime()));
            }

            mDate.setText(App.getDateFormat().format(mDateCalendar.getTime()));
            mTime.setText(App.getTimeFormat().format(mTimeCalendar.getTime()));

        } catch (ParseException pe) {
            Logger.warn("Parse exception: " + pe);
        }


        // Without a key listener the fields take no typed input, so their text changes only here
        // and in eventCalendarChoosed.
        mDate.setKeyListener(null);
        mTime.setKeyListener(null);

        return v;
    }

    /**
     * Both checks compare formatted strings, which follows chronological order only when the
     * format is fixed-width with larger units first. A date passes when it lies between start and
     * end, both inclusive; with start and end on the same day, only that day passes. Any other
     * view id is ignored. An IllegalStateException raised during handling is logged at debug level
     * and the choice is dropped.
     */
    @Subscribe
    public void eventCalendarChoosed(CalendarChoosedEvent event) {

        try {

            if (event.getViewId() == R.id.date) {

                Calendar cal = event.getCalendar();

                String newDate = App.getCompareDateFormat().format(cal.getTime());
                String startDate = App.getCompareDateFormat().format(mStartDate);
                String endDate = App.getCompareDateFormat().format(mEndDate);

                if (newDate.compareTo(startDate) >= 0 && newDate.compareTo(endDate) <= 0) {
                    mDateCalendar = cal;
                    mDate.setText(App.getDateFormat().format(mDateCalendar.getTime()));
                } else {
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.accept_date_incorrect);
                }

            } else if (event.getViewId() == R.id.time) {

                Calendar cal = event.getCalendar();

                String newTime = App.getTimeFormat().format(cal.getTime());
                String startTime = App.getTimeFormat().format(mStartTime);
                String endTime = App.getTimeFormat().format(mEndTime);

                // A fixed time gets a 10-minute margin on each side. For example, start and end
                // 12:00 allow 11:50 to 12:10. The margin stops at 00:00 and 23:59, so a bound
                // never wraps past midnight.
                Calendar earliestCalendar = Calendar.getInstance();
                earliestCalendar.setTime(mStartTime);
                earliestCalendar.set(Calendar.MINUTE, Math.max(earliestCalendar.get(Calendar.MINUTE) - 10,
                        -60 * earliestCalendar.get(Calendar.HOUR_OF_DAY)));
                String earliestTime = App.getTimeFormat().format(earliestCalendar.getTime());

                Calendar latestCalendar = Calendar.getInstance();
                latestCalendar.setTime(mEndTime);
                latestCalendar.set(Calendar.MINUTE, Math.min(latestCalendar.get(Calendar.MINUTE) + 10,
                        60 * (24 - latestCalendar.get(Calendar.HOUR_OF_DAY)) - 1));
                String latestTime = App.getTimeFormat().format(latestCalendar.getTime());

                // A flexible order accepts any time from start to end inclusive; a fixed one
                // accepts the margin window computed above instead.
                if ((mOrder.getIsFlexTime() && newTime.compareTo(startTime) >= 0
                        && newTime.compareTo(endTime) <= 0)
                        || (!mOrder.getIsFlexTime() && newTime.compareTo(earliestTime) >= 0
                        && newTime.compareTo(latestTime) <= 0)) {
                    mTimeCalendar = cal;
                    mTime.setText(App.getTimeFormat().format(mTimeCalendar.getTime()));
                } else {
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.accept_time_incorrect);
                }

            }

        } catch (IllegalStateException e) {
            Logger.debug(e);
        }
    }

    /**
     * The activity menu's accept action takes the same path as the button, passing no view.
     */
    @Subscribe
    public void eventActivityMenuAccept(ActivityMenuAcceptEvent event) {
        accept(null);
    }

    /**
     * A click counts as gaining focus, so tapping a field that already has focus still opens the
     * picker.
     */
    @OnClick({R.id.date, R.id.time})
    public void showDatePicker(View view) {
        showDatePicker(view, true);
    }

    @OnClick(R.id.date_image)
    public void dateImageClick(View view) {
        showDatePicker(mDate, true);
    }

    @OnClick(R.id.time_image)
    public void timeImageClick(View view) {
        showDatePicker(mTime, true);
    }

    /**
     * Only Instagram orders get the reminder prompt. A value of 0 or above 360 shows an error and
     * sends nothing, any other value is sent as remind_before, and the second button sends the
     * request without a reminder. Other providers send at once without one.
     */
    @OnClick(R.id.button_accept)
    public void accept(final View v) {

        if (mOrder.getSpot().getProvider().equals("instagram")) {
            PopupsHelper.showIntegerPromptPopup(
                    getActivity(), R.string.accept_remind, R.string.ok,
                    new IntegerPromptPopup.OnClickListener() {
                        @Override
                        public void onClick(int value, DialogInterface dialog) {
                            if (value == 0 || value > 360) {
                                PopupsHelper
                                        .showOneButtonPopup(getActivity(), R.string.accept_remind_error);
                            } else {
                                acceptEvent(v, true, value);
                            }
                        }
                    }, R.string.accept_remind_no,
                    new IntegerPromptPopup.OnClickListener() {
                        @Override
                        public void onClick(int value, DialogInterface dialog) {
                            acceptEvent(v, false, 0);
                        }
                    }, 15);
        } else {
            acceptEvent(v, false, 0);
        }
    }

    @OnFocusChange({R.id.date, R.id.time})
    public void showDatePicker(View view, boolean hasFocus) {

        // The date picker opens only for flexible-date orders, so a fixed date cannot be changed,
        // while the time picker opens for every order. Both pickers receive the current selection
        // and the view id under TimePickerFragment's keys. The view id comes back in
        // CalendarChoosedEvent and tells the two apart.
        if (hasFocus && (view.getId() != R.id.date || mOrder.getIsFlexDate())) {

            Bundle args = new Bundle();
            args.putSerializable(TimePickerFragment.BUNDLE_CALENDAR,
                    view.getId() == R.id.date ? mDateCalendar : mTimeCalendar);
            args.putInt(TimePickerFragment.BUNDLE_VIEW_ID, view.getId());

            DialogFragment picker;

            if (view.getId() == R.id.date) {
                picker = new DatePickerFragment();
            } else {
                picker = new TimePickerFragment();
            }

            picker.setArguments(args);
            picker.show(getActivity().getSupportFragmentManager(), "datePicker");

        }
    }

    /**
     * Shows a progress dialog, then posts the accept request with the access token, the order id
     * and the field texts as publish date and time. remind_before is added only when isReminder is
     * true. Both callback paths dismiss the dialog first.
     */
    private void acceptEvent(final View v, final boolean isReminder, final int remindBefore) {
        final ProgressDialog dialog = ProgressDialog
                .show(getActivity(), "", getString(R.string.loading), true);

        APIClient.getAPI().request(new HashMap<String, String>() {{
            put("method", APIClient.Methods.ACCEPT_ORDER);
            put("access_token", PreferencesHelper
                    .getString(getActivity(), PreferencesHelper.Data.TOKEN));
            put("order_id", String.valueOf(mOrder.getId()));
            put("publish_date", mDate.getText().toString());
            put("publish_time", mTime.getText().toString());

            if (isReminder) {
                put("remind_before", String.valueOf(remindBefore));
            }
        }}, new Callback<Response>() {
            @Override
            public void success(Response resp, Response response) {
                dialog.dismiss();

                SimplyNumberResponse acceptResponse = APIClient.respToObj(resp, SimplyNumberResponse.class);
                // An empty or unreadable reply is shown as a connection error.
                if (acceptResponse == null) {
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
                    return;
                }
                BaseResponse.Error error = acceptResponse.getError();
                // A reply without an error counts as accepted: the activity reports RESULT_OK to
                // its caller and closes. A server error is shown in a popup keyed to the accept
                // method.
                if (error == null) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                } else {
                    PopupsHelper
                            .showOneButtonPopup(getActivity(), APIClient.Methods.ACCEPT_ORDER, error);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                dialog.dismiss();
                // Retry the request when the response could not be read (EOFException)
                if (error.toString().contains("java.io.EOFException")) {
                    // The retry goes back through accept, so an Instagram order shows its reminder
                    // prompt again.
                    accept(v);
                } else {
                    PopupsHelper.showOneButtonPopup(getActivity(), R.string.connection_error);
                }
            }

        });
    }
}
