package com.lanviza.screenshot;

import android.graphics.Canvas;

import com.lanviza.events.logging.LogLevel;

/**
 * Where a capture strategy draws, logs and delivers its result.
 */
public interface CaptureOutput {
    /**
     * WebViewCapture draws its web element masks on the canvas returned here, then calls
     * complete().
     */
    Canvas createCanvas();

    void log(LogLevel type, String message);

    void fail();

    void complete();
}
