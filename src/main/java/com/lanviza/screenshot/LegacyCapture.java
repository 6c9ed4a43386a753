package com.lanviza.screenshot;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.lanviza.modules.screenshot.drawing.DrawCallback;
import com.lanviza.utils.views.BitmapUtils;
import com.lanviza.utils.views.ViewElement;
import com.lanviza.utils.views.ViewUtils;

import java.util.List;

/**
 * Draw method: draws each root view onto the canvas at its screen position and masks the views
 * that the ViewHider hides.
 */
public class LegacyCapture {
    private final Canvas canvas;
    private final List<View> views;
    /**
     * draw() only appends to this list and never clears it, so repeated draws add repeated
     * elements.
     */
    private final List<ViewElement> collected;
    private final ViewHider viewHider;
    private final boolean enabled;

    public LegacyCapture(Canvas canvas, List<View> views, List<ViewElement> collected, ViewHider viewHider, boolean enabled) {
        this.canvas = canvas;
        this.views = views;
        this.collected = collected;
        this.viewHider = viewHider;
        this.enabled = enabled;
    }

    /**
     * Collects the elements of every view and, when enabled, draws them; the canvas stays blank
     * otherwise.
     *
     * @param callback called once drawing is done, when not null
     */
    public void draw(DrawCallback callback) {
        for (View view : views) {
            collected.addAll(ViewUtils.collectElements(view));
            if (enabled) {
                Rect bounds = ViewUtils.getScreenBounds(view);
                // save and restore undo the translation, so each root starts from the canvas
                // origin again.
                canvas.save();
                // Each root is drawn at its screen position, so a dialog window lands where it
                // shows over the window below.
                canvas.translate(bounds.left, bounds.top);
                view.draw(canvas);
                canvas.restore();
                // Each root is masked right after it is drawn, so its own pixels are covered. A
                // root drawn later on top can still paint over an earlier root's mask.
                maskHidden(view);
            }
        }
        if (callback != null) {
            callback.onDrawn();
        }
    }

    private void maskHidden(View view) {
        // Views that aren't shown or are fully off screen are skipped, along with everything under
        // them.
        if (!ViewUtils.isViewVisible(view)) {
            return;
        }
        if (viewHider.isHidden(view)) {
            // the mask covers the view's children too
            BitmapUtils.maskRect(canvas, ViewUtils.getScreenBounds(view));
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                maskHidden(group.getChildAt(i));
            }
        }
    }
}
