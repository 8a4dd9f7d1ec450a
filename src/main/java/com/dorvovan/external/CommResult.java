/*
 * Result codes for the frame exchange in ElectronicSignComm: SUCCESS is zero and every other code
 * is negative.
 */
package com.dorvovan.external;

public class CommResult {
    public static final int SUCCESS = 0;                    //成功
    public static final int FAIL = -1;                      //失败
    public static final int PARAM_ERROR = -2;               //参数错误
    public static final int TIMEOUT = -3;                   //超时
    public static final int CANCEL = -6;                    //取消
    public static final int CONTINUE_RECEIVE = -99;          //继续接收
}
