package ru.evdadex.logger.appender;

import ru.evdadex.logger.LogEvent;

/**
 * Destination for log events; each implementation decides how levels and throwables are written.
 */
public interface LogAppender {
    /**
     * Output log message
     * @param event log event
     */
    void append(LogEvent event);

    /**
     * Output captured throwable
     * @param event       log event
     * @param throwable   exception
     */
    void append(LogEvent event, Throwable throwable);
}
