package com.yh.sdk.common.log;

/**
 * Mode enumeration type
 */
public interface LogPreset {
    /**
     * Normal log mode
     */
    int PRESET_NORMAL = 0;

    /**
     * Streamlined log mode
     */
    int PRESET_TINY = 1;

    /**
     * Full log mode
     */
    int PRESET_FULL = 2;
}
