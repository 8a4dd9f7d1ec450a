package com.dorvovan.oaf.apiv3.card.rf15693;

/**
 * @brief ISO 15693 非接卡操作
 **/
public interface Rf15693CardHandler {
}
