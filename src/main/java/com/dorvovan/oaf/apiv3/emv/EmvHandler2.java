package com.dorvovan.oaf.apiv3.emv;

import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.ReaderTypeEnum;

import java.util.List;

/**
 * The interface Emv handler.
 * <p>
 * IC卡、磁条卡公共流程接口 <p>
 * 
 * <p>
 * 本接口提供 <p>
 * IC卡、磁条卡 <p>
 * 交易流程相关接口. <p>
 */
public interface EmvHandler2 {
    /**
     * <p>
     * 设置EMV交易为DEBUG模式 <p>
     * 
     * @param isLogOpen :true is open, false is close <p>
     *                  
     */
    void emvDebugLog(boolean isLogOpen);

    /**
     * <p>
     * 获取IC卡、射频卡的卡片信息 <p>
     * 
     * @return 卡片信息 <p>
     */
    CardInfoEntity getEmvCardDataInfo();

    /**
     * <p>
     * 获取当前交易的内核格式<p>
     *
     * @return 当前交易的内核格式
     */
    EmvModeEnum getEmvContactlessMode();

    /**
     * <p>
     * 获取PayWave交易结果 <p>
     *
     * @return PayWave交易结果 <p>
     */
    PayWaveResultEntity getPayWaveResult();

    /**
     * <p>
     * 加载交易配置 <p>
     * 
     * 
     * @return 0 成功 负数：返回内核的错误码<p>
     */
    int initTermConfig(byte[] config);

    /**
     * <p>
     * 根据EMV Tag获取数据 <p>
     * 
     * 
     * @param tagList emv tag列表 <p>
     * @return tag列表对应的数据
     */
    String getTlvByTags(String[] tagList);

    /**
     * 获取 Tlv 数据
     * <p>
     * 
     * @param tag tag
     * @param sourceEnum EmvDataSourceEnum <p>
     * @return the tlv
     */
    byte[] getTlv(byte[] tag, EmvDataSourceEnum sourceEnum);

    /**
     * <p>
     * 更新Tag数据 <p>
     * 
     * @param tag tag
     * @param data tag对应的值
     * @return 0 成功 负数：返回内核的错误码 <p>
     */
    int setTlv(byte[] tag, byte[] data);

    /**
     * <p>
     * 发起交易流程，成功后的各个结果阶段在 {@link OnEmvProcessListener2} 中回调 <p>
     *
     * @param transConfigurationEntity emv 交易数据及参数 <p>
     * @param onEmvProcessListener 交易回调接口 <p>
     * @return 0 标识 none error <p>
     */
    int emvProcess(EmvTransConfigurationEntity transConfigurationEntity, OnEmvProcessListener2 onEmvProcessListener);

    /**
     * 初始化刷卡器 <p>
     * 
     * 使用刷卡器功能前调用<p>
     *
     * @param readerType 读卡器类型
     * @param initialParam 初始化参数
     */
    void initReader(ReaderTypeEnum readerType ,int initialParam);


    /**
     * <p>
     * 取消交易流程 <p>
     */
    void emvProcessCancel();

    /**
     * <p>
     * 获取卡签名状态 <p>
     * 
     * @return true 需要签名 <p>
     */
    boolean getSignNeed();

    /**
     * <p>
     * Emv回调函数返回账户选择结果 <p>
     * 
     * @param appIndex 应用结果,用户选择后的序号 <p>
     */
    void onSetSelAppResponse(int appIndex);

    /**
     * <p>
     * Emv回调函数返回卡号确认结果 <p>
     * 
     * @param isConfirm 提示结果  <p>
     *                   true:确认 false:取消
     */
    void onSetConfirmCardNoResponse(boolean isConfirm);

    /**
     * <p>
     * Emv回调函数返回输入PIN结果 <p>
     * 
     * @param isOnline   是否联机pin <p>
     * @param isBypassed 是否跳过 <p>
     */
    void onSetPinInputResponse(boolean isOnline, boolean isBypassed);

    /**
     * <p>
     * Emv回调函数返回联机结果和脚本 <p>
     * 
     * @param result       联机处理结果
     * @param onlineResult 联机结果 ，详见 {@link EmvOnlineResultEntity}
     */
    void onSetOnlineProcResponse(int result, EmvOnlineResultEntity onlineResult);

    /**
     * <p>
     * Emv回调函数返回拔卡提示结束 <p>
     */
    void onSetRemoveCardResponse();

    /**
     * Emv回调函数返回GPO前交易初始化确认结果
     *
     * @param isConfirm 确认结果
     */
    void onSetTransInitBeforeGPOResponse(boolean isConfirm);


    /**
     * Emv回调函数返回提示确认结果
     * @param isConfirm 确认结果
     */
    void onSetPromptResponse(boolean isConfirm);



    /**
     * Mb contactless check ppse response.
     *
     * @param isOnline the is online
     */
    void setMbContactlessCheckPpseResponse(boolean isOnline);


    /**
     * 设置Aid参数列表
     *
     * @param aidList the aid list
     */
    <T> int setAidParaList(List<T> aidList);


    /**
     * erase aid list 清空sdk中Aid缓存
     */
    void delAllAid();

    /**
     * delete one aid 清空一条sdk中Aid缓存
     *
     * @param aid aid
     * @return true 成功 false 失败
     */
    boolean delOneAid(byte[] aid);


    /**
     * 获取sdk中全部Aid缓存
     *
     * @return the aid list
     */
    List<AidEntity> getAidList();

    /**
     * 获取sdk中Aid缓存长度
     *
     * @return the int
     */
    int getAidListNum();

