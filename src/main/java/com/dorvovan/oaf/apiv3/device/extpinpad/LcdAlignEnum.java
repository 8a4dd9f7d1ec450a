/*
 * Left, centre or right alignment for ExtPinPad LCD text, amount entry and PIN prompts.
 */
package com.dorvovan.oaf.apiv3.device.extpinpad;

/**
 * 外置密码键盘屏幕对齐方式
 */
public enum LcdAlignEnum {
    LEFT,
    CENTER,
    RIGHT,
}
