/*
 * ENUM_GPO refers to the EMV Get Processing Options step, alongside ENUM_UNKNOW and ENUM_TERMINAL.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * BANCOMAT 卡切换的接口
 */
public enum BancomatSwitchInterfaceEnum {
    ENUM_UNKNOW,
    ENUM_TERMINAL,
    ENUM_GPO,
}
