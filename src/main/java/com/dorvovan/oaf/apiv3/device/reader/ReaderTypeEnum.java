/*
 * EmvHandlerImpl.initReader passes this value on to the parent initReader.
 */
package com.dorvovan.oaf.apiv3.device.reader;

/**
 * @brief 读卡器类型：内置或外接
 **/
public enum ReaderTypeEnum {
    INNER,
    OUTER,
}