    /**
     * <p>
     * 设置ca列表 <p>
     * 
     * @param capkList ca列表 <p>
     */
    <T> int setCAPKList(List<T> capkList);

    /**
     * 清空sdk中ca缓存 <p>
     */
    void delAllCapk();

    /**
     * 删除单条CA
     *
     * @param pbRid   rid
     * @param index   下标
     * @return boolean
     */
    boolean delOneCapk(byte[] pbRid, int index);

    /**
     * <p>
     * 获取sdk中全部ca缓存 <p>
     */
    List<CapkEntity> getCapkList();


    /**
     * 获取sdk中capk的个数
     * <p>
     *
     * @return the int
     */
    int getCapkListNum();

    /**
     * 清除交易日志
     *
     * @return Int
     */
    int clearLog();


    /**
     * 设置Pure内核的ImplOptions
     *
     * @param implOptions implOptions
     */
    void setPureImplOptions(byte implOptions);

    /**
     * 获取Jcb的TIP
     *
     * @return JCB非接触TIP数据
     */
    byte[] getJcbContactlessTIP();

    /**
     * 动态设置jcb非接触tip
     *
     * @param tip tip
     */
    void setJcbContactlessTIP(byte[] tip);

    /**
     * 获取非接内核ID
     *
     * @return 内核ID
     */
    byte[] getEmvContactlessKernelId();

    /**
     * 获取CVM结果
     *
     * @return CVM结果
     */
    EmvCvmResultEnum getEmvCvmResult();

    /**
     * Emv回调函数返回非接挥卡确认结果
     *
     * @param isConfirm 确认结果
     */
    void onSetContactlessTapCardResponse(boolean isConfirm);

    /**
     * 设置接触式aac标记
     *
     * @return int
     */
    int setContactAAC();

    /**
     * 设置非接是否支持SPI功能
     *
     * @param isSupport 是否支持
     * @return int
     */
    int setContactlessSupportSPI(boolean isSupport);

    /**
     * 设置数字版BANCOMAT内核ID
     *
     * @param kernelId  内核ID
     * @param kernelId6 内核ID6
     * @return int
     */
    int setDigitBANCOMATKernelId(byte[] kernelId, byte[] kernelId6);

    /**
     * 设置非接内核是否优先追加Aid
     *
     * @param isFirst 是否优先
     */
    void contactlessAppendAidIntoKernelFirst(boolean isFirst);

    /**
     * 设置默认AID选择
     *
     * @param index 下标
     * @param aid   aid
     * @return int
     */
    int contactlessSetAidFirstSelect(byte index, byte[] aid);

    /**
     * 设置Pure内核AAT的交易类型值
     *
     * @param transType 交易类型
     * @return int
     */
    int setPureTransTypeValueForAAT(byte transType);

    /**
     * 设置Pure内核MTOL
     *
     * @param mtol mtol
     */
    int setPureMTOL(byte[] mtol);

    /**
     * 中止交易流程
     */
    void emvProcessAbort();

    /**
     * 是否为PagoBancomat BTS交易
     *
     * @return boolean
     */
    boolean isPagoBancomatBTS();

    /**
     * rupay设置强制联机
     *
     * @param forceOnline 是否强制联机
     */
    void setRupayForceOnline(boolean forceOnline);

    /**
     * 获取Bancomat切换接口
     *
     * @return BancomatSwitchInterfaceEnum
     */
    BancomatSwitchInterfaceEnum getBancomatSwitchInterface();

    /**
     * 交易类型信息
     *
     * @param transType
     */
    void setRupayTransType(RupayTransType transType);

    /**
     * Rupay参数
     *
     * @param rupayParameter
     */
    void setRupayParameter(RupayParameterEntity rupayParameter);

    /**
     * 修改rupay部分的动态参数
     *
     * @param rupayServiceConfigurationEntity
     */
    int setRupayServiceConfiguration(RupayServiceConfigurationEntity rupayServiceConfigurationEntity);

    /**
     * 向非接内核追加Aid
     *
     * @param cardBrandEnum the cardBrandEnum
     * @param index         罗列的应用aidEntity list,对应的index
     * @param aid           aid
     * @return int
     */
    int contactlessAppendAidIntoKernel(EmvCardBrandEnum cardBrandEnum, byte index, byte[] aid);

    /**
     * 设置Pure内核能力
     *
     * @param kernelCapab 内核能力
     * @return int
     */
    int setPureKernelCapab(byte[] kernelCapab);

    /**
     * 设置脱机密文pin公钥数据
     *
     * @param sdaInput     公钥数据
     * @param applyPadding 填充方式
     * @return int
     */
    int setOfflineEncipherPinPkData(byte[] sdaInput,int applyPadding);

    /**
     * 设置动态读卡器限额，适用于Express Pay
     *
     * @param dynamicReaderLimit 动态读卡器限额
     * @param drlSkipList        动态读卡器限额列表
     * @return int
     */
    int setDynamicReaderLimitListForExpressPay(
            DynamicReaderLimitEntity dynamicReaderLimit, List<DynamicReaderLimitEntity> drlSkipList);

    /**
     * 设置动态读卡器限额，适用于Express Pay
     * @param dynamicReaderLimits 动态读卡器限额列表
     */
    int setDynamicReaderLimitListForExpressPay(List<DynamicReaderLimitEntity> dynamicReaderLimits);


    /**
     * 设置动态读卡器限额，适用于PayWave
     *
     * @param dynamicReaderLimits 动态读卡器限额列表
     * @return int
     */
    int setDynamicReaderLimitListForPaywave(List<DynamicReaderLimitEntity> dynamicReaderLimits);
}
