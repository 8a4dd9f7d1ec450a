package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire ValueFile
 */
public class ValueFileEntity {
}
