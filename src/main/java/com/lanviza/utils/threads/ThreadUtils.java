package com.lanviza.utils.threads;

import android.os.Looper;

public class ThreadUtils {
    /**
     * @return true when the current thread runs the main looper
     */
    public static boolean isMainThread() {
        // Threads without a looper get null here, so they count as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
