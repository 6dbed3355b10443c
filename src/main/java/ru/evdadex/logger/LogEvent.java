/*
 * An immutable record of one log call: its level, tag, message, thread name and the caller's
 * class, method and line. Values are gathered on the mutable nested Builder through chained
 * setters, with loadInfo copying them from a stack frame, and build copies them into final fields.
 * Level holds the int constants that are compared against LogLevel thresholds, ordered DEBUG <
 * INFO < WARN < ERROR < LEAK < DISABLED.
 */
package ru.evdadex.logger;

public final class LogEvent {

    private final int mLevel;
    private final String mCallerName;
    private final String mMethodName;
    private final int mLineNumber;
    private final String mThreadName;
    private final String mTag;
    private final String mMessage;

    /**
     * The constructor is private, so instances come only from Builder.build. Fields left unset on
     * the builder arrive as 0 or null.
     */
    private LogEvent(Builder builder) {
        this.mLevel = builder.mLevel;
        this.mThreadName = builder.mThreadName;
        this.mCallerName = builder.mCallerName;
        this.mMethodName = builder.mMethodName;
        this.mLineNumber = builder.mLineNumber;
        this.mTag = builder.mTag;
        this.mMessage = builder.mMessage;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getThreadName() {
        return mThreadName;
    }

    public String getCallerName() {
        return mCallerName;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public int getLineNumber() {
        return mLineNumber;
    }

    public String getTag() {
        return mTag;
    }

    public String getMessage() {
        return mMessage;
    }

    public static class Level {

        public static final int DEBUG  = 0x0;
        public static final int INFO   = 0x1;
        public static final int WARN   = 0x2;
        public static final int ERROR  = 0x3;
        /**
         * LEAK is the highest of the real levels, so any threshold from DEBUG up to LEAK still
         * lets leak events through.
         */
        public static final int LEAK   = 0x4;
        /**
         * As a threshold, this value is greater than every other level here, so level >= threshold
         * fails for all of them and logging is switched off.
         */
        public static final int DISABLED = 0x7F;

    }

    public static class Builder {

        private int mLevel;
        private String mThreadName;
        private String mCallerName;
        private String mMethodName;
        private int mLineNumber;
        private String mTag;
        private String mMessage;

        public Builder setLevel(int level) {
            this.mLevel = level;
            return this;
        }

        public Builder setThreadName(String name) {
            this.mThreadName = name;
            return this;
        }

        public Builder setTag(String tag) {
            this.mTag = tag;
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        /**
         * Copies the class, method and line from a stack frame. getLineNumber returns a negative
         * number when the frame has no line information.
         */
        public Builder loadInfo(StackTraceElement ste) {
            this.mCallerName = ste.getClassName();
            this.mMethodName = ste.getMethodName();
            this.mLineNumber = ste.getLineNumber();
            return this;
        }

        /**
         * Each call makes a new LogEvent from the builder's current values, so one builder can
         * produce several events.
         */
        public LogEvent build() {
            return new LogEvent(this);
        }

    }
}
