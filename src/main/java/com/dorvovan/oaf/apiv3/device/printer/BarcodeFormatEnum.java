/*
 * The barcode formats accepted by appendBarcode: Code 128, Code 39 and EAN-13.
 */
package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 条码格式
 */
public enum BarcodeFormatEnum {
    CODE_128,
    CODE_39,
    EAN_13,
}
