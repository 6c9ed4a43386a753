package com.lanviza.modules.screenshot.drawing;

/**
 * Called once a draw pass is done.
 */
public interface DrawCallback {
    /**
     * LegacyCapture calls this synchronously, after the last view has been drawn and masked.
     */
    void onDrawn();
}
