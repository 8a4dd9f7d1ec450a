package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire KeySettings
 */
public class KeySettingsEntity {
}
