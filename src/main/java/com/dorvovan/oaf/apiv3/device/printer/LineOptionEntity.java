package com.dorvovan.oaf.apiv3.device.printer;

/**
 * 行选项
 */
public class LineOptionEntity {
}
