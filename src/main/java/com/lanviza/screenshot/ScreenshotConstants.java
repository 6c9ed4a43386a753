package com.lanviza.screenshot;

/**
 * Class to hold constant values that are used in the screenshot process.
 */
public class ScreenshotConstants {

    /***
     * The constant that represents the 0 value.
     */
    public static final int ZERO = 0;
}
