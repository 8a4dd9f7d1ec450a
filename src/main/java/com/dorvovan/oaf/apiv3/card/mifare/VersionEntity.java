package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire Version
 */
public class VersionEntity {
}
