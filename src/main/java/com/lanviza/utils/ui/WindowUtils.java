package com.lanviza.utils.ui;

import android.util.Log;
import android.view.View;
import android.view.Window;

import com.lanviza.Constants;

import java.lang.reflect.Field;
import java.util.List;

public class WindowUtils {
    /**
     * @return the root views of all the app's windows, bottom first; empty when they can't be read
     */
    public static View[] getRootViews() {
        try {
            // WindowManagerGlobal is not public API, so it is reached by reflection. Any failure
            // on the way gives an empty array.
            Class<?> globalClass = Class.forName("android.view.WindowManagerGlobal");
            Object global = globalClass.getMethod("getInstance").invoke(null);
            // mViews holds the root view of every window the app's window manager has added.
            Field viewsField = globalClass.getDeclaredField("mViews");
            viewsField.setAccessible(true);
            List<?> views = (List<?>) viewsField.get(global);
            return views.toArray(new View[0]);
        } catch (Exception e) {
            Log.d(Constants.TAG, "Root views can't be read", e);
            return new View[0];
        }
    }

    /**
     * @return the window that shows the root view, such as an Activity's window for its decor
     * view; null when there is none
     */
    public static Window getWindow(View root) {
        try {
            // getDeclaredField looks only at the root's own class, not its superclasses. Roots of
            // any other class give null.
            Field windowField = root.getClass().getDeclaredField("mWindow");
            windowField.setAccessible(true);
            return (Window) windowField.get(root);
        } catch (Exception e) {
            return null;
        }
    }
}
