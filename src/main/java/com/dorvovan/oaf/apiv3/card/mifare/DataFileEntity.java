package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire DataFile
 */
public class DataFileEntity {
}
