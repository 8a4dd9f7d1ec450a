package com.dorvovan.oaf.apiv3.emv;

import java.util.List;

/**
 * RuPay 服务配置
 */
public class RupayServiceConfigurationEntity {
    private byte[] serviceId;
    private byte[] serviceQualifier;
    private byte[] serviceData;
    /**
     * PRMissKey is a plain array, while the PRM acquirer keys below come as entities.
     */
    private byte[] PRMissKey;
    /**
     * One legacy key but a list of non-legacy ones. Nothing here requires either to be set, so
     * both may be null.
     */
    private RupayPRMAcqKeyLegacyEntity prmAcqKeyLegacyEntity;
    private List<RupayPRMAcqKeyNonLegacyEntity> prmAcqKeyNonLegacyEntities;

    public byte[] getServiceId() {
        return serviceId;
    }

    public void setServiceId(byte[] serviceId) {
        this.serviceId = serviceId;
    }

    public byte[] getServiceQualifier() {
        return serviceQualifier;
    }

    public void setServiceQualifier(byte[] serviceQualifier) {
        this.serviceQualifier = serviceQualifier;
    }

    public byte[] getServiceData() {
        return serviceData;
    }

    public void setServiceData(byte[] serviceData) {
        this.serviceData = serviceData;
    }

    public byte[] getPRMissKey() {
        return PRMissKey;
    }

    public void setPRMissKey(byte[] PRMissKey) {
        this.PRMissKey = PRMissKey;
    }

    public RupayPRMAcqKeyLegacyEntity getPrmAcqKeyLegacyEntity() {
        return prmAcqKeyLegacyEntity;
    }

    public void setPrmAcqKeyLegacyEntity(RupayPRMAcqKeyLegacyEntity prmAcqKeyLegacyEntity) {
        this.prmAcqKeyLegacyEntity = prmAcqKeyLegacyEntity;
    }

    public List<RupayPRMAcqKeyNonLegacyEntity> getPrmAcqKeyNonLegacyEntities() {
        return prmAcqKeyNonLegacyEntities;
    }

    /**
     * Keeps the caller's list itself, not a copy, so changing the list afterwards changes this
     * configuration.
     */
    public void setPrmAcqKeyNonLegacyEntities(List<RupayPRMAcqKeyNonLegacyEntity> prmAcqKeyNonLegacyEntities) {
        this.prmAcqKeyNonLegacyEntities = prmAcqKeyNonLegacyEntities;
    }
}
