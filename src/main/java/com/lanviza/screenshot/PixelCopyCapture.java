package com.lanviza.screenshot;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

import com.lanviza.Constants;
import com.lanviza.events.logging.LogLevel;
import com.lanviza.utils.ui.WindowUtils;
import com.lanviza.utils.views.BitmapUtils;
import com.lanviza.utils.views.ViewElement;
import com.lanviza.utils.views.ViewUtils;

import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Responsible for requesting PixelCopy captures from the window(s) of
 * visible views and assembling them into the provided Canvas, applying
 * masks for hidden views when necessary.
 */
public class PixelCopyCapture {

    /**
     * The copy is delayed 64 ms after the draw callback, giving the new frame time to reach the
     * window before pixels are read.
     */
    private static final long DRAW_DELAY_MS = 64L;
    /**
     * Each view that sees no draw pass within 1 s counts as finished, so the capture always
     * resolves.
     */
    private static final long TIMEOUT_MS = 1000L;
    private static final float MIN_VISIBLE_RATIO = 0.8f;

    private final ViewSnapshotList snapshots = new ViewSnapshotList();
    private final Canvas canvas;
    private final List<View> views;
    private final boolean forceLayout;
    private final List<ViewElement> collected;
    private final ViewHider hider;
    private final CaptureOutput output;

    // Counts finished windows and tracks whether the capture is still valid.
    private AtomicInteger drawnCount = new AtomicInteger(0);
    private AtomicBoolean captureValid = new AtomicBoolean(true);
    // The error of the last window copy that failed; any failed copy fails the capture.
    private int copyError = PixelCopy.SUCCESS;

    public PixelCopyCapture(Canvas canvas, List<View> views, boolean forceLayout, List<ViewElement> collected, ViewHider hider, CaptureOutput output) {
        this.canvas = canvas;
        this.views = views;
        this.forceLayout = forceLayout;
        this.collected = collected;
        this.hider = hider;
        this.output = output;
    }

    public void capture() {
        // iterate all the candidate views and ask for PixelCopy
        for (int i = 0, size = views.size(); i < size; i++) {
            View v = views.get(i);
            captureWindow(canvas, hider, v);
            collected.addAll(ViewUtils.collectElements(v));
        }
    }

    private void captureWindow(final Canvas canvas, final ViewHider viewHider, final View source) {
        final Window window = WindowUtils.getWindow(source);
        if (window == null || window.peekDecorView() == null) {
            // no window or decor view yet; count this view as finished
            if (drawnCount.incrementAndGet() >= views.size()) {
                Log.d(Constants.TAG, "Window is not ready for pixel copy");
                // call listeners onFinish when all other screenshot tasks are done
                output.fail();
            }
            return;
        }

        // find hidden view items and if available add them to the snapshot list
        Set<Integer> hiddenIds = viewHider.getHiddenIds();
        for (Integer hiddenId : hiddenIds) {
            View hidden = source.findViewById(hiddenId);
            if (hidden != null) {
                snapshots.add(new ViewSnapshot(hidden));
                if (forceLayout) {
                    hidden.forceLayout();
                }
                hidden.invalidate();
            }
        }

        final long startTime = System.currentTimeMillis();
        // Each window copy gets its own full-canvas bitmap, which is drawn at (0,0) on success.
        final Bitmap bitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);

        // PixelCopy is only available on API 26+.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PixelCopyDrawListener pixelCopyDrawListener = createDrawListener(window, source, bitmap, snapshots, startTime);
            if (forceLayout) {
                source.forceLayout();
            }

            // invalidating requests a new draw pass, which triggers the pixel copy
            source.invalidate();

