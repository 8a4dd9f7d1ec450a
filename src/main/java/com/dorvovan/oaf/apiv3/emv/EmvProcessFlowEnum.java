/*
 * The v1 emvProcess in EmvHandlerImpl always asks for EMV_PROCESS_FLOW_STANDARD.
 */
package com.dorvovan.oaf.apiv3.emv;

/**
 * EMV 流程：完整流程或只读应用数据
 */
public enum EmvProcessFlowEnum {
    EMV_PROCESS_FLOW_STANDARD,
    EMV_PROCESS_FLOW_READ_APPDATA,
}
