/*
 * Tests the capture path that draws the views directly, and the result handler's rules. A capture
 * masks every view registered with the hider and builds a view hierarchy, in which the children of
 * a hidden parent do not appear. The handler delivers only its first outcome, and its timeout
 * delivers null after three seconds. With no root, or only zero-sized roots, null comes back at
 * once. Without enabled screenshots the bitmap is left blank.
 */
package com.lanviza.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.lanviza.config.Settings;
import com.lanviza.utils.views.BitmapUtils;
import com.lanviza.utils.views.ScreenshotResult;
import com.lanviza.utils.views.ViewElement;
import com.lanviza.utils.views.ViewUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotManagerTest {
    private ColourActivity activity;
    private final ViewHider viewHider = new ViewHider();
    private final Settings settings = new Settings();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ColourActivity.class).setup().get();
        // Registers the activity's views to hide with this hider before any Recorder is built.
        activity.hide(viewHider);
        settings.setIncludeBitmap(true);
    }

    /**
     * Reads the pixel at the centre of the view's screen bounds, so the bitmap's origin must match
     * the screen's. For example, bounds (0,0,100,40) are read at (50,20).
     */
    static int colourAt(Bitmap bitmap, View view) {
        Rect bounds = ViewUtils.getScreenBounds(view);
        return bitmap.getPixel(bounds.centerX(), bounds.centerY());
    }

    /**
     * Collects the bounds of each element in the result's view hierarchy, so tests can check which
     * views it lists.
     */
    static List<Rect> boundsOf(ScreenshotResult result) {
        List<Rect> bounds = new ArrayList<>();
        for (ViewElement element : result.getViewHierarchy().getElements()) {
            bounds.add(element.getBounds());
        }
        return bounds;
    }

    @Test
    public void drawCaptureShowsViewsAndMasksHiddenOnes() {
        Recorder recorder = new Recorder(ScreenshotManager.CaptureMode.SINGLE_USE, settings, viewHider);
        // This capture completes synchronously: one result is present without idling the looper.
        recorder.manager.startCapture(true);

        assertEquals(1, recorder.results.size());
        ScreenshotResult result = recorder.results.get(0);
        assertEquals(Color.RED, colourAt(result.getBitmap(), activity.red));
        for (View view : new View[]{activity.hidden, activity.tagged, activity.password, activity.child}) {
            assertEquals(BitmapUtils.MASK_COLOR, colourAt(result.getBitmap(), view));
        }
        List<Rect> bounds = boundsOf(result);
        assertTrue(bounds.contains(ViewUtils.getScreenBounds(activity.red)));
        assertTrue(bounds.contains(ViewUtils.getScreenBounds(activity.hiddenParent)));
        // child is masked in the bitmap but absent from the hierarchy. Its hidden parent is listed
        // as one element, without its children.
        assertFalse(bounds.contains(ViewUtils.getScreenBounds(activity.child)));
    }

    @Test
    public void resultHandlerDeliversOnlyTheFirstOutcome() {
        Recorder recorder = new Recorder(ScreenshotManager.CaptureMode.SINGLE_USE, settings, viewHider);
        recorder.handler.scheduleTimeout(null);
        // After this first outcome, the failure, the second success and the timeout are all
        // ignored. The 4-pixel width proves that this bitmap is the one delivered.
        recorder.handler.onCaptured(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), 1L);
        recorder.handler.onFailed(new ScreenshotFailure("late"), 1L);
        recorder.handler.onCapturedWithDetails(null, null, null, null, 1L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertEquals(1, recorder.results.size());
        assertEquals(4, recorder.results.get(0).getBitmap().getWidth());
    }

    @Test
    public void timeoutDeliversNullAndReleasesThePendingCallback() {
        Recorder recorder = new Recorder(ScreenshotManager.CaptureMode.SINGLE_USE, settings, viewHider);
        final List<String> calls = new ArrayList<>();
        recorder.handler.setPendingCallback(new Runnable() {
            @Override
            public void run() {
                calls.add("pending");
            }
        });
        // On timeout the listener's onTimeout runs before the pending callback, as the asserted
        // call order shows.
        recorder.handler.scheduleTimeout(new NoOpScreenshotListener() {
            @Override
            public void onTimeout(long millis) {
                calls.add("timeout " + millis);
            }
        });
        // 2999 ms is one short of the 3000 ms that onTimeout receives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertTrue(recorder.results.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, recorder.results.size());
        assertNull(recorder.results.get(0));
        assertEquals(List.of("timeout 3000", "pending"), calls);
    }

    @Test
    public void noRootsAndZeroSizedRootsGiveNullAtOnce() {
        View decor = activity.getWindow().getDecorView();
        // Laying out the decor to 0×0 leaves a root with no area, and the null arrives without
        // idling.
        decor.layout(0, 0, 0, 0);
        Recorder zeroSized = new Recorder(ScreenshotManager.CaptureMode.SINGLE_USE, settings, viewHider);
        zeroSized.manager.startCapture(true);
        assertEquals(1, zeroSized.results.size());
        assertNull(zeroSized.results.get(0));

        // With the decor removed there is no root view at all. Each case gets its own Recorder
        // because a handler delivers only one outcome.
        activity.getWindowManager().removeViewImmediate(decor);
        Recorder noRoots = new Recorder(ScreenshotManager.CaptureMode.SINGLE_USE, settings, viewHider);
        noRoots.manager.startCapture(true);
        assertEquals(1, noRoots.results.size());
        assertNull(noRoots.results.get(0));
    }

    @Test
    public void disabledScreenshotsLeaveTheBitmapBlankAndBuildTheHierarchy() {
        // setScreenshotEnabled is never called here, so no view pixels, not even the mask, reach
        // the bitmap. The hierarchy is still built.
        Recorder recorder = new Recorder(ScreenshotManager.CaptureMode.MULTIPLE_USE, settings, viewHider);
        recorder.manager.startCapture(true);

        ScreenshotResult result = recorder.results.get(0);
        assertEquals(Color.TRANSPARENT, colourAt(result.getBitmap(), activity.red));
        assertEquals(Color.TRANSPARENT, colourAt(result.getBitmap(), activity.hidden));
        assertNotNull(result.getViewHierarchy());
        assertTrue(boundsOf(result).contains(ViewUtils.getScreenBounds(activity.red)));
    }
}
