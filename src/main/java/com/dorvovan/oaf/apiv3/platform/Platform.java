package com.dorvovan.oaf.apiv3.platform;

import com.dorvovan.oaf.apiv3.OnAppOperatListener;
import com.dorvovan.oaf.apiv3.onMobileDataNetworkListener;

/**
 * @brief 平台功能：应用安装、系统升级、关机重启、网络与系统界面控制等
 **/
public interface Platform {
    int installApp(String apkFilePath, OnAppOperatListener listener);

    int uninstallApp(String packageName, OnAppOperatListener listener);

    int updateFirmware(String firmwareFilePath);

    int updateBootLogo(String imgLogoPath);

    int updateBootAnimation(String animFilePath);

    int shutDownDevice();

    int rebootDevice();

    int setNtpServer(String serverName);

    /**
     * Each enable call has a matching disable. Only USB CDC and airplane mode can be read back.
     */
    int enableUsbCdc();

    int disableUsbCdc();

    boolean getUsbCdcStatus();

    int enableMobileData();

    int disableMobileData();

    int enableDataRoaming();

    int disableDataRoaming();

    int enableAirplaneMode();

    int disableAirplaneMode();

    boolean getAirplaneModeStatus();

    int enableHomeButton();

    int disableHomeButton();

    int enableTaskButton();

    int disableTaskButton();

    int enablePowerButton();

    int disablePowerButton();

    int enableControlBar();

    int disableControlBar();

    int executeGeneralMethod(int cmd, byte[] param1, byte[] param2, byte[] param3);

    void setBeepMode(BeepVolumeModeEnum mode, int volume);

    void showNavigationBar();

    void hideNavigationBar();

    /**
     * Pairs with stopNetworkStatusListener below, which ends the updates to the listener set here.
     */
    void setNetworkStatusListener(onMobileDataNetworkListener listener);

    int switchMobileDataNetwork(int mobileDataSlot);

    void stopNetworkStatusListener();

    /**
     * Pairs with removeAllBlindPinPadAudioFile below. The entity passed in names asset files.
     */
    boolean customBlindPinPadAudioFile(BlindPinPadAudioEntity blindPinPadAudioEntity);

    void removeAllBlindPinPadAudioFile();
}
