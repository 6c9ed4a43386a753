package com.lanviza.events;

import android.util.Log;

import com.lanviza.Constants;
import com.lanviza.config.Settings;

/**
 * One screenshot request: records the method used and logs how long it took once it finishes.
 */
public class ScreenshotSession {
    /**
     * This is taken when the session is built, so the logged time covers everything from
     * construction to finish().
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * This stays null until setMethod is called, and finish() then logs "null" as the method.
     */
    private Method method;
    private boolean finished = false;

    /**
     * The settings are not kept.
     */
    public ScreenshotSession(Settings config) {
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    /**
     * Only the first call logs; later calls do nothing.
     */
    public void finish() {
        if (finished) {
            return;
        }
        finished = true;
        Log.d(Constants.TAG, "Screenshot by " + method + " took " + (System.currentTimeMillis() - startTime) + " ms");
    }

    /**
     * The methods a screenshot can be taken with.
     */
    public enum Method {
        LEGACY,
        PIXEL_COPY,
        EXTERNAL
    }
}
