package com.dorvovan.oaf.apiv3.card.memory;

import android.content.Context;

import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.device.reader.CardSlotTypeEnum;
import com.obmelio.ddiinterface.Ddi;

/**
 * @brief 存储卡操作实现
 **/
class MemoryCardHandlerImpl implements MemoryCardHandler {
    private final Context mContext;
    private final CardSlotTypeEnum mSlotType;

    MemoryCardHandlerImpl(Context context, CardSlotTypeEnum slotType) {
        mContext = context;
        mSlotType = slotType;
    }

    @Override
    public byte[] read(ReadEntity readEntity) {
        // A zero or negative bit length returns null before any native call.
        if (readEntity == null || readEntity.getCardType() == null || readEntity.getReadLen() <= 0) {
            return null;
        }
        // Bits are rounded up to whole bytes. For example, 12 bits needs 2 bytes.
        byte[] data = new byte[(readEntity.getReadLen() + 7) / 8];
        // Slot and card type are sent as enum ordinals, so reordering either enum changes the
        // values the native layer receives.
        int ret = Ddi.ddi_memcard_read(mSlotType.ordinal(), readEntity.getCardType().ordinal(), readEntity.getZone(),
                readEntity.getAddress(), readEntity.getReadLen(), data);
        LogUtils.debug("ddi_memcard_read ret:{}", ret);
        // Any non-zero native code becomes null. The code itself is only logged.
        return ret == 0 ? data : null;
    }

    @Override
    public int erase(EraseEntity eraseEntity) {
        if (eraseEntity == null || eraseEntity.getCardType() == null) {
            return -2;
        }
        int ret = Ddi.ddi_memcard_erase(mSlotType.ordinal(), eraseEntity.getCardType().ordinal(), eraseEntity.getZone(),
                eraseEntity.getAddress(), eraseEntity.getEraseLen());
        LogUtils.debug("ddi_memcard_erase ret:{}", ret);
        // Every native failure collapses to -1. -2 comes only from the argument check here.
        return ret == 0 ? 0 : -1;
    }

    @Override
    public int readEC(ReadECEntity readECEntity) {
        if (readECEntity == null || readECEntity.getCardType() == null) {
            return -2;
        }
        int ret = Ddi.ddi_memcard_read_ec(mSlotType.ordinal(), readECEntity.getCardType().ordinal(),
                readECEntity.getMode(), readECEntity.getZone());
        LogUtils.debug("ddi_memcard_read_ec ret:{}", ret);
        // A non-negative native result is the remaining count. Any negative result becomes -1.
        return ret >= 0 ? ret : -1;
    }

    @Override
    public int updateEC(UpdateECEntity updateECEntity) {
        // A null password is rejected before the native call.
        if (updateECEntity == null || updateECEntity.getCardType() == null || updateECEntity.getPwd() == null) {
            return -2;
        }
        int ret = Ddi.ddi_memcard_update_pwd(mSlotType.ordinal(), updateECEntity.getCardType().ordinal(),
                updateECEntity.getPwd(), updateECEntity.getMode(), updateECEntity.getZone());
        LogUtils.debug("ddi_memcard_update_pwd ret:{}", ret);
        return ret == 0 ? 0 : -1;
    }
}