            // The listener is added after invalidate, but the draw pass it triggers runs later on
            // the main thread, so it is still observed.
            source.getViewTreeObserver().addOnDrawListener(pixelCopyDrawListener);
            pixelCopyDrawListener.scheduleTimeout();
        } else {
            if (drawnCount.incrementAndGet() >= views.size()) {
                // call listeners onFinish when all other screenshot tasks are done
                Log.d(Constants.TAG, "Api level error for pixel copy");
                output.fail();
            }
        }
    }

    private PixelCopyDrawListener createDrawListener(final Window window,final View source, final Bitmap bitmap, final ViewSnapshotList snapshots, final long startTime) {
        return new PixelCopyDrawListener() {
            final PixelCopyDrawListener self = this;

            private boolean scheduled = true;

            // if no draw pass happens in time, count this view as finished
            private Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (self) {
                        // scheduled is shared with onDraw: whichever runs first wins, so a view is
                        // never counted by both the timeout and the copy.
                        if (scheduled) {
                            scheduled = false;
                            source.getViewTreeObserver().removeOnDrawListener(self);
                            if (drawnCount.incrementAndGet() >= views.size()) {
                                Log.d(Constants.TAG, "Pixel copy timeout");
                                output.fail();
                            }
                        }
                    }
                }
            };

            private Runnable copyRunnable = new Runnable() {
                @Override
                public void run() {
                    if (window.peekDecorView() != null) {
                        try {
                            List<SurfaceView> surfaces = ViewUtils.findViewsOfType(source, SurfaceView.class);

                            // if a single surface view covers more than 80% of the area,
                            // copy the surface only
                            if(surfaces.size() == 1 && ViewUtils.getScreenCoverage(surfaces.get(0)) > MIN_VISIBLE_RATIO) {
                                requestSurfaceCopy(surfaces.get(0), bitmap, snapshots, startTime);
                            } else {
                                requestWindowCopy(window, bitmap, snapshots, startTime);
                            }
                        } catch (IllegalArgumentException e) {
                            if (drawnCount.incrementAndGet() >= views.size()) {
                                // call listeners onFinish when all other screenshot tasks are done
                                Log.d(Constants.TAG, "Illegal pixel copy request", e);
                                output.fail();
                            }
                        }
                    } else {
                        if (drawnCount.incrementAndGet() >= views.size()) {
                            // call listeners onFinish when all other screenshot tasks are done
                            Log.d(Constants.TAG, "Window is not ready for pixel copy");
                            output.fail();
                        }
                    }
                }
            };

            private Runnable removeRunnable = new Runnable() {
                @Override
                public void run() {
                    source.getViewTreeObserver().removeOnDrawListener(self);
                }
            };

            @Override
            public void onDraw() {
                synchronized (self) {
                    if (scheduled) {
                        scheduled = false;

                        // copying pixels is queued after a constant delay
                        // against the new drawn frame
                        source.postDelayed(copyRunnable, DRAW_DELAY_MS);

                        // the scheduled flag prevents multiple copy requests;
                        // the listener itself is removed on the main thread
                        source.post(removeRunnable);
                    }
                }
            }

            @Override
            public void scheduleTimeout() {
                source.postDelayed(timeoutRunnable, TIMEOUT_MS);
            }
        };
    }

    @TargetApi(Build.VERSION_CODES.O)
    private synchronized void requestWindowCopy(final Window window, final Bitmap dst, final ViewSnapshotList snapshots, final long startTime) {
        // Results are delivered on the main looper, so listeners run on the UI thread.
        PixelCopy.request(window, dst, createCopyListener(dst, snapshots, startTime, CopySource.WINDOW), new Handler(Looper.getMainLooper()));
    }

    @TargetApi(Build.VERSION_CODES.O)
    private synchronized void requestSurfaceCopy(SurfaceView sv, Bitmap dst, final ViewSnapshotList snapshots, final long startTime) {
        PixelCopy.request(sv, dst, createCopyListener(dst, snapshots, startTime, CopySource.SURFACE), new Handler(Looper.getMainLooper()));
    }

    private void applyHiddenMasks(Bitmap b, ViewSnapshotList listOfSnapshots) {
        // apply mask to hidden views
        for (ViewSnapshot snapshot : listOfSnapshots) {
            BitmapUtils.maskRect(b, snapshot.bounds);
        }
    }


    private PixelCopy.OnPixelCopyFinishedListener createCopyListener(final Bitmap bitmap,final ViewSnapshotList snapshots, final long startTime, final CopySource target) {
        return new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int copyResult) {
                synchronized (PixelCopyCapture.this) {
                    long endTime = System.currentTimeMillis();
                    try {
                        // the capture stays valid only while all hidden views keep
                        // their position and parents; masks are applied only then
                        if (captureValid.compareAndSet(true, snapshots.allHidden()) && captureValid.get()) {
                            applyHiddenMasks(bitmap, snapshots);
                        }

                        // Each window's bitmap is drawn onto the shared canvas as its copy
                        // succeeds, in the order the windows finish.
                        if (copyResult == PixelCopy.SUCCESS) {
                            canvas.drawBitmap(bitmap, 0, 0, null);
                        } else {
                            copyError = copyResult;
                        }

                        if (drawnCount.incrementAndGet() >= views.size()) {
                            // call listeners onFinish when all other screenshot tasks are done

                            if (copyError != PixelCopy.SUCCESS) {
                                Log.d(Constants.TAG, "PixelCopy Result Error " + (endTime - startTime));
                                output.log(LogLevel.I, "PixelCopy result error " + copyError + ", time: " + (endTime - startTime));
                                output.fail();
                            } else {
                                if (captureValid.get()) {
                                    String pixelCopyDesc = "window";
                                    if (target == CopySource.SURFACE) {
                                        pixelCopyDesc += " with surface(s)";
                                    }
                                    String message = "Took a screenshot with " + views.size() + " " + pixelCopyDesc + ", " + snapshots.size() + " hidden views, time: " + (endTime - startTime);
                                    output.log(LogLevel.I, message);
                                    output.complete();
                                } else {
                                    output.log(LogLevel.I, "Skipping invalid screenshot, time: " + (endTime - startTime));
                                    output.fail();
                                }
                            }
                        }
                    } catch (Throwable th) {
                        if (drawnCount.incrementAndGet() >= views.size()) {
                            Log.d(Constants.TAG, "Draw error during pixel copy " + (endTime - startTime), th);
                            // call listeners onFinish when all other screenshot tasks are done
                            output.fail();
                        }
                    }
                }
            }
        };
    }

    private abstract static class PixelCopyDrawListener implements ViewTreeObserver.OnDrawListener {
        public abstract void scheduleTimeout();
    }

    private enum CopySource {
        WINDOW, SURFACE
    }
}
