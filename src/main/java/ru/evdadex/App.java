package ru.evdadex;

import android.app.Application;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ru.evdadex.logger.Logger;
import ru.evdadex.logger.appender.LogCatAppender;

/**
 * Sets up logging and holds the date and time formats shared with the server.
 */
public class App extends Application {

    /**
     * Server dates (start_date, end_date) and the publish_date sent back, e.g. "2015-03-21".
     */
    public static final String DATE_PATTERN = "yyyy-MM-dd";
    /**
     * Server times (start_time, end_time) and the publish_time sent back, e.g. "09:05".
     */
    public static final String TIME_PATTERN = "HH:mm";
    /**
     * Dates compared as text: zero-padded, largest unit first, so text order is date order.
     */
    public static final String COMPARE_DATE_PATTERN = "yyyyMMdd";
    /**
     * Date and time shown on a notification, e.g. "2015-03-21 09:05".
     */
    public static final String DATE_FULL_PATTERN = "yyyy-MM-dd HH:mm";

    /**
     * One instance, so a second onCreate in the same process does not register it twice.
     */
    private static final LogCatAppender sLogCatAppender = new LogCatAppender();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.loadTagFromContext(this);
        Logger.registerAppender(sLogCatAppender);
    }

    // SimpleDateFormat is neither thread safe nor immutable (callers set a time zone on it), so
    // every call returns a new instance.

    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US);
    }

    public static SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat(TIME_PATTERN, Locale.US);
    }

    public static SimpleDateFormat getCompareDateFormat() {
        return new SimpleDateFormat(COMPARE_DATE_PATTERN, Locale.US);
    }

    public static SimpleDateFormat getDateFullFormat() {
        return new SimpleDateFormat(DATE_FULL_PATTERN, Locale.US);
    }
}
