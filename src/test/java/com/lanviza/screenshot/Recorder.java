/*
 * Connects one ScreenshotResultHandler and one ScreenshotManager to itself, acting as both the
 * result listener and the event logger. Each test then reads what was delivered and logged from
 * two lists.
 */
package com.lanviza.screenshot;

import com.lanviza.config.Settings;
import com.lanviza.events.logging.EventLogger;
import com.lanviza.events.logging.LogLevel;
import com.lanviza.options.CaptureOptions;
import com.lanviza.utils.views.ScreenshotResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Records what the library hands to its caller: the results (null for none) and the logged events.
 */
public class Recorder implements ScreenshotResultListener, EventLogger {
    final List<ScreenshotResult> results = new ArrayList<>();
    final List<String> logs = new ArrayList<>();
    final ScreenshotResultHandler handler;
    final ScreenshotManager manager;

    Recorder(ScreenshotManager.CaptureMode mode, Settings settings, ViewHider viewHider) {
        handler = new ScreenshotResultHandler(new CaptureConfig(settings), this, this);
        // The manager reports through this handler, so results fill only via the handler.
        // UnityCaptureTest expects these game object and method names in the message sent to the
        // game.
        manager = new ScreenshotManager(mode, settings, new CaptureOptions("Game", "TakeShot"), viewHider, handler);
    }

    @Override
    public void onScreenshot(ScreenshotResult result) {
        // Entries keep delivery order, so get(0) is the first outcome.
        results.add(result);
    }

    @Override
    public void log(LogLevel level, String message) {
        // The level is dropped, so tests can match on the message text only.
        logs.add(message);
    }
}
