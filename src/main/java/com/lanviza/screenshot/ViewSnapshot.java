/*
 * Stores a view's screen bounds and the hash codes of its parent chain, nearest parent first, when
 * it is created. isStillVisible compares the view's current state with these stored values. Once
 * visible becomes false, the early return keeps it false on every later check.
 */
package com.lanviza.screenshot;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import com.lanviza.utils.views.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lightweight record for a view candidate used during PixelCopy flow.
 */
class ViewSnapshot {
    final View view;
    final Rect bounds;
    final List<Integer> parentHashes;
    boolean visible;

    public ViewSnapshot(View view) {
        this.visible = true;
        this.parentHashes = new ArrayList<>();
        this.bounds = ViewUtils.getScreenBounds(view);
        this.view = view;
        ViewParent parent = this.view.getParent();
        while (parent != null) {
            parentHashes.add(parent.hashCode());
            parent = parent.getParent();
        }
    }

    public String describe() {
        return view.getId() + " - " + ViewUtils.getVisibleRect(view).toString();
    }

    public boolean isStillVisible() {
        if (!visible) {
            return false;
        }

        final Rect newBounds = ViewUtils.getScreenBounds(view);
        final Rect newRect = ViewUtils.getVisibleRect(view);

        // If the view moved or resized on screen since the snapshot was taken, the check fails.
        visible &= bounds.equals(newBounds);

        ViewParent parent = view.getParent();
        if (parent == null && parentHashes.size() > 0) {
            // the view lost its parent since the snapshot was taken
            visible = false;
        } else {
            int parentIndex = 0;
            while (parent != null) {
                // A chain deeper than the recorded one means the view was moved.
                visible &= visible && parentIndex < parentHashes.size() && (parentHashes.get(parentIndex++) == parent.hashCode());
                if (!visible) {
                    break;
                }
                parent = parent.getParent();
            }
        }

        // If either side is zero, the view counts as changed even when its bounds and parents
        // match.
        if (newRect.height() == 0 || newRect.width() == 0) {
            // zero-sized views are ignored
            visible = false;
        }

        // A view that ViewUtils reports as not visible yields true here, even if its bounds or
        // parents changed.
        visible |= !ViewUtils.isViewVisible(view);

        return visible;
    }
}
