/*
 * The two display modes taken by lcdShowText and the String form of inputAmount.
 */
package com.dorvovan.oaf.apiv3.device.extpinpad;

/**
 * 外置密码键盘屏幕显示方式：正显/反显
 */
public enum LcdDisplayModeEnum {
    POSITIVE,
    REVERSE,
}
