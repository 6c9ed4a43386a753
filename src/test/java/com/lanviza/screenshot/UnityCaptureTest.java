/*
 * Checks how capture behaves when the Unity player class is on the class path. Below API 26 the
 * manager sends the game a message through UnityPlayer.UnitySendMessage and waits for a bitmap to
 * be handed back. From API 26 up it draws the views itself, as in ScreenshotManagerTest.
 */
package com.lanviza.screenshot;

import static com.lanviza.screenshot.ScreenshotManagerTest.colourAt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;

import com.lanviza.config.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs with the Unity player's stand-in on the class path.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityCaptureTest {
    private ColourActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ColourActivity.class).setup().get();
    }

    @Test
    public void unityBelowApi26TakesTheGamesScreenshot() throws Exception {
        // SDK_INT is static and shared by the whole process. It is restored in finally so later
        // code sees the real level even if the capture throws.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        Recorder recorder;
        try {
            recorder = new Recorder(ScreenshotManager.CaptureMode.SINGLE_USE, new Settings(), new ViewHider());
            recorder.manager.startCapture(true);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Object message = Class.forName("com.unity3d.player.UnityPlayer").getField("lastMessage").get(null);
        // The message carries the game object and method from the CaptureOptions that Recorder
        // builds, with an empty string as its text.
        assertArrayEquals(new String[]{"Game", "TakeShot", ""}, (String[]) message);
        // Nothing is delivered until the game answers.
        assertTrue(recorder.results.isEmpty());

        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // This bitmap plays the game's answer, and delivering it completes the pending capture at
        // once.
        assertTrue(recorder.manager.deliverExternalBitmap(bitmap));
        assertEquals(Color.GREEN, recorder.results.get(0).getBitmap().getPixel(1, 1));
    }

    @Test
    public void unityOnApi26AndUpUsesTheDrawMethod() {
        // No SDK override here: the test's own SDK level, taken as 26 or above, makes the manager
        // draw the views, and the result is ready without idling.
        Recorder recorder = new Recorder(ScreenshotManager.CaptureMode.SINGLE_USE, new Settings(), new ViewHider());
        recorder.manager.startCapture(true);

        assertEquals(Color.RED, colourAt(recorder.results.get(0).getBitmap(), activity.red));
    }
}
