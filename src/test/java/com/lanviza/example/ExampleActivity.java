/*
 * Builds a column of three coloured boxes, hides the middle one through a ViewHider, and wires the
 * Settings, a console EventLogger and a PNG-writing listener into a ScreenshotManager. The capture
 * is posted from onResume so that it runs once the window is laid out. The listener writes the
 * result bitmap to the path given in the intent, then prints the bitmap's size and the number of
 * views in the hierarchy.
 */
package com.lanviza.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lanviza.config.Settings;
import com.lanviza.events.logging.EventLogger;
import com.lanviza.events.logging.LogLevel;
import com.lanviza.options.CaptureOptions;
import com.lanviza.screenshot.CaptureConfig;
import com.lanviza.screenshot.ScreenshotManager;
import com.lanviza.screenshot.ScreenshotResultHandler;
import com.lanviza.screenshot.ScreenshotResultListener;
import com.lanviza.screenshot.ViewHider;
import com.lanviza.utils.views.ScreenshotResult;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * An app screen that takes a screenshot of itself with one view hidden, and writes it as a PNG file
 * to the path given in the intent's "output" extra.
 */
public class ExampleActivity extends Activity {
    private ScreenshotManager screenshotManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        addBox(layout, Color.RED);
        View secret = addBox(layout, Color.GREEN);
        addBox(layout, Color.BLUE);
        setContentView(layout);

        ViewHider viewHider = new ViewHider();
        viewHider.hide(secret);

        Settings settings = new Settings();
        // Every Settings flag starts false, so screenshots have to be switched on here; the bitmap
        // flag is set as well, and the tree flag stays false.
        settings.setScreenshotEnabled(true);
        settings.setIncludeBitmap(true);

        EventLogger logger = new EventLogger() {
            @Override
            public void log(LogLevel level, String message) {
                System.out.println(level + ": " + message);
            }
        };
        // Example.run passes target/example.png here; the listener captures this value, and if the
        // extra were missing, FileOutputStream would get a null path and throw.
        final String output = getIntent().getStringExtra("output");
        ScreenshotResultListener listener = new ScreenshotResultListener() {
            @Override
            public void onScreenshot(ScreenshotResult result) {
                Bitmap bitmap = result.getBitmap();
                try (FileOutputStream out = new FileOutputStream(output)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    // The write failure is rethrown unchecked because onScreenshot declares no
                    // checked exceptions.
                    throw new RuntimeException(e);
                }
                System.out.println("Wrote " + output + ": " + bitmap.getWidth() + "x" + bitmap.getHeight()
                        + ", " + result.getViewHierarchy().getElements().size() + " views");
            }
        };
        ScreenshotResultHandler handler = new ScreenshotResultHandler(new CaptureConfig(settings), logger, listener);
        // The manager is kept in a field so that onResume can start the capture after onCreate has
        // returned.
        screenshotManager = new ScreenshotManager(ScreenshotManager.CaptureMode.MULTIPLE_USE, settings,
                new CaptureOptions(null, null), viewHider, handler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // runs once the window is laid out
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                screenshotManager.startCapture(true);
            }
        });
    }

    private View addBox(LinearLayout layout, int colour) {
        View box = new View(this);
        box.setBackgroundColor(colour);
        // Each box fills the width and is 120 pixels tall, so the green box hidden above spans y
        // 120 to 240 of the layout.
        layout.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120));
        return box;
    }
}
