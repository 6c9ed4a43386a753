/*
 * Lets a capture strategy get a session from its host, send log events and report how the capture
 * ended: a bare bitmap, a bitmap with its view hierarchy, ids and elements, or a failure, each
 * with a duration.
 */
package com.lanviza.screenshot;

import android.graphics.Bitmap;

import com.lanviza.events.ScreenshotSession;
import com.lanviza.events.logging.LogLevel;
import com.lanviza.utils.views.ViewElement;
import com.lanviza.utils.views.ViewHierarchy;

import java.util.List;
import java.util.Set;

/**
 * Receives the sessions, log events and results of the screenshot strategies.
 */
public interface ScreenshotCallback {
    ScreenshotSession createSession();

    void logEvent(LogLevel eventType, String message);

    void onCapturedWithDetails(Bitmap bitmap,
                               ViewHierarchy viewHierarchy,
                               Set<String> ids,
                               List<ViewElement> elements,
                               long duration);

    void onFailed(ScreenshotFailure failure, long duration);

    void onCaptured(Bitmap bitmap, long duration);
}
