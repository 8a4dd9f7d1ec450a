package com.dorvovan.oaf.apiv3.emv;

import com.dorvovan.oaf.apiv3.device.reader.CardInfoEntity;
import com.dorvovan.oaf.apiv3.device.reader.ReaderTypeEnum;

import java.util.List;

/**
 * The interface Emv handler.
 * <p>
 * IC卡、磁条卡公共流程接口 <p>
 * <p>
 * <p>
 * 本接口提供 <p>
 * IC卡、磁条卡 <p>
 * 交易流程相关接口. <p>
 *
 */
@Deprecated
public interface EmvHandler {

    /**
     * <p>
     * 设置EMV交易为DEBUG模式 <p>
     * <p>
     *
     * @param isLogOpen :true is open, false is close <p>
     */
    void emvDebugLog(boolean isLogOpen);

    /**
     * <p>
     * 获取当前交易的内核格式<p>
     * <p>
     * <p>
     *
     * @return 当前交易的内核格式
     */
    EmvModeEnum getEmvContactlessMode();

    /**
     * <p>
     * 获取IC卡、射频卡的卡片信息 <p>
     *
     * @return 卡片信息 <p>
     */
    CardInfoEntity getEmvCardDataInfo();

    /**
     * <p>
     * 加载交易配置 <p>
     * <p>
     * <p>
     *
     * @return 0 成功 负数：返回内核的错误码<p>
     */
    int initTermConfig(byte[] config);

    /**
     * <p>
     * 获取当前交易的QPBOC错误码  <p>
     * <p>
     * <p>
     *
     * @return QPBOC错误码 <p>
     */
    QpbocErrCodeEnum getQPBOCErrCode();

    /**
     * <p>
     * 获取PayWave交易结果 <p>
     *
     * @return PayWave交易结果 <p>
     */
    PayWaveResultEntity getPayWaveResult();

    /**
     * <p>
     * 根据EMV Tag获取数据 <p>
     * <p>
     *
     * @param tagList emv tag列表 <p>
     * @return tag列表对应的数据
     */
    String getTlvByTags(String[] tagList);

    /**
     * 获取 Tlv 数据
     * <p>
     *
     * @param tag        tag
     * @param sourceEnum EmvDataSourceEnum <p>
     * @return the tlv
     */
    byte[] getTlv(byte[] tag, EmvDataSourceEnum sourceEnum);

    /**
     * <p>
     * 更新 Tag 数据 <p>
     *
     * @param tag  tag
     * @param data tag对应的值
     * @return <p>
     * 0 成功 <p>
     * 负数：返回内核的错误码 <p>
     */
    int setTlv(byte[] tag, byte[] data);

    /**
     * <p>
     * 启动交易流程 <p>
     *
     * @param transData         emv 交易数据及参数 <p>
     * @param onEmvProcessListener 交易回调接口 <p>
     * @return <p>
     * 0 成功 <p>
     * 负数：返回内核的错误码 <p>
     */
    int emvProcess(EmvTransDataEntity transData, OnEmvProcessListener onEmvProcessListener);

    /**
     * <p>
     * 初始化刷卡器 <p>
     * <p>
     * 使用刷卡器功能前调用<p>
     */
    void initReader(ReaderTypeEnum readerType);

    /**
     * <p>
     * 取消交易流程 <p>
     */
    void emvProcessCancel();

    /**
     * <p>
     * 强制取消交易流程 <p>
     */
    void emvProcessForceCancel();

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
     *                  true:确认 false:取消
     */
    void onSetConfirmCardNoResponse(boolean isConfirm);

    /**
     * <p>
     * Emv回调函数返回电子现金切换确认结果 <p>
     *
     * @param isConfirm true:确认 false:取消
     */
    void onSetConfirmEcSwitchResponse(boolean isConfirm);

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
     * 获取电子现金余额
     *
     * @param emvChannelTypeEnum 通道类型
     * @param listener           OnEmvProcessListener <p>
     * @return 内核错误码
     */
    int emvGetEcBalance(EmvChannelTypeEnum emvChannelTypeEnum, OnEmvProcessListener listener);



    /**
     * 获取卡片交易日志
     *
     * @param emvChannelTypeEnum 通道类型
     * @param listener           回调监听
     * @return Int
     */
    int getEmvCardLog(EmvChannelTypeEnum emvChannelTypeEnum, OnEmvProcessListener listener);

    /**
     * 获取卡片圈存日志
     *
     * @param emvChannelTypeEnum 通道类型
     * @param listener           回调监听
     * @return Int
     */
    int getEmvCardLoadLog(EmvChannelTypeEnum emvChannelTypeEnum, OnEmvProcessListener listener);


