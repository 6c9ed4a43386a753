/*
 * Hands capture to a runnable supplied from outside, after recording the start time and session
 * and marking the session as external. If the runnable throws, the same views and session go to
 * the fallback strategy instead. The bitmap arrives later through onBitmapReady, which finishes
 * the stored session and reports the elapsed milliseconds. capture must run first, because the
 * session is only stored there.
 */
package com.lanviza.screenshot;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.lanviza.Constants;
import com.lanviza.events.ScreenshotSession;

public class ExternalScreenshot implements ScreenshotStrategy {
    private final Runnable starter;
    private final ScreenshotStrategy fallback;
    private final ScreenshotCallback callback;
    private long startTime = 0L;
    private ScreenshotSession session;

    public ExternalScreenshot(Runnable takeExternalScreenshot,
                                     ScreenshotStrategy fallbackStrategy,
                                     ScreenshotCallback listener) {
        this.starter = takeExternalScreenshot;
        this.fallback = fallbackStrategy;
        this.callback = listener;
    }

    @Override
    public void capture(View[] views, final ScreenshotSession session) {
        try {
            startTime = System.currentTimeMillis();
            this.session = session;
            session.setMethod(ScreenshotSession.Method.EXTERNAL);
            starter.run();
        } catch (Throwable e) {
            Log.e(Constants.TAG, "Error during taking screenshots by external provider.", e);
            // The fallback gets the session that is already marked EXTERNAL, and it may set its
            // own method.
            fallback.capture(views, session);
        }
    }

    public void onBitmapReady(final Bitmap bitmap) {
        session.finish();
        callback.onCaptured(bitmap, System.currentTimeMillis() - startTime);
    }
}
