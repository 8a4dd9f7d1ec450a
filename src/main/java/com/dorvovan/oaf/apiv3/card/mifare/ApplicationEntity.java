package com.dorvovan.oaf.apiv3.card.mifare;

/**
 * DESFire Application
 */
public class ApplicationEntity {
}
