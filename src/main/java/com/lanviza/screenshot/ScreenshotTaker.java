package com.lanviza.screenshot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.lanviza.Constants;
import com.lanviza.events.ScreenshotSession;
import com.lanviza.events.logging.LogLevel;
import com.lanviza.utils.constants.Messages;
import com.lanviza.utils.views.ViewElement;
import com.lanviza.utils.views.ViewHierarchy;
import com.lanviza.utils.views.ViewUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Orchestrates screenshot capture using Legacy (Draw-recursive),
 * WebView, or PixelCopy strategies for a list of root views.
 */
public class ScreenshotTaker implements ScreenshotStrategy {
    private final ViewHider viewHider;
    private ScreenshotSettings settings;
    private final ScreenshotCallback callback;

    public ScreenshotTaker(final ViewHider viewHider,
                           final ScreenshotCallback callback) {
        this.settings = new ScreenshotSettings();
        this.viewHider = viewHider;
        this.callback = callback;
    }

    /***
     * Take a screenshot of the given views.
     * @param views The views to take screenshots of.
     * @param session The session associated with the screenshot.
     */

    @Override
    public void capture(View[] views, final ScreenshotSession session) {
        // Filters the given roots down to capturable views; the bitmap is sized from the filtered
        // list, not from the input array.
        final List<View> allViews = ViewUtils.getCaptureViews(views);
        final int totalHeight = ViewUtils.getTotalHeight(allViews);
        final int totalWidth = ViewUtils.getTotalWidth(allViews);
        // True only when no root was dropped by filtering; PixelCopy uses this to decide whether
        // to force a layout pass.
        final boolean hasAllViews = allViews.size() == views.length;
        captureBitmap(totalWidth, totalHeight, viewHider, allViews, hasAllViews, session, callback);
    }



