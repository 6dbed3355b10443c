package ru.evdadex.logger.appender;

import android.util.Log;

import ru.evdadex.logger.LogEvent;

/**
 * This class output log messages to LogCat console if it's available
 */
public class LogCatAppender implements LogAppender {

    @Override
    public void append(LogEvent event) {
        // 1 - info, 2 - warning, 3 and 4 - errors, anything else - debug
        switch (event.getLevel()) {
            case 1:
                android.util.Log.i(makeTag(event), event.getMessage());
                break;
            case 2:
                android.util.Log.w(makeTag(event), event.getMessage());
                break;
            case 3:
            case 4:
                android.util.Log.e(makeTag(event), event.getMessage());
                break;
            // Levels other than 1 to 4, including 0 and negative values, are written at debug
            // priority instead of being dropped.
            default: android.util.Log.d(makeTag(event), event.getMessage());
                break;
        }
    }

    /**
     * For levels 1 and below or above 4 nothing is written, and only the stack trace is written,
     * not the message.
     */
    @Override
    public void append(LogEvent event, Throwable throwable) {
        // Stack traces are written for warnings and errors only
        switch (event.getLevel()) {
            case 2:
                Log.w(makeTag(event), android.util.Log.getStackTraceString(throwable));
                break;
            case 3:
            case 4:
                Log.e(makeTag(event), android.util.Log.getStackTraceString(throwable));
                break;
        }
    }

    /**
     * Builds a tag such as "[net] Foo:load:42" from "ru.evdadex.Foo". The caller name must not be
     * null.
     */
    protected String makeTag(LogEvent event) {
        String command = event.getCallerName();
        // A name with no dot stays whole, because lastIndexOf returns -1 and the substring then
        // starts at 0.
        command = command.substring(command.lastIndexOf('.') + 1, command.length());
        return '[' + event.getTag() + "] " +  command + ':' + event.getMethodName() + ':' + event.getLineNumber();
    }
}
