/*
 * Tests the capture that waits for a draw pass when screenshots are enabled. Once startCapture is
 * called, the next draw pass of the windows triggers a copy of each window's pixels. The copies
 * are composed bottom window first, and the registered hidden views are painted in the mask
 * colour. The capture gives null instead of a bitmap in two cases: a hidden view moves before the
 * draw, or no draw pass comes within one second.
 */
package com.lanviza.screenshot;

import static com.lanviza.screenshot.ScreenshotManagerTest.colourAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanviza.config.Settings;
import com.lanviza.utils.ui.WindowUtils;
import com.lanviza.utils.views.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PixelCopyCaptureTest {
    private ColourActivity activity;
    private Recorder recorder;

    @Before
    public void setUp() {
        // The hidden view is registered with the hider before the Recorder is built, so the
        // manager knows it from the start.
        activity = Robolectric.buildActivity(ColourActivity.class).setup().get();
        ViewHider viewHider = new ViewHider();
        viewHider.hide(activity.hidden);
        Settings settings = new Settings();
        // Screenshots are enabled here. ScreenshotManagerTest leaves them unset, and its bitmap
        // stays blank.
        settings.setScreenshotEnabled(true);
        settings.setIncludeHidden(true);
        recorder = new Recorder(ScreenshotManager.CaptureMode.MULTIPLE_USE, settings, viewHider);
    }

    /**
     * Plays the display: one draw pass of each window, bottom first, then time for the copies.
     */
    private void drawFrame() {
        // dispatchOnDraw fires the tree's draw listeners by hand, and the capture in progress
        // waits on them.
        for (View root : WindowUtils.getRootViews()) {
            root.getViewTreeObserver().dispatchOnDraw();
        }
        // 100 ms of looper time lets the posted copy callbacks run. This is well inside the
        // one-second limit shown in noDrawPassGivesNull.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void copiesTheWindowAndMasksHiddenViews() {
        recorder.manager.startCapture(true);
        drawFrame();

        assertEquals(1, recorder.results.size());
        Bitmap bitmap = recorder.results.get(0).getBitmap();
        assertEquals(Color.RED, colourAt(bitmap, activity.red));
        assertEquals(BitmapUtils.MASK_COLOR, colourAt(bitmap, activity.hidden));
        // Only the start of the message is fixed. Passing logs as the assertion message prints
        // every entry if the check fails.
        assertTrue(recorder.logs.toString(), recorder.logs.get(0).startsWith("Took a screenshot with 1 window, 1 hidden views, "));
    }

    @Test
    public void hiddenViewThatMovesSkipsTheCapture() {
        recorder.manager.startCapture(true);
        // Moving the hidden view by 10 px between startCapture and the draw pass makes the capture
        // yield null rather than a bitmap.
        activity.hidden.offsetTopAndBottom(10);
        drawFrame();

        assertEquals(1, recorder.results.size());
        assertNull(recorder.results.get(0));
    }

    @Test
    public void noDrawPassGivesNull() {
        recorder.manager.startCapture(true);
        // 999 ms with no draw pass still gives nothing. The next millisecond reaches the 1000 ms
        // limit and delivers null, well before the handler's 3000 ms timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(recorder.results.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, recorder.results.size());
        assertNull(recorder.results.get(0));
    }

    @Test
    public void drawsTheCopyOfEachWindow() {
        // A transparent full-screen dialog with a 50×50 blue view in its bottom-right corner. The
        // composed bitmap must then hold red from the activity below and blue from the dialog on
        // top, with the activity's hidden view still masked.
        Dialog dialog = new Dialog(activity);
        View blue = new View(activity);
        blue.setBackgroundColor(Color.BLUE);
        dialog.setContentView(blue, new FrameLayout.LayoutParams(50, 50, Gravity.BOTTOM | Gravity.END));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
        // Idling lets the dialog's window attach, so it is among the root views when the capture
        // starts.
        shadowOf(Looper.getMainLooper()).idle();
        recorder.manager.startCapture(true);
        drawFrame();

        Bitmap bitmap = recorder.results.get(0).getBitmap();
        assertEquals(Color.RED, colourAt(bitmap, activity.red));
        assertEquals(Color.BLUE, colourAt(bitmap, blue));
        assertEquals(BitmapUtils.MASK_COLOR, colourAt(bitmap, activity.hidden));
    }

    @Test
    public void snapshotOfAViewThatGainsAParentIsCheckedWithoutError() {
        View view = new View(activity);
        ViewSnapshot snapshot = new ViewSnapshot(view);
        // Giving the view a parent after the snapshot was taken must not make isStillVisible
        // throw.
        new FrameLayout(activity).addView(view);
        // a view that is not shown counts as still hidden
        assertTrue(snapshot.isStillVisible());
    }
}
