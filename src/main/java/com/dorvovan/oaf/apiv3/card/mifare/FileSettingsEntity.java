package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire FileSettings
 */
public class FileSettingsEntity {
}
