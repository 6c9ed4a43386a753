/*
 * Checks the capture path taken when the Flutter plugin class is on the class path. Here the
 * manager makes no screenshot itself: it waits for a bitmap handed in through
 * deliverExternalBitmap. If no provider is set, only the result handler's three-second timeout
 * answers, with a single null result.
 */
package com.lanviza.screenshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.lanviza.config.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Runs with the Flutter plugin's stand-in on the class path.
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterCaptureTest {
    private Recorder recorder;

    @Before
    public void setUp() {
        Robolectric.buildActivity(ColourActivity.class).setup();
        recorder = new Recorder(ScreenshotManager.CaptureMode.SINGLE_USE, new Settings(), new ViewHider());
    }

    @Test
    public void withoutProviderOnlyTheTimeoutAnswers() {
        // The timeout is scheduled directly on the handler, so that a null result can still arrive
        // although no provider has been set.
        recorder.handler.scheduleTimeout(null);
        recorder.manager.startCapture(true);
        assertTrue(recorder.results.isEmpty());

        // Robolectric's main looper runs delayed tasks only when idled, and three seconds reaches
        // the handler's timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, recorder.results.size());
        assertNull(recorder.results.get(0));
    }

    @Test
    public void externalProviderDeliversTheBitmap() {
        // An empty runnable is enough to count as a provider; the bitmap itself is pushed in by
        // hand below.
        recorder.manager.setExternalRunnable(new Runnable() {
            @Override
            public void run() {
            }
        });
        recorder.manager.startCapture(true);
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);

        // Delivery is synchronous: the result is in the recorder without idling the looper.
        assertTrue(recorder.manager.deliverExternalBitmap(bitmap));
        assertEquals(Color.BLUE, recorder.results.get(0).getBitmap().getPixel(1, 1));
    }
}
