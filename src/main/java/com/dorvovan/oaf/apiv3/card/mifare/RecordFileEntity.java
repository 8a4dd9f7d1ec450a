package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire RecordFile
 */
public class RecordFileEntity {
}
