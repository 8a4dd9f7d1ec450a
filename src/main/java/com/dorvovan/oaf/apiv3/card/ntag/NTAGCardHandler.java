package com.dorvovan.oaf.apiv3.card.ntag;

/**
 * Operations on an NTAG card; byte-array results are null on failure unless stated otherwise.
 */
public interface NTAGCardHandler {

    /**
     * get cards version.
     * @return  Version info ,if failed return null.
     */
    byte[] getCardVersion();

    /**
     * Authentication password.
     * @param pwd  password.
     * @return     0 ， success.
     *             -1 ， failed.
     */
    int authority(byte[] pwd);

    /**
     * read
     * @param addr   read address
     * @return      The reading data, null failed
     */
    byte[] read(byte addr);

    /**
     * read
     * @param addrMin  min address
     * @param addrMax  max address
     * @return       Reading data
     */
    byte[] fastRead(byte addrMin, byte addrMax);

    /**
     * write
     * @param addr              write address
     * @param data              write data
     * @param isCompatibility    Whether compatible
     * @return       0 ，success
     *               -1 ， failed
     */
    int write(byte addr, byte[] data, boolean isCompatibility);

    /**
     * read CNT
     * @param addr   read address
     * @return       counter
     */
    byte[] readCNT(byte addr);

    /**
     * read the original signure
     * @return       signure
     *               null，failed
     */
    byte[] readSIG();

    /**
     * Pass-through instructions
     * @param apduCmd        The directive
     * @return               Reading data
     *                       null，failed
     */
    byte[] exchangeCmd(byte[] apduCmd);
}