    /**
     * 清除交易日志
     *
     * @return Int
     */
    int clearLog();

    /**
     * 设置动态读卡器限额
     * @param dynamicReaderLimits 动态读卡器限额列表
     */
    int setDynamicReaderLimitList(List<DynamicReaderLimitEntity> dynamicReaderLimits);

    /**
     * <p>
     * 设置动态读卡器限额 <p>
     * 适用于Express Pay
     * @param dynamicReaderLimits 动态读卡器限额列表
     * @return the int
     */
    int setDynamicReaderLimitListForExpressPay(List<DynamicReaderLimitEntity> dynamicReaderLimits);


    /**
     * <p>
     * Emv回调函数返回证件验证结果 <p>
     *
     * @param isPass <p>
     */
    void onSetCertVerifyResponse(boolean isPass);

    /**
     * 最终选择应用 <p>
     *
     * @param isPass <p>
     */
    void onSetAfterFinalSelectedAppResponse(boolean isPass);

    /**
     * 二次读卡之后确认 <p>
     *
     * @param isPass <p>
     */
    void onSetReadCardAgainResponse(boolean isPass);

    /**
     * Emv回调函数返回提示确认结果
     * @param isConfirm 确认结果
     */
    void onSetPromptResponse(boolean isConfirm);

    /**
     * Emv回调函数返回请求的交易金额
     * @param transAmount 交易金额
     */
    void onSetRequestAmountResponse(String transAmount);

    /**
     * Mb contactless check ppse response.
     *
     * @param isOnline the is online
     */
    void setMbContactlessCheckPpseResponse(boolean isOnline);

    /**
     * 设置接触式aac标记
     */
    int setContactAAC();

    /**
     * 设置Aid参数列表
     *
     * @param aidList the aid list
     */
    <T> int setAidParaList(List<T> aidList);

    /**
     * 设置Aid
     *
     * @param <T>    泛型
     * @param dataList 实体
     * @return int值
     */
    <T> int newSetAidParaList(List<T> dataList);

    /**
     * Api erase aid list 清空sdk中Aid缓存
     */
    void newDelAllAid();

    /**
     * erase aid list 清空sdk中Aid缓存
     */
    void delAllAid();

    /**
     * Api delete one aid 清空一条sdk中Aid缓存
     *
     * @param aid aid
     * @return <p>
     * true 成功 false 失败
     */
    boolean newDelOneAid(byte[] aid);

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
    List<AidEntity> newGetAidList();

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
    int newGetAidListNum();

    /**
     * 获取sdk中Aid缓存长度
     *
     * @return the int
     */
    int getAidListNum();

    /**
     * <p>
     * 获取sdk中capk的个数 <p>
     *
     * @return capk的个数 <p>
     */
    int getCapkListNum();

    /**
     * <p>
     * 获取sdk中capk的个数 <p>
     *
     * @return capk的个数 <p>
     */
    int newGetCapkListNum();

    /**
     * <p>
     * 设置ca列表 <p>
     *
     * @param capkList ca列表 <p>
     */
    <T> int setCAPKList(List<T> capkList);

    /**
     * <p>
     * 设置ca列表 <p>
     *
     * @param capkList ca列表 <p>
     */
    <T> int newSetCAPKList(List<T> capkList);

    /**
     * 清空sdk中ca缓存 <p>
     */
    void delAllCapk();

    /**
     * 清空sdk中ca缓存 <p>
     */
    void newDelAllCapk();

    /**
     * 删除单条CA
     *
     * @param pbRid   rid
     * @param index 下标
     * @return boolean
     */

    boolean newDelOneCapk(byte[] pbRid, int index);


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
     * <p>
     * 获取sdk中全部ca缓存 <p>
     */
    List<CapkEntity> newGetCapkList();

    /**
     * 设置Pure内核的ImplOptions
     *
     * @param implOptions implOptions
     */
    void setPureImplOptions(byte implOptions);

    /**
     * 向Pure内核追加非接Aid
     *
     * @param transType 交易类型
     * @param aid       aid
     */
    int contactlessAppendPureAidIntoKernel(byte transType, byte[] aid);

    /**
     * 设置Pure内核能力
     *
     * @param kernalCapab 内核能力
     */
    int setPureKernelCapab(byte[] kernalCapab);

    /**
     * 优先选择指定Aid
     *
     * @param isFirst 是否优先选择
     * @param index   下标
     * @param aid     aid
     * @return int
     */
    int selectAidFirst(boolean isFirst, byte index, byte[] aid);

    /**
     * 交易类型信息
     *
     * @param transType
     */
    void setRupayTransType(RupayTransType transType);

    /**
     * Rupay参数
     *
     * @param parameter
     */
    void setRupayParameter(RupayParameterEntity parameter);
}
