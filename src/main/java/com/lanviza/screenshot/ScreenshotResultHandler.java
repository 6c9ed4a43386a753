/*
 * Each completion callback and the timeout take the instance lock and check the finished flag, so
 * the listener is called at most once. The timeout runs on the main looper 3000 ms after it is
 * scheduled. finished is never reset, so one instance serves a single request. Every completion
 * path runs the pending callback and then clears it, even when a result was already delivered.
 */
package com.lanviza.screenshot;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lanviza.events.ScreenshotSession;
import com.lanviza.events.logging.EventLogger;
import com.lanviza.events.logging.LogLevel;
import com.lanviza.utils.views.ScreenshotResult;
import com.lanviza.utils.views.ViewElement;
import com.lanviza.utils.views.ViewHierarchy;

import java.util.List;
import java.util.Set;

/**
 * Routes screenshot completion data to the provided result listener and the
 * session logger. The first result, or the timeout, is delivered; later ones
 * are dropped.
 */
public class ScreenshotResultHandler implements ScreenshotCallback {
    /**
     * This value is used both as the post delay and as the figure passed to onTimeout.
     */
    private static final int TIMEOUT_MS = 3000;

    private final CaptureConfig config;
    private final EventLogger logger;
    private final ScreenshotResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The first of the timeout or a capture callback sets this to true, and later arrivals then
     * skip the listener.
     */
    private boolean finished = false;

    // run once the pending request completes
    private Runnable pendingCallback;

    public ScreenshotResultHandler(final CaptureConfig config,
                                   final EventLogger logger,
                                   final ScreenshotResultListener listener) {
        this.listener = listener;
        this.logger = logger;
        this.config = config;
    }

    /**
     * The callback is cleared after it runs, so the next completion finds null and skips it. For
     * example, if the timeout runs it, a late onCaptured does not run it again.
     */
    private void runPendingCallback() {
        if (pendingCallback != null) {
            pendingCallback.run();
            pendingCallback = null;
        }
    }

    @Override
    public ScreenshotSession createSession() {
        return new ScreenshotSession(this.config.getSessionConfig());
    }

    @Override
    public void logEvent(LogLevel eventType, String message) {
        logger.log(eventType, message);
    }

    /**
     * Schedules a timeout so the request always resolves even if capture fails.
     */
    public void scheduleTimeout(final TimeoutListener timeoutListener) {
        // The timeout is posted even if a result has already arrived; in that case it only runs
        // any pending callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (ScreenshotResultHandler.this) {
                    if (!finished) {
                        // The timeout listener and the result listener are both optional. With
                        // neither set, the timeout only marks the request as finished.
                        if (timeoutListener != null) {
                            timeoutListener.onTimeout(TIMEOUT_MS);
                        }
                        if (listener != null) {
                            listener.onScreenshot(null);
                        }
                        finished = true;
                    }
                    runPendingCallback();
                }
            }
        }, TIMEOUT_MS);
    }

    @Override
    public synchronized void onCapturedWithDetails(Bitmap bitmap,
                                                   ViewHierarchy viewHierarchy,
                                                   Set<String> ids,
                                                   List<ViewElement> elements,
                                                   long duration) {
        if (!finished) {
            if (listener != null) {
                if (bitmap != null) {
                    // Only a non-null bitmap gets a result object; the id set, the element list
                    // and the duration are not passed on.
                    ScreenshotResult result = new ScreenshotResult(Bitmap.createBitmap(bitmap), viewHierarchy);
                    listener.onScreenshot(result);
                } else {
                    listener.onScreenshot(null);
                }
            }
            finished = true;
        }
        // This runs even after finished is true, so a callback set after the timeout still runs
        // when a late capture arrives.
        runPendingCallback();
    }

    @Override
    public synchronized void onFailed(ScreenshotFailure failure, long duration) {
        if (!finished) {
            if (listener != null) {
                listener.onScreenshot(null);
            }
            finished = true;
        }
        runPendingCallback();
    }

    @Override
    public synchronized void onCaptured(Bitmap bitmap, long duration) {
        if (!finished) {
            if (listener != null) {
                if (bitmap != null) {
                    // This path has no view hierarchy, so the result carries null for it.
                    ScreenshotResult result = new ScreenshotResult(Bitmap.createBitmap(bitmap), null);
                    listener.onScreenshot(result);
                } else {
                    listener.onScreenshot(null);
                }
            }
            finished = true;
        }
        runPendingCallback();
    }

    /**
     * Queues an async callback until the pending request completes.
     */
    public void setPendingCallback(Runnable callback) {
        // This is not synchronized and replaces any earlier callback that has not run, which is
        // then never invoked.
        this.pendingCallback = callback;
    }
}
