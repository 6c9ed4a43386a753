package com.lanviza.utils.views;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;

/**
 * One view as it was captured.
 */
public class ViewElement {
    private final String className;
    private final String idName;
    private final Rect bounds;
    private final int depth;

    /**
     * @param view the captured view
     * @param depth how far below its root the view is; the root is 0
     */
    public ViewElement(View view, int depth) {
        this.className = view.getClass().getName();
        this.idName = getIdName(view);
        // Screen bounds are taken at construction, so later moves of the view don't change the
        // element.
        this.bounds = ViewUtils.getScreenBounds(view);
        this.depth = depth;
    }

    private static String getIdName(View view) {
        // Views without an id get no name, and the resource lookup is skipped.
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            // This gives the bare entry name without package or type, e.g. "title" for R.id.title.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            // a generated id has no resource name
            return null;
        }
    }

    public String getClassName() {
        return className;
    }

    public String getIdName() {
        return idName;
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getDepth() {
        return depth;
    }
}
