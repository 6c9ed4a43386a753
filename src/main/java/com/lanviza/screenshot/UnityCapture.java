package com.lanviza.screenshot;

import com.lanviza.options.CaptureOptions;

/**
 * Asks the Unity game for its screenshot; the game answers through
 * {@link ScreenshotManager#deliverExternalBitmap}. When the message can't be sent, the fallback
 * captures instead.
 */
public class UnityCapture extends ExternalScreenshot {

    public UnityCapture(final Class unityPlayerClass,
                        final CaptureOptions options,
                        ScreenshotStrategy fallback,
                        ScreenshotCallback callback) {
        super(new Runnable() {
            @Override
            public void run() {
                try {
                    // Unity's player class is reached by reflection, so the SDK needs no Unity
                    // library at build time. The static method takes the game object, the method
                    // and a message string.
                    unityPlayerClass.getMethod("UnitySendMessage", String.class, String.class, String.class)
                            .invoke(null, options.getUnityGameObject(), options.getUnityMethod(), "");
                } catch (Exception e) {
                    // The exception is rethrown as unchecked so run() can throw. The test shows
                    // that a throwing runnable makes the capture fall back.
                    throw new RuntimeException(e);
                }
            }
        }, fallback, callback);
    }
}
