package com.lanviza.utils.views;

import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.lanviza.screenshot.ViewHider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ViewUtils {
    /**
     * @return the view's location on screen and its size
     */
    public static Rect getScreenBounds(View view) {
        int[] location = new int[2];
        // Fills in the x and y of the view's top-left corner, in screen pixels.
        view.getLocationOnScreen(location);
        // The width and height are the laid-out size and ignore any scale or rotation of the view.
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * @return the part of the view that shows on screen; empty when none shows
     */
    public static Rect getVisibleRect(View view) {
        Rect rect = new Rect();
        // On false the rect's content isn't relied on, so it is set empty.
        if (!view.getGlobalVisibleRect(rect)) {
            rect.setEmpty();
        }
        return rect;
    }

    /**
     * @return true when the view is shown and some part of it is on screen
     */
    public static boolean isViewVisible(View view) {
        // isShown also needs every ancestor to be VISIBLE and the view to be attached to a window.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * @return every view of the given type in the tree, the root included
     */
    public static <T> List<T> findViewsOfType(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root itself counts, so a WebView passed as root finds itself.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findViewsOfType(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /**
     * Counts the matches in every root's tree, roots included.
     */
    public static int countViewsOfType(List<View> roots, Class<?> type) {
        int count = 0;
        for (View root : roots) {
            count += findViewsOfType(root, type).size();
        }
        return count;
    }

    /**
     * @return the share (0..1) of the display's area that the visible part of the view covers
     */
    public static float getScreenCoverage(View view) {
        Rect rect = getVisibleRect(view);
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Example: a 540x960 visible rect on a 1080x1920 display gives 0.25. The float products
        // keep both areas from overflowing int.
        return (float) rect.width() * rect.height() / ((float) metrics.widthPixels * metrics.heightPixels);
    }

    /**
     * @return the visible roots whose width and height are above 0, in order
     */
    public static List<View> getCaptureViews(View[] roots) {
        List<View> views = new ArrayList<>();
        for (View root : roots) {
            // Zero-sized roots have nothing to draw, so they are dropped.
            if (isViewVisible(root) && root.getWidth() > 0 && root.getHeight() > 0) {
                views.add(root);
            }
        }
        return views;
    }

    /**
     * @return the largest right edge of the views on screen
     */
    public static int getTotalWidth(List<View> views) {
        // Starts at 0, so an empty list gives 0.
        int width = 0;
        for (View view : views) {
            // The right edge is used, not the width, so a root offset from the left still fits.
            width = Math.max(width, getScreenBounds(view).right);
        }
        return width;
    }

    /**
     * @return the largest bottom edge of the views on screen
     */
    public static int getTotalHeight(List<View> views) {
        int height = 0;
        for (View view : views) {
            height = Math.max(height, getScreenBounds(view).bottom);
        }
        return height;
    }

    /**
     * @return an element for the root and each visible view under it, depth first
     */
    public static List<ViewElement> collectElements(View root) {
        List<ViewElement> elements = new ArrayList<>();
        // No hider is passed here, so hidden views keep their children in the list.
        collect(root, 0, null, elements);
        return elements;
    }

    /**
     * Collects the elements of every root, without the content of the views that the hider hides,
     * and adds each element's id name to ids.
     */
    public static ViewHierarchy buildViewHierarchy(List<View> roots, ViewHider hider, int width, int height, Set<String> ids) {
        List<ViewElement> elements = new ArrayList<>();
        for (View root : roots) {
            collect(root, 0, hider, elements);
        }
        // ids is a Set, so a name shared by several views is added once.
        for (ViewElement element : elements) {
            if (element.getIdName() != null) {
                ids.add(element.getIdName());
            }
        }
        return new ViewHierarchy(width, height, elements);
    }

    private static void collect(View view, int depth, ViewHider hider, List<ViewElement> elements) {
        elements.add(new ViewElement(view, depth));
        // A hidden view keeps its own element, but its children are left out.
        if (!(view instanceof ViewGroup) || (hider != null && hider.isHidden(view))) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Invisible children and their subtrees are left out. The root is added whether it is
            // visible or not.
            if (isViewVisible(child)) {
                collect(child, depth + 1, hider, elements);
            }
        }
    }
}
