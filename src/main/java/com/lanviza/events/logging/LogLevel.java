package com.lanviza.events.logging;

/**
 * Levels of the events logged through an {@link EventLogger}.
 */
public enum LogLevel {
    /**
     * Information.
     */
    I
}
