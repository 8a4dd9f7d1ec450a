/*
 * Lists the three value-block operations as a plain enum with no explicit codes.
 */
package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * M1 卡值块操作：加值、减值、备份
 */
public enum M1CardOperTypeEnum {
    INCREMENT,
    DECREMENT,
    BACKUP,
}
