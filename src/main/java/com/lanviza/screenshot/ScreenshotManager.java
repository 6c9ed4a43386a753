package com.lanviza.screenshot;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.lanviza.Constants;
import com.lanviza.config.Settings;
import com.lanviza.events.ScreenshotSession;
import com.lanviza.options.CaptureOptions;
import com.lanviza.utils.constants.ClassNames;
import com.lanviza.utils.threads.ThreadUtils;
import com.lanviza.utils.ui.WindowUtils;

/**
 * Facade for different screenshot methods.
 * It accepts a listener to get the result of the screenshot process.
 * The user of this class should implement the listener to get the results of the screenshot process.
 */
public class ScreenshotManager {
    /**
     * Strategy that does nothing and never calls back; callers then rely on the result handler's
     * timeout.
     */
    private static ScreenshotStrategy noOpStrategy = new ScreenshotStrategy() {
        @Override
        public void capture(View[] views, final ScreenshotSession session) {

        }
    };
    private ScreenshotStrategy strategy = noOpStrategy;
    private final ScreenshotTaker taker;
    private final ScreenshotCallback callback;
    private Class unityPlayerClass;
    private Class flutterPluginClass;

    /**
     * Instantiates a new Screenshot Manager.
     *
     * @param captureMode The capture mode that will be used to take screenshots.
     * @param settings The settings that will be used to take screenshots.
     * @param options The options that will be used to take screenshots.
     * @param viewHider The view hider that will be used to hide views.
     * @param callback The callback that will be used to return the result of the screenshot process.
     */
    public ScreenshotManager(CaptureMode captureMode,
                             final Settings settings,
                             final CaptureOptions options,
                             ViewHider viewHider,
                             ScreenshotCallback callback) {
        taker = new ScreenshotTaker(viewHider, callback);
        // SINGLE_USE leaves enabled, legacy and hide-webview flags at ScreenshotSettings defaults.
        switch (captureMode) {
            case MULTIPLE_USE:
                taker.setEnabled(settings.isScreenshotEnabled());
                taker.setUsePixelCopy(settings.isPixelCopyEnabled());
                taker.setUseLegacy(settings.isLegacyEnabled());
                taker.setHideWebViews(settings.shouldHideWebViews());
                taker.setIncludeTree(settings.shouldIncludeTree());
                taker.setIncludeBitmap(settings.shouldIncludeBitmap());
                taker.setIncludeHidden(settings.shouldIncludeHidden());
                break;
            case SINGLE_USE:
                taker.setUsePixelCopy(settings.isPixelCopyEnabled());
                taker.setIncludeBitmap(settings.shouldIncludeBitmap());
                taker.setIncludeTree(settings.shouldIncludeTree());
                taker.setIncludeHidden(settings.shouldIncludeHidden());
                break;
        }

        // Unity builds before API 26 go through UnityCapture with the taker as fallback; on API
        // 26+ the taker is used directly.
        if (isUnityAvailable()) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                strategy = new UnityCapture(unityPlayerClass, options, taker, callback);
            } else {
                strategy = taker;
            }
        } else if(isFlutterAvailable()) {
            // Flutter builds capture nothing here; results must come another way, such as
            // deliverExternalBitmap after setExternalRunnable.
            strategy = noOpStrategy;
        } else {
            strategy = taker;
        }
        this.callback = callback;
    }

    private boolean isUnityAvailable() {
        try {
            unityPlayerClass = Class.forName(ClassNames.UNITY_PLAYER);
            Log.d(Constants.TAG, "unityPlayerClass was found.");
            return true;
        } catch (ClassNotFoundException e) {
            // we do not have unity
        }
        return false;
    }

    /**
     * Starts the screenshot process.
     *
     * Will use the views in {@link WindowUtils#getRootViews()} and use provided screenshot strategies.
     *
     * @param uiThread if it is true, capture will be done on the UI thread.
     */
    public void startCapture(boolean uiThread) {
        final ScreenshotSession session = callback.createSession();
        final View[] views = WindowUtils.getRootViews();
        // A null result is reported for no roots, so callers still get a callback.
        if (views == null || views.length == 0) {
            session.finish();
            callback.onCapturedWithDetails(null, null, null, null, 0L);
            return;
        }
        if (uiThread) {
            if (ThreadUtils.isMainThread()) {
                strategy.capture(views, session);
            } else {
                // Posting to the main looper runs capture on the UI thread later, so startCapture
                // returns before capture starts.
                Handler h = new Handler(Looper.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        strategy.capture(views, session);
                    }
                });
            }
        } else {
            strategy.capture(views, session);
        }
    }

    /**
     * Sets the external runnable to be executed.
     *
     * @param runnable the runnable
     */
    public void setExternalRunnable(Runnable runnable) {
        // Replaces any platform-specific strategy; the plain taker is the fallback, not the
        // previous strategy.
        this.strategy = new ExternalScreenshot(runnable, this.taker, this.callback);
    }

    /**
     * Delivers a bitmap taken by the external screenshot provider.
     *
     * It will notify the listener with the result of the external screenshot.
     *
     * @param bitmap the bitmap taken by the external provider
     * @return true if the external strategy is active and received the bitmap
     */
    public boolean deliverExternalBitmap(final Bitmap bitmap) {
        // Returns false and drops the bitmap unless setExternalRunnable was called first.
        if (strategy instanceof  ExternalScreenshot) {
            ((ExternalScreenshot) strategy).onBitmapReady(bitmap);
            return true;
        } else {
            return false;
        }
    }

    private boolean isFlutterAvailable() {
        try {
            flutterPluginClass = Class.forName(ClassNames.FLUTTER_PLUGIN);
            Log.d(Constants.TAG, "lanvizaFlutterPluginClass was found.");
            return true;
        } catch (ClassNotFoundException e) {
            // we do not have lanviza_flutter
        }
        return false;
    }


    /***
     * The capture modes that can be used to take screenshots.
     */
    public enum CaptureMode {
        SINGLE_USE,
        MULTIPLE_USE
    }
}
