/*
 * Alignment for printer text, images, barcodes and QR codes. These ordinals differ from
 * PrinterData alignType codes, where 1 is right and 2 is centre.
 */
package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 对齐方式
 */
public enum AlignEnum {
    LEFT,
    CENTER,
    RIGHT,
}
