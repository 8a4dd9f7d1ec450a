package com.dorvovan.oaf.apiv3.hsm.p2pe;

/**
 * @brief P2PE（点对点加密）配置
 **/
public class P2PEConfiguration {
}
