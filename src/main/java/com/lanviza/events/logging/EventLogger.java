package com.lanviza.events.logging;

/**
 * Receives the events logged by the SDK; the user of the SDK hands one in.
 */
public interface EventLogger {
    /**
     * Gets each event's level and message text.
     */
    void log(LogLevel level, String message);
}
