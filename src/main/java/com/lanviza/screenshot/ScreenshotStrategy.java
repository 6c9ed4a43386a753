package com.lanviza.screenshot;

import android.view.View;

import com.lanviza.events.ScreenshotSession;

/**
 * A way of taking a screenshot of the given root views.
 */
public interface ScreenshotStrategy {
    /**
     * views holds window roots; the session records the method used and the timing.
     */
    void capture(View[] views, ScreenshotSession session);
}
