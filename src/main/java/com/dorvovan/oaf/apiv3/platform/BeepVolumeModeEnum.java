package com.dorvovan.oaf.apiv3.platform;

/**
 * @brief 蜂鸣器音量模式：系统默认、自定义音量、静音
 **/
public enum BeepVolumeModeEnum {
    /**
     * Passed to Platform.setBeepMode together with a volume.
     */
    BEEP_MODE_SYSTEM_DEFAULT,
    BEEP_MODE_CUSTOM,
    BEEP_MODE_MUTE,
}
