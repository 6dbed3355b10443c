/*
 * A static logging front end that hands each message to every registered LogAppender. A public
 * call such as warn or error goes through log. log finds the calling frame on the current stack
 * and looks up a LogLevel annotation on that method or its class. If the level passes, log builds
 * a LogEvent and passes it to each appender in registration order. The tag and the appender list
 * are shared static state. Set them before logging, because with an empty list messages are
 * dropped silently.
 */
package ru.evdadex.logger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ru.evdadex.logger.appender.LogAppender;

public final class Logger {

    private static final String MEMORY_LEAK_MESSAGE = "Possible memory leak found";

    /**
     * This tag goes into every LogEvent, and log also uses it for its fallback Log.e call.
     */
    private static String sLogTag = "LOGGER";
    /**
     * Registration order is delivery order. The contains check keeps at most one entry per equal
     * appender.
     */
    private static final List<LogAppender> sAppenders = new ArrayList<>();

    private Logger() {}

    public static void setLogTag(String tag) {
        // A null or empty tag is ignored and the previous tag is kept.
        if (!TextUtils.isEmpty(tag)) {
            Logger.sLogTag = tag;
        }
    }

    public static void registerAppender(LogAppender appender) {
        if (appender != null && !sAppenders.contains(appender)) {
            sAppenders.add(appender);
        }
    }

    /**
     * Sets the tag to the app's label, read through the package manager. A null context leaves the
     * tag unchanged.
     */
    public static void loadTagFromContext(Context context) {
        if(context != null) {
            final PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                setLogTag(String.valueOf(ai.loadLabel(pm)));
            } catch (final PackageManager.NameNotFoundException e) {
                // A missing package is rethrown as a RuntimeException, so callers never handle a
                // checked exception.
                throw new RuntimeException(e);
            }
        }
    }

    public static void debug(Object message) {
        log(LogEvent.Level.DEBUG, sAppenders, message);
    }

    public static void info(Object message) {
        log(LogEvent.Level.INFO, sAppenders, message);
    }

    public static void warn(Object message) {
        log(LogEvent.Level.WARN, sAppenders, message);
    }

    /**
     * The throwable serves both as the message, through String.valueOf, and as the error passed to
     * append(event, error).
     */
    public static void warn(Throwable t) {
        log(LogEvent.Level.WARN, sAppenders, t, t);
    }

    public static void error(Object message) {
        log(LogEvent.Level.ERROR, sAppenders, message);
    }

    public static void error(Throwable t) {
        log(LogEvent.Level.ERROR, sAppenders, t, t);
    }

    public static void leak(String message, Throwable t) {
        // A null or empty message falls back to MEMORY_LEAK_MESSAGE. A null t sends the event
        // through append(event), like the other levels.
        String finalMessage = TextUtils.isEmpty(message) ? Logger.MEMORY_LEAK_MESSAGE : message;
        log(LogEvent.Level.LEAK, sAppenders, finalMessage, t);
    }

    private static void log(int level, List<LogAppender> appenders, Object message) {
        // A null error selects the one-argument append for every appender.
        log(level, appenders, message, null);
    }

    private static void log(int level, List<LogAppender> appenders, Object message, Throwable error) {
        // getCaller must run inside log, so that the Logger frames still sit directly above the
        // caller on the stack.
        StackTraceElement caller = getCaller();
        try {
            // Class.forName resolves the caller's class so its annotations can be read. If the
            // class is not found, nothing reaches the appenders and the exception goes to android
            // Log instead.
            final Class<?> callerClass = Class.forName(caller.getClassName());
            final String callerMethodName = caller.getMethodName();
            if (Logger.isEnabled(callerClass, callerMethodName, level)) {
                final LogEvent event = makeLogEvent(level, caller, message);
                for (LogAppender appender : appenders) {
                    if (error != null) {
                        appender.append(event, error);
                    } else {
                        appender.append(event);
                    }
                }
            }
        } catch (ClassNotFoundException e) {
            Log.e(sLogTag, e.getMessage(), e);
        }
    }

    private static boolean isEnabled(final Class<?> callerClass, final String callerMethodName, final int level){
        // The lookup is by name only. With overloads, any one of them may be picked, because
        // getDeclaredMethods returns methods in no fixed order.
        final Method callerMethod = getMethodByNameOrNull(callerClass, callerMethodName);

        // The method's own level comes before its class's.
        final LogLevel[] levels = {
                callerMethod != null ? callerMethod.getAnnotation(LogLevel.class) : null,
                callerClass.getAnnotation(LogLevel.class),
        };

        for (LogLevel logLevel : levels) {
            if(logLevel != null){
                // The first non-null annotation decides. Example: the class is annotated WARN (2)
                // and the method ERROR (3). A warn call from that method gives 2 >= 3, which is
                // false, so it is dropped even though the class would allow it.
                return level >= logLevel.value();
            }
        }

        // With no annotation on either the method or the class, every level passes.
        return true;
    }

    /**
     * The message text is String.valueOf(message), so a null message becomes "null". The thread
     * name is that of the thread making the log call.
     */
    private static LogEvent makeLogEvent(int level, StackTraceElement caller, Object message) {
        return new LogEvent.Builder()
                .setLevel(level)
                .setTag(sLogTag)
                .setThreadName(Thread.currentThread().getName())
                .loadInfo(caller)
                .setMessage(String.valueOf(message))
                .build();
    }

    private static StackTraceElement getCaller() {
        StackTraceElement caller = null;

        final String loggerClassName = Logger.class.getName();
        final StackTraceElement[] elements = Thread.currentThread().getStackTrace();

        // The caller is the first frame after the Logger frames (getCaller, one or two log
        // overloads and the public method). Returns null if no frame follows a Logger frame.
        for (int i = 1, size = elements.length; i < size; i++) {
            // Frames before the first Logger frame never match, because their predecessor is not a
            // Logger frame. Example: [getStackTrace, getCaller, log, log, warn, Foo.bar] yields
            // Foo.bar.
            if (elements[i - 1].getClassName().equalsIgnoreCase(loggerClassName)
                    && !elements[i].getClassName().equalsIgnoreCase(loggerClassName)) {
                caller = elements[i];

                break;
            }
        }

        return caller;
    }

    /**
     * Walks up from type through each superclass and searches declared methods of any visibility.
     * It returns the first method whose name matches; interfaces are not searched.
     */
    public static Method getMethodByNameOrNull(final Class<?> type, final String methodName) {
        Class<?> nextSearchClass = type;
        do {
            final Method[] declaredMethods = nextSearchClass.getDeclaredMethods();
            for (Method declaredMethod : declaredMethods) {
                if (declaredMethod.getName().equals(methodName)) {
                    return declaredMethod;
                }
            }
            // The loop stops once getSuperclass returns null, after Object or at once for an
            // interface type.
            nextSearchClass = nextSearchClass.getSuperclass();
        } while (nextSearchClass != null);
        return null;
    }

}
