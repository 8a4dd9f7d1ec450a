package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire DfName
 */
public class DfNameEntity {
}
