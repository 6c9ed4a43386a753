package com.lanviza.screenshot;

/**
 * Holds the listener of scheduled screenshots.
 */
public class ScreenshotScheduler {
    public interface Listener extends TimeoutListener {
        /**
         * Listeners also get onTimeout through TimeoutListener.
         */
        void onProgress(int value);

        void onStart();
    }
}
