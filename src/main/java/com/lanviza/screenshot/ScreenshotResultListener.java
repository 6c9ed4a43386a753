package com.lanviza.screenshot;

import com.lanviza.utils.views.ScreenshotResult;

/**
 * Receives the result of a screenshot request; the result is null when no screenshot was taken.
 */
public interface ScreenshotResultListener {
    /**
     * Implementations should check for null before reading the bitmap.
     */
    void onScreenshot(ScreenshotResult result);
}
