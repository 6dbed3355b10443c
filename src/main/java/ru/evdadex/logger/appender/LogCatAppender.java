package ru.evdadex.logger.appender;

import android.util.Log;

import ru.evdadex.logger.LogEvent;

/**
 * This class output log messages to LogCat console if it's available
 */
public class LogCatAppender implements LogAppender {

    @Override
    public void append(LogEvent event) {
        // Info, warning, errors and leaks as errors, anything else as debug
        switch (event.getLevel()) {
            case LogEvent.Level.INFO:
                Log.i(makeTag(event), event.getMessage());
                break;
            case LogEvent.Level.WARN:
                Log.w(makeTag(event), event.getMessage());
                break;
            case LogEvent.Level.ERROR:
            case LogEvent.Level.LEAK:
                Log.e(makeTag(event), event.getMessage());
                break;
            // Levels other than INFO to LEAK, including DEBUG and negative values, are written at
            // debug priority instead of being dropped.
            default: Log.d(makeTag(event), event.getMessage());
                break;
        }
    }

    /**
     * For levels INFO and below or above LEAK nothing is written, and only the stack trace is
     * written, not the message.
     */
    @Override
    public void append(LogEvent event, Throwable throwable) {
        // Stack traces are written for warnings and errors only
        switch (event.getLevel()) {
            case LogEvent.Level.WARN:
                Log.w(makeTag(event), Log.getStackTraceString(throwable));
                break;
            case LogEvent.Level.ERROR:
            case LogEvent.Level.LEAK:
                Log.e(makeTag(event), Log.getStackTraceString(throwable));
                break;
        }
    }

    /**
     * Builds a tag such as "[net] Foo:load:42" from "ru.evdadex.Foo". The caller name must not be
     * null.
     */
    protected String makeTag(LogEvent event) {
        String className = event.getCallerName();
        // A name with no dot stays whole, because lastIndexOf returns -1 and the substring then
        // starts at 0.
        className = className.substring(className.lastIndexOf('.') + 1, className.length());
        return '[' + event.getTag() + "] " +  className + ':' + event.getMethodName() + ':' + event.getLineNumber();
    }
}
