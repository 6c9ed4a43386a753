package com.lanviza.screenshot;

import static com.lanviza.screenshot.ScreenshotManagerTest.colourAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.lanviza.config.Settings;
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
        activity = Robolectric.buildActivity(ColourActivity.class).setup().get();
        ViewHider viewHider = new ViewHider();
        viewHider.hide(activity.hidden);
        Settings settings = new Settings();
        settings.setScreenshotEnabled(true);
        settings.setIncludeHidden(true);
        recorder = new Recorder(ScreenshotManager.CaptureMode.MULTIPLE_USE, settings, viewHider);
        recorder.manager.startCapture(true);
    }

    /**
     * Plays the display: one draw pass of the window, then time for the copy.
     */
    private void drawFrame() {
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnDraw();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void copiesTheWindowAndMasksHiddenViews() {
        drawFrame();

        assertEquals(1, recorder.results.size());
        Bitmap bitmap = recorder.results.get(0).getBitmap();
        assertEquals(Color.RED, colourAt(bitmap, activity.red));
        assertEquals(BitmapUtils.MASK_COLOR, colourAt(bitmap, activity.hidden));
        assertTrue(recorder.logs.toString(), recorder.logs.get(0).startsWith("Took a screenshot with 1 window, 1 hidden views, "));
    }

    @Test
    public void hiddenViewThatMovesSkipsTheCapture() {
        activity.hidden.offsetTopAndBottom(10);
        drawFrame();

        assertEquals(1, recorder.results.size());
        assertNull(recorder.results.get(0));
    }

    @Test
    public void noDrawPassGivesNull() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(recorder.results.isEmpty());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, recorder.results.size());
        assertNull(recorder.results.get(0));
    }
}
