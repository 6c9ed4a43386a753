/*
 * Tests ScreenshotManager's external screenshot path on a ColourActivity, with the results
 * gathered by a Recorder. The first test checks that a bitmap delivered before any request is
 * refused, that starting a capture runs the external runnable but gives no result yet, and that a
 * later delivery becomes the result. The second test checks that a runnable that throws leads to a
 * result drawn from the views instead.
 */
package com.lanviza.screenshot;

import static com.lanviza.screenshot.ScreenshotManagerTest.colourAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanviza.config.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExternalScreenshotTest {
    private ColourActivity activity;
    private Recorder recorder;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ColourActivity.class).setup().get();
        recorder = new Recorder(ScreenshotManager.CaptureMode.SINGLE_USE, new Settings(), new ViewHider());
    }

    @Test
    public void externalProviderDeliversItsBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // No capture is pending yet, so the delivery returns false and nothing is recorded.
        assertFalse(recorder.manager.deliverExternalBitmap(bitmap));
        assertTrue(recorder.results.isEmpty());

        final List<String> runs = new ArrayList<>();
        recorder.manager.setExternalRunnable(new Runnable() {
            @Override
            public void run() {
                runs.add("run");
            }
        });
        recorder.manager.startCapture(true);
        assertEquals(List.of("run"), runs);
        // The runnable only records that it ran, so the result has to wait for the delivery below.
        assertTrue(recorder.results.isEmpty());

        assertTrue(recorder.manager.deliverExternalBitmap(bitmap));
        Bitmap delivered = recorder.results.get(0).getBitmap();
        assertEquals(3, delivered.getWidth());
        assertEquals(Color.BLUE, delivered.getPixel(2, 1));
    }

    @Test
    public void failingProviderFallsBackToTheTaker() {
        recorder.manager.setExternalRunnable(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("no provider");
            }
        });
        recorder.manager.startCapture(true);

        // The fallback bitmap shows the activity's own views, so the pixel under the red view is
        // red.
        assertEquals(Color.RED, colourAt(recorder.results.get(0).getBitmap(), activity.red));
    }
}
