/*
 * Holds one session's screenshot flags as plain fields, each with a getter and a setter. Nothing
 * here checks or links the flags, so any mix of them can be set, and each reads false until its
 * setter is called.
 */
package com.lanviza.config;

/**
 * The session's settings that tell how screenshots are taken; every flag is false until set.
 */
public class Settings {
    /**
     * A new Settings starts with this false, unlike ScreenshotSettings.enabled, which starts true;
     * the example screen calls setScreenshotEnabled(true) before handing its settings on.
     */
    private boolean screenshotEnabled;
    /**
     * The pixel copy and legacy flags are stored apart, and setting one leaves the other as it
     * was, so both can be true at once.
     */
    private boolean pixelCopyEnabled;
    private boolean legacyEnabled;
    private boolean hideWebViews;
    private boolean includeTree;
    private boolean includeBitmap;
    private boolean includeHidden;

    public boolean isScreenshotEnabled() {
        return screenshotEnabled;
    }

    public void setScreenshotEnabled(boolean screenshotEnabled) {
        this.screenshotEnabled = screenshotEnabled;
    }

    public boolean isPixelCopyEnabled() {
        return pixelCopyEnabled;
    }

    public void setPixelCopyEnabled(boolean pixelCopyEnabled) {
        this.pixelCopyEnabled = pixelCopyEnabled;
    }

    public boolean isLegacyEnabled() {
        return legacyEnabled;
    }

    public void setLegacyEnabled(boolean legacyEnabled) {
        this.legacyEnabled = legacyEnabled;
    }

    public boolean shouldHideWebViews() {
        return hideWebViews;
    }

    public void setHideWebViews(boolean hideWebViews) {
        this.hideWebViews = hideWebViews;
    }

    public boolean shouldIncludeTree() {
        return includeTree;
    }

    public void setIncludeTree(boolean includeTree) {
        this.includeTree = includeTree;
    }

    public boolean shouldIncludeBitmap() {
        return includeBitmap;
    }

    public void setIncludeBitmap(boolean includeBitmap) {
        this.includeBitmap = includeBitmap;
    }

    public boolean shouldIncludeHidden() {
        return includeHidden;
    }

    public void setIncludeHidden(boolean includeHidden) {
        this.includeHidden = includeHidden;
    }
}
