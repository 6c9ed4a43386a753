package com.lanviza.screenshot;

/**
 * The flags of one ScreenshotTaker; screenshots are enabled until set otherwise.
 */
class ScreenshotSettings {
    /**
     * This is the only flag that starts true; all the others start false.
     */
    boolean enabled = true;
    boolean hideWebViews;
    boolean useLegacy;
    boolean usePixelCopy;
    boolean includeHidden;
    boolean includeTree;
    boolean includeBitmap;

    boolean getEnabled() {
        return enabled;
    }
}
