/*
 * Values are fixed at construction because only getters exist, and none is checked. A parity
 * outside 'n', 'o' and 'e', or a zero baud rate, is stored as given.
 */
package com.dorvovan.oaf.apiv3.device.serialport;

/**
 * 串口参数：波特率、校验（'n' 无、'o' 奇、'e' 偶）、数据位、停止位
 */
public class SerialCfgEntity {
    private int baudRate;
    private char parity;
    private int dataBits;
    private int stopBits;

    public SerialCfgEntity(int baudRate, char parity, int dataBits, int stopBits) {
        this.baudRate = baudRate;
        this.parity = parity;
        this.dataBits = dataBits;
        this.stopBits = stopBits;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public char getParity() {
        return parity;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getStopBits() {
        return stopBits;
    }
}
