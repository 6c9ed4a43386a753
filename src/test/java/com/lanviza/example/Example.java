/*
 * Runs ExampleActivity under Robolectric with an output path in its intent, then drains the main
 * looper so the capture posted in onResume runs and the PNG file gets written.
 */
package com.lanviza.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the example app screen under Robolectric: {@code mvn -B test -Dtest=Example}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        Intent intent = new Intent().putExtra("output", "target/example.png");
        Robolectric.buildActivity(ExampleActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
