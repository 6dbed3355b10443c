/*
 * Pairs a Calendar with the int id of a view, so one receiver can route values from several views
 * by id. The Calendar reference is kept as passed, so later changes to that object show through
 * getCalendar.
 */
package ru.evdadex.events;

import java.util.Calendar;

public class CalendarChoosedEvent {

    private Calendar mCalendar;
    private int mViewId;

    public CalendarChoosedEvent(Calendar calendar, int viewId) {
        mCalendar = calendar;
        mViewId = viewId;
    }

    public Calendar getCalendar() {
        return mCalendar;
    }

    public int getViewId() {
        return mViewId;
    }
}
