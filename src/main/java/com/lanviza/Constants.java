package com.lanviza;

/**
 * Constant values shared by the whole SDK.
 */
public class Constants {
    /**
     * The tag of every log line the SDK writes.
     */
    public static final String TAG = "Lanviza";
}
