package com.lanviza.screenshot;

/**
 * Why a screenshot could not be taken.
 */
public class ScreenshotFailure {
    private final String reason;

    /**
     * The reason is kept exactly as given.
     */
    public ScreenshotFailure(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
