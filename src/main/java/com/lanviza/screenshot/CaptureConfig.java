package com.lanviza.screenshot;

import com.lanviza.config.Settings;

/**
 * Holds the settings of the session that screenshots are taken for.
 */
public class CaptureConfig {
    private final Settings sessionConfig;

    /**
     * The same Settings instance is kept, so later changes to it show through getSessionConfig.
     */
    public CaptureConfig(Settings sessionConfig) {
        this.sessionConfig = sessionConfig;
    }

    public Settings getSessionConfig() {
        return sessionConfig;
    }
}
