package com.lanviza.screenshot;

/**
 * Told when a screenshot request timed out.
 */
public interface TimeoutListener {
    /**
     * Gets how long the request waited, in milliseconds.
     */
    void onTimeout(long millis);
}
