/*
 * A scheduler listener whose timeout, progress and start callbacks do nothing, for callers that
 * ignore them.
 */
package com.lanviza.screenshot;

public class NoOpScreenshotListener implements ScreenshotScheduler.Listener {
    @Override
    public void onTimeout(long millis) {
        // no-op
    }

    @Override
    public void onProgress(int value) {
        // no-op
    }

    @Override
    public void onStart() {
        // no-op
    }
}
