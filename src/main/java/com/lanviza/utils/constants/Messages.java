package com.lanviza.utils.constants;

/**
 * Log messages of the screenshot process.
 */
public class Messages {
    /**
     * Logged when the capture's bitmap can't be allocated.
     */
    public static final String BITMAP_ALLOCATION_FAILED = "Not enough memory for the screenshot bitmap.";
    public static final String SCREENSHOT_FAILED = "Taking the screenshot failed.";
}
