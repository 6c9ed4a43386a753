package com.lanviza.utils.views;

import android.graphics.Bitmap;

/**
 * A screenshot and, when asked for, the view hierarchy it shows.
 */
public class ScreenshotResult {
    private final Bitmap bitmap;
    private final ViewHierarchy viewHierarchy;

    /**
     * Neither value is checked or copied.
     */
    public ScreenshotResult(Bitmap bitmap, ViewHierarchy viewHierarchy) {
        this.bitmap = bitmap;
        this.viewHierarchy = viewHierarchy;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ViewHierarchy getViewHierarchy() {
        return viewHierarchy;
    }
}