    /**
     * Internal dispatcher:
     * - Use WebView screenshot when webviews exist and there are hideable tags.
     * - Otherwise, prefer PixelCopy when allowed; legacy Draw fallback.
     */
    private void captureBitmap(final int totalWidth, final int totalHeight, final ViewHider viewHider, List<View> views, boolean isComplete,
                               final ScreenshotSession session, final ScreenshotCallback listener) {
        try {
            // Empty and zero-sized inputs report a null result immediately, so the callback always
            // fires exactly once on these paths.
            if (views.isEmpty()) {
                session.finish();
                listener.onCapturedWithDetails(null, null, null, null, 0L);
                return;
            }

            // Bitmap.createBitmap throws for a width or height of zero or less, so those sizes
            // must be rejected before allocation.
            if (totalWidth <= 0 || totalHeight <= 0) {
                session.finish();
                listener.onCapturedWithDetails(null, null, null, null, 0L);
                return;
            }

            final Bitmap bitmap;
            // A full-screen ARGB_8888 bitmap takes 4 bytes per pixel, for example 1080 x 2400 is
            // about 10 MB, so allocation can run out of memory.
            try {
                bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                Log.e(Constants.TAG, Messages.BITMAP_ALLOCATION_FAILED, e);
                session.finish();
                listener.onCapturedWithDetails(null, null, null, null, 0L);
                return;
            }

            final Canvas canvas = new Canvas(bitmap); // this canvas will be used by all drawings
            // Counts WebView roots to pick the strategy; any WebView rules out PixelCopy.
            final int webViewCount = ViewUtils.countViewsOfType(views, WebView.class);
            final Set<String> hiddenTags = viewHider.getTags();
            final List<ViewElement> collected = new ArrayList<>();

            // Shared sink for every strategy: isSent makes fail and complete deliver at most one
            // result, even when several async callbacks race.
            CaptureOutput output = new CaptureOutput() {
                private boolean isSent = false;
                private Bitmap finalBitmap = bitmap;
                private long startTime = System.currentTimeMillis();

                @Override
                public synchronized Canvas createCanvas() {
                    // Replaces the working bitmap with a mutable copy and recycles the old one;
                    // after this call, canvases made on the old bitmap must not be used.
                    Bitmap oldBitmap = finalBitmap;
                    finalBitmap = oldBitmap.copy(bitmap.getConfig(), true);
                    oldBitmap.recycle();
                    return new Canvas(finalBitmap);
                }

                @Override
                public void log(LogLevel type, String message) {
                    listener.logEvent(type, message);
                }

                @Override
                public synchronized void fail() {
                    if (isSent) return;
                    session.finish();
                    isSent = true;
                    listener.onCapturedWithDetails(null, null, null, null, 0L);
                }

                @Override
                public synchronized void complete() {
                    if (isSent) return;
                    session.finish();
                    isSent = true;
                    final Set<String> ids = new HashSet<>();
                    // The hierarchy is built only at completion so it matches the views as they
                    // were when drawing finished.
                    final ViewHierarchy viewHierarchy = ViewUtils.buildViewHierarchy(views, viewHider, totalWidth, totalHeight, ids);
                    // As written, includeBitmap gates the hierarchy and includeTree gates the id
                    // set.
                    listener.onCapturedWithDetails(finalBitmap, settings.includeBitmap ? viewHierarchy : null, settings.includeTree ? ids : null, collected, System.currentTimeMillis() - startTime);
                }
            };

            // if there is at least one webview
            // and we have at least one hidable tag,
            // then render webview screenshots and overlay them on canvas
            if (webViewCount > 0 && hiddenTags.size() > 0) {
                // There is a webview and there are hide-candidates.
                // Render only webviews and overlay on canvas.
                session.setMethod(ScreenshotSession.Method.LEGACY);
                // Draw capture is made first and handed to the WebView capture, which draws the
                // views and then overlays the WebView renders.
                LegacyCapture drawCapture = new LegacyCapture(canvas, views, collected, viewHider, settings.getEnabled());
                WebViewCapture webCapture = new WebViewCapture(hiddenTags, views, drawCapture, output);
                webCapture.capture();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && webViewCount <= 0 && settings.includeHidden) {
                // There are no webviews. So capture all windows using PixelCopy.
                session.setMethod(ScreenshotSession.Method.PIXEL_COPY);
                // Async path: the result arrives later through output, not before capture returns.
                PixelCopyCapture pixelCopyCapture = new PixelCopyCapture(canvas, views, isComplete, collected, viewHider, output);
                pixelCopyCapture.capture();
            } else {
                // Otherwise capture using the Draw method.
                session.setMethod(ScreenshotSession.Method.LEGACY);
                LegacyCapture captureLogic = new LegacyCapture(canvas, views, collected, viewHider, settings.getEnabled());
                // Synchronous draw, so completing right after is safe.
                captureLogic.draw(null);
                output.complete();
                output.log(LogLevel.I, "Took a screenshot with 0 hidden web elements");
            }
        } catch (Throwable e) {
            // Any throwable, including errors from strategy constructors, becomes a null result so
            // that the caller is never left waiting.
            Log.e(Constants.TAG, Messages.SCREENSHOT_FAILED, e);
            session.finish();
            listener.onCapturedWithDetails(null, null, null, null, 0L);
        }
    }

    public void setEnabled(boolean enabled) {
        settings.enabled = enabled;
    }

    public void setHideWebViews(boolean hideWebViews) {
        settings.hideWebViews = hideWebViews;
    }

    public void setUseLegacy(boolean useLegacy) {
        settings.useLegacy = useLegacy;
    }

    public void setUsePixelCopy(boolean usePixelCopy) {
        settings.usePixelCopy = usePixelCopy;
    }

    /**
     * If it true, PixelCopy may be used when there are no web views.
     * @param includeHidden
     */
    public void setIncludeHidden(boolean includeHidden) {
        this.settings.includeHidden = includeHidden;
    }

    /**
     * If it true, the ids collected while building the view hierarchy are passed with the result.
     * @param includeTree
     */
    public void setIncludeTree(boolean includeTree) {
        this.settings.includeTree = includeTree;
    }

    /**
     * If it true, the view hierarchy is passed with the result.
     * @param includeBitmap
     */
    public void setIncludeBitmap(boolean includeBitmap) {
        this.settings.includeBitmap = includeBitmap;
    }
}
