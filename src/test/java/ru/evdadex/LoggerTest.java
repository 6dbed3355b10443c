/*
 * Checks that Logger sends each call to LogCat at its level, with a tag of "[Evdadex]
 * LoggerTest:", the calling method and its line. It also checks that a LogLevel annotation on the
 * calling method silences levels below the one it names. logged reads ShadowLog and keeps only
 * this class's entries, reduced to priority and first line.
 */
package ru.evdadex;

import android.util.Log;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.evdadex.logger.LogEvent;
import ru.evdadex.logger.LogLevel;
import ru.evdadex.logger.Logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class LoggerTest extends AppTestCase {

    @Test
    public void callsReachLogCatAtTheirLevelTaggedWithTheCaller() {
        Logger.debug("d");
        Logger.info("i");
        Logger.warn("w");
        Logger.error("e");
        Logger.error(new IllegalStateException("boom"));
        // leak is called with null as its first argument and is still expected at ERROR level with
        // the throwable's text.
        Logger.leak(null, new IllegalStateException("leak"));
        assertEquals(Arrays.asList(Log.DEBUG + " d", Log.INFO + " i", Log.WARN + " w", Log.ERROR + " e",
                Log.ERROR + " java.lang.IllegalStateException: boom",
                Log.ERROR + " java.lang.IllegalStateException: leak"), logged());
        // A throwable goes on with its stack trace.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(item ->
                item.msg.startsWith("java.lang.IllegalStateException: boom\n\tat ru.evdadex.LoggerTest.")));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only this class's entries are checked; the line part of the tag must be digits.
            if (item.tag.startsWith("[Evdadex] LoggerTest:")) {
                assertTrue(item.tag, item.tag.matches(
                        "\\[Evdadex\\] LoggerTest:callsReachLogCatAtTheirLevelTaggedWithTheCaller:\\d+"));
            }
        }
    }

    @Test
    @LogLevel(LogEvent.Level.WARN)
    public void logLevelOnTheCallerSilencesLowerLevels() {
        // Under WARN, debug and info leave no entry, so only three entries are expected.
        Logger.debug("d");
        Logger.info("i");
        Logger.warn("w");
        Logger.error("e");
        Logger.error(new IllegalStateException("boom"));
        assertEquals(Arrays.asList(Log.WARN + " w", Log.ERROR + " e",
                Log.ERROR + " java.lang.IllegalStateException: boom"), logged());
    }

    /** "priority first-line" of what went to LogCat from this class. */
    private static List<String> logged() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("[Evdadex] LoggerTest:")) {
                // Only the first line is kept, so stack traces that follow a throwable's message
                // don't enter the comparison.
                out.add(item.type + " " + item.msg.split("\n")[0]);
            }
        }
        return out;
    }
}
