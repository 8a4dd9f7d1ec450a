/*
 * Implements the Platform interface for payment terminals by forwarding each request to system
 * services reached through SystemServiceHelper: the app, system, network and system-UI managers, a
 * general numeric command channel, and the Ddi beep call. Most methods wrap one service call in a
 * try/catch, log failures and turn the outcome into an int status, where 0 means success, -2
 * rejected input and -1 a service error; some toggles, such as mobile data and airplane mode,
 * report 0 once the call has been attempted. Install and uninstall are asynchronous: they return
 * once the request is sent, and the final status reaches the caller's listener through a private
 * code converter. Shutdown picks either a shell command or a model-specific numeric command, using
 * system properties. The only shared state is the Context given at construction, used for the
 * package name, settings, broadcasts and asset copying.
 */
package com.dorvovan.oaf.apiv3.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorvovan.common.ByteUtils;
import com.dorvovan.common.LogUtils;
import com.dorvovan.oaf.apiv3.OnAppOperatListener;
import com.dorvovan.oaf.apiv3.SystemServiceHelper;
import com.dorvovan.oaf.apiv3.Utils;
import com.dorvovan.oaf.apiv3.onMobileDataNetworkListener;
import com.synerio.smartpos.manager.app.IAppDeleteObserver;
import com.synerio.smartpos.manager.app.IAppInstallObserver;
import com.synerio.smartpos.manager.system.ITeleListener;
import com.obmelio.ddiinterface.Ddi;

import java.io.File;
import java.util.Map;

/**
 * Holds no state apart from mContext; every method reaches the services afresh through
 * SystemServiceHelper.getInstance(), so no service handle is kept between calls.
 */
public class PlatformImpl implements Platform {

    /**
     * Common cmd value base
     */
    private final static int CMD_BASE = 50000000;

    /**
     * Cmd for shuting down device for N5 base.
     */
    private final static int CMD_N5_BASE = 10000000;

    /**
     * Cmd for shuting down device for N3 base.
     */
    private final static int CMD_N3_BASE = 20000000;

    /**
     * Cmd for shuting down device for N5S base.
     */
    private final static int CMD_N5S_BASE = 30000000;

    /**
     * Cmd for shuting down device for N82 base.
     */
    private final static int CMD_N82_BASE = 80000000;

    /**
     * Cmd for shuting down device for N86 base.
     */
    private final static int CMD_N86_BASE = 50000000;

    /**
     * Cmd for shuting down device for UN20 base.
     */
    private static final int CMD_UN20_BASE = 70000000;

    /**
     * Cmd for shuting down device  for N5P base.
     */
    private final static int CMD_N5P_BASE = 60000000;

    /**
     * App install result status code.
     */
    private static final int SYSTEM_INSTALL_SUCCESS = 1;
    
    /**
     * Raw install codes from the app manager's onInstallFinished callback; installResultConvert
     * maps code -n to -20100 - n, so -4 becomes -20104.
     */
    private static final int SYSTEM_INSTALL_ALREADY_EXISTS = -1;
    private static final int SYSTEM_INSTALL_INVALID_APK = -2;
    private static final int SYSTEM_INSTALL_INVALID_URI = -3;
    private static final int SYSTEM_INSTALL_INSUFFICIENT_STORAGE = -4;
    private static final int SYSTEM_INSTALL_DUPLICATE_PACKAGE = -5;
    private static final int SYSTEM_INSTALL_NO_SHARED_USER = -6;
    private static final int SYSTEM_INSTALL_UPDATE_INCOMPATIBLE = -7;
    private static final int SYSTEM_INSTALL_SHARED_USER_INCOMPATIBLE = -8;
    private static final int SYSTEM_INSTALL_MISSING_SHARED_LIBRARY = -9;
    private static final int SYSTEM_INSTALL_REPLACE_COULDNT_DELETE = -10;
    private static final int SYSTEM_INSTALL_DEXOPT = -11;

    /**
     * App uninstall result stauts code.
     */
    private static final int SYSTEM_UNINSTALL_SUCCESS = 1;
    /**
     * Raw uninstall codes from onDeleteFinished; uninstallResultConvert maps code -n to -20200 -
     * n, so -3 becomes -20203.
     */
    private static final int SYSTEM_UNINSTALL_INTERNAL_ERROR = -1;
    private static final int SYSTEM_UNINSTALL_DEVICE_POLICY_MANAGER = -2;
    private static final int SYSTEM_UNINSTALL_USER_RESTRICTED = -3;
    private static final int SYSTEM_UNINSTALL_OWNER_BLOCKED = -4;
    private static final int SYSTEM_UNINSTALL_ABORTED = -5;

    /**
     * Update firmware dest code.
     */
    private static final int UPDATE_OS = 1;

    /**
     * System TMS update result status code.
     */
    private static final int SYSTEM_UPDATETMS_SUCCESS = 0;
    /**
     * Raw results of the system manager's updateTms; -4 has no constant here, so it falls to the
     * converter's default of -1.
     */
    private static final int SYSTEM_UPDATETMS_PATH_NULL = -1;
    private static final int SYSTEM_UPDATETMS_FILE_NOT_EXIST = -2;
    private static final int SYSTEM_UPDATETMS_NO_MATCH = -3;
    private static final int SYSTEM_UPDATETMS_UPDATE_FAILED = -5;

    /**
     * Assigned only by the constructor. installApp, uninstallApp, getAirplaneModeStatus and the
     * navigation bar methods check it for null first; customBlindPinPadAudioFile passes it
     * straight to the asset helper.
     */
    private Context mContext;

    /**
     * Package-private, so instances are made by code in this package; with a null context the
     * context-dependent methods return their failure values.
     */
    PlatformImpl(Context ctx) {
        mContext = ctx;
    }

    /**
     * Returns 0 once the request is handed to the app manager, not when installation ends; the
     * outcome arrives later through listener.onOperatResult. An empty path, null listener or null
     * context returns -2 without contacting the service, and a thrown service call returns -1.
     */
    @Override
    public int installApp(String apkFilePath, final OnAppOperatListener listener) {
        if (TextUtils.isEmpty(apkFilePath)
                || listener == null
                || mContext == null)
            return -2;

        try {

            // This is a Binder callback, so when the app manager runs in another process
            // onInstallFinished executes on a Binder thread of this app rather than the main
            // thread; a listener that touches UI must switch threads itself.
            IAppInstallObserver.Stub obs = new IAppInstallObserver.Stub() {
                @Override
                public void onInstallFinished(String packageName, int returnCode, String msg) {
                    LogUtils.debug("installApp packageName = {}", packageName);
                    LogUtils.debug("installApp returnCode = {}", returnCode);
                    LogUtils.debug("installApp msg = {}", msg);
                    // The raw code is converted before delivery, so listeners see 0 or a value in
                    // the -201xx range (or -1 for an unknown code), never the service's own codes.
                    listener.onOperatResult(installResultConvert(returnCode));
                }
            };

            // This app's own package name is passed as the third argument, along with the path and
            // the callback.
            SystemServiceHelper.getInstance().getAppManager().installApp(apkFilePath, obs, mContext.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("installApp service error");
            // The listener is never invoked when the service call threw.
            return -1;
        }

        return 0;
    }

    /**
     * Same contract as installApp: 0 means the delete request was sent, -2 bad arguments or a null
     * context, -1 a thrown service call; the final status reaches the listener through
     * uninstallResultConvert, e.g. raw -5 arrives as -20205.
     */
    @Override
    public int uninstallApp(String packageName, final OnAppOperatListener listener) {
        if (TextUtils.isEmpty(packageName)
                || listener == null
                || mContext == null)
            return -2;

        try {
            IAppDeleteObserver.Stub obs = new IAppDeleteObserver.Stub() {
                @Override
                public void onDeleteFinished(String packageName, int returnCode, String msg) {
                    LogUtils.debug("uninstallApp packageName = {}", packageName);
                    LogUtils.debug("uninstallApp returnCode = {}", returnCode);
                    LogUtils.debug("uninstallApp msg = {}", msg);
                    listener.onOperatResult(uninstallResultConvert(returnCode));
                }
            };
            SystemServiceHelper.getInstance().getAppManager().uninstallApp(packageName, obs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("uninstallApp service error");
            // The listener is never invoked when the service call threw.
            return -1;
        }

        return 0;
    }

    /**
     * Checks the file locally before asking the system manager to apply it; an empty path or a
     * missing file gives -2. Once the file check passes, 0 is returned both after updateSystem
     * returns and after it throws, since the exception is only logged.
     */
    @Override
    public int updateFirmware(String firmwareFilePath) {
        if (TextUtils.isEmpty(firmwareFilePath))
            return -2;

        try {
            // exists() runs with this app's permissions, so a file this process cannot see is
            // rejected with -2 before the service is asked.
            File firmwareUpdateFile = new File(firmwareFilePath);
            if(!firmwareUpdateFile.exists()){
                LogUtils.error("firmwareFilePath file not exist!");
                return -2;
            }
            // UPDATE_OS (1) is the destination code sent along with the path.
            SystemServiceHelper.getInstance().getSystemManager().updateSystem(firmwareFilePath, UPDATE_OS);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("updateFirmware service error");
        }
        return 0;
    }

    /**
     * Sends the image path to the system manager's updateTms and converts its status: 0 stays 0,
     * -1 and -2 become -2, -3 becomes -20301, -5 becomes -20302, and any other value becomes -1.
     */
    @Override
    public int updateBootLogo(String imgLogoPath) {
        if (TextUtils.isEmpty(imgLogoPath))
            return -2;

        int result = -1;

        try {
            result = SystemServiceHelper.getInstance().getSystemManager().updateTms(imgLogoPath);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("updateBootLogo service error");
            // -1 is the service's own "path null" status, which maps to -2.
            return -1;
        }
        return updateTmsResultConvert(result);
    }

    /**
     * Identical to updateBootLogo apart from its log text: the animation path goes to the same
     * updateTms call, and nothing here tells the service whether the file is a logo or an
     * animation.
     */
    @Override
    public int updateBootAnimation(String animFilePath) {
        if (TextUtils.isEmpty(animFilePath))
            return -2;

        int result = -1;

        try {
            result = SystemServiceHelper.getInstance().getSystemManager().updateTms(animFilePath);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("updateBootLogo service error");
            return -1;
        }
        return updateTmsResultConvert(result);
    }

    /**
     * Chooses one of two shutdown routes by model. N3, P100 and N5 on API 22 or lower run the
     * shell command reboot -p and return 0 if executeCmd reports true, else -1. Every other model
     * sends a numeric command through the general method channel and returns that channel's result
     * unchanged. An empty model, or an exception on either route, gives -1.
     */
    @Override
    public int shutDownDevice() {
        int result = -1;
        // getModel folds every model containing N5 into plain N5, so N5S or N5PRO devices count as
        // N5 in the test below.
        final String model = getModel();
        if(TextUtils.isEmpty(model))
            return result;

        boolean ok = false;
        LogUtils.debug("Build.VERSION.SDK_INT = {}", Build.VERSION.SDK_INT);
        try {
            // API level 22 is Android 5.1, so an N5-family device on 5.1 or older takes the shell
            // route and newer ones take the numeric route.
            if(model.equalsIgnoreCase("N3") || (model.equalsIgnoreCase("N5") && Build.VERSION.SDK_INT <= 22) || model.equalsIgnoreCase("P100")) {

                String cmd = "reboot -p";
                ok = SystemServiceHelper.getInstance().getSystemManager().executeCmd(cmd);

            } else {
                if(model.equalsIgnoreCase("N5") && Build.VERSION.SDK_INT > 22) {
                }

                /**
                 * 关机底层ddi
                 */
                int cmd_shutDown;
                // Four models get a fixed base here: N6 uses the N5S base, P200 shares the N86
                // base. All other models, including N5-family devices above API 22, fall back to
                // getCMDBASE, which reads the raw type property and so can still tell N5s from N5.
                if (model.equalsIgnoreCase("N6")) {
                    cmd_shutDown = CMD_N5S_BASE;
                } else if (model.equalsIgnoreCase("P200") || model.equalsIgnoreCase("N86")) {
                    cmd_shutDown = CMD_N86_BASE;
                } else if (model.equalsIgnoreCase("UN20")) {
                    cmd_shutDown = CMD_UN20_BASE;
                } else if (model.equalsIgnoreCase("N82")) {
                    cmd_shutDown = CMD_N82_BASE;
                } else {
                    cmd_shutDown = getCMDBASE();
                }

                // The base is raised by a fixed 201226; for example N82 gives 80000000 + 201226 =
                // 80201226, and a model unknown to getCMDBASE (base 0) gives just 201226.
                cmd_shutDown += 201225 + 1;

                LogUtils.debug("cmd_shutDown = {}", cmd_shutDown);
                // Three fresh 128-byte buffers, zero-filled by Java, are passed as the parameters;
                // their contents after the call are not read.
                result = SystemServiceHelper.getInstance().executeGeneralMethod(cmd_shutDown, new byte[128], new byte[128],  new byte[128]);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("shutDownDevice service error");
        }

        // Reached only on the shell route or after an exception, because the numeric route returns
        // directly.
        return (ok)?0:result;
    }

    /**
     * get device model.
     * @return the model, "N5" for any model containing N5.
     */
    private String getModel(){
        // The vendor type property is preferred; Build.MODEL is used only when that property is
        // empty.
        String model = Utils.getProperty("ro.xgd.type");
        LogUtils.debug("getModel model = {}", model);
        if(TextUtils.isEmpty(model)){
            LogUtils.debug("getModel ro.xgd.type == null");
            model = Build.MODEL;
        }
        // The test runs on the upper-cased value, so "n5s" also becomes N5, while other models
        // keep their original case, which is why shutDownDevice compares with equalsIgnoreCase.
        if(model.toUpperCase().contains("N5"))
            model = "N5";
        LogUtils.debug("getModel model = {}", model);
        return model;
    }

    /**
     * Always returns 0: a thrown reboot call is only logged, and on success the device restarts,
     * so the return may never be seen.
     */
    @Override
    public int rebootDevice() {
        try {
            SystemServiceHelper.getInstance().getSystemManager().reboot();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("rebootDevice service error");
        }
        return 0;
    }

    /**
     * Stores the server name in the persist.backup.ntpServer system property by running setprop
     * through the system manager's executeCmd. Returns 0 only if executeCmd reports true, -2 for
     * an empty or rejected name, and -1 otherwise, including when the call threw.
     */
    @Override
    public int setNtpServer(String serverName) {
        if (TextUtils.isEmpty(serverName))
            return -2;

        // the server name is put into a command line, so only host name characters are accepted
        if (!serverName.matches("[A-Za-z0-9._:\\-]+"))
            return -2;

        boolean ok = false;

        try {
            // For input time.local the command is "setprop persist.backup.ntpServer time.local";
            // the pattern above excludes spaces, so the name stays a single argument.
            String cmd = "setprop persist.backup.ntpServer " + serverName;
            LogUtils.error("cmd:" + cmd);
            ok = SystemServiceHelper.getInstance().getSystemManager().executeCmd(cmd);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("setNtpServer service error");
        }

        return (ok)?0:-1;
    }

    /**
     * Switches USB CDC on through the system manager and returns 0 whether or not the call threw;
     * getUsbCdcStatus is the way to check the state afterwards.
     */
    @Override
    public int enableUsbCdc() {
        try {
            SystemServiceHelper.getInstance().getSystemManager().SetUsbCdcEnable(true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("enableUsbCdc service error");
        }
        return 0;
    }

    /**
     * Counterpart of enableUsbCdc with the flag false, with the same return of 0 in every case.
     */
    @Override
    public int disableUsbCdc() {
        try {
            SystemServiceHelper.getInstance().getSystemManager().SetUsbCdcEnable(false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("enableUsbCdc service error");
        }

        return 0;
    }

    /**
     * Reads sys.usb.config and reports true when it contains only_acm_tty in any letter case; e.g.
     * "mtp,ONLY_ACM_TTY" gives true, "mtp,adb" gives false, and a missing or empty property gives
     * false.
     */
    @Override
    public boolean getUsbCdcStatus() {
        String usbCdcStatus = Utils.getProperty("sys.usb.config");
        if (TextUtils.isEmpty(usbCdcStatus))
            return false;

        LogUtils.debug("getUsbCdcStatus usbCdcStatus {}" + usbCdcStatus);
        usbCdcStatus = usbCdcStatus.toLowerCase();
        return usbCdcStatus.contains("only_acm_tty");
    }

    /**
     * This and the three toggles below call the network manager and return 0 in every case,
     * including when the call threw; only the log shows a failure.
     */
    @Override
    public int enableMobileData() {
        try {
            SystemServiceHelper.getInstance().getNetworkManager().setDataEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("enableMobileData service error");
        }

        return 0;
    }

    @Override
    public int disableMobileData() {
        try {
            SystemServiceHelper.getInstance().getNetworkManager().setDataEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("disableMobileData service error");
        }

        return 0;
    }

    @Override
    public int enableDataRoaming() {
        try {
            SystemServiceHelper.getInstance().getNetworkManager().setDataRoamingEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("enableDataRoaming service error");
        }
        return 0;
    }

    @Override
    public int disableDataRoaming() {
        try {
            SystemServiceHelper.getInstance().getNetworkManager().setDataRoamingEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("disableDataRoaming service error");
        }

        return 0;
    }

    /**
     * The airplane toggles go through the system manager rather than the network manager and also
     * return 0 in every case; getAirplaneModeStatus reads the setting directly instead.
     */
    @Override
    public int enableAirplaneMode() {
        try {
            SystemServiceHelper.getInstance().getSystemManager().setAirPlaneModeOn(true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("enableAirplaneMode service error");
        }
        return 0;
    }

    @Override
    public int disableAirplaneMode() {
        try {
            SystemServiceHelper.getInstance().getSystemManager().setAirPlaneModeOn(false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("enableAirplaneMode service error");
        }
        return 0;
    }

    /**
     * Reads Settings.Global.AIRPLANE_MODE_ON, treating any nonzero value as on and an unset value
     * as off through the default 0; a null context returns false instead of throwing.
     */
    @Override
    public boolean getAirplaneModeStatus() {
        if (mContext == null)
            return false;
        return Settings.Global.getInt(mContext.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Passes false to enableHome, while disableHomeButton passes true; the task, power and control
     * bar pairs below use the same pairing. Those pairs return -1 when the service reports false,
     * but the home pair returns -1 only when the call throws.
     */
    @Override
    public int enableHomeButton() {
        try {
            SystemServiceHelper.getInstance().getSystemUIManager().enableHome(false);
        } catch (Exception e) {
            LogUtils.error("enableHomeButton service error", e);
            return -1;
        }

        return 0;
    }

    @Override
    public int disableHomeButton() {
        try {
            SystemServiceHelper.getInstance().getSystemUIManager().enableHome(true);
        } catch (Exception e) {
            LogUtils.error("enableHomeButton service error", e);
            return -1;
        }

        return 0;
    }

    /**
     * Returns 0 only when enableRecv reports true; a false result and a thrown call both give -1.
     */
    @Override
    public int enableTaskButton() {

        boolean ok = false;

        try {
            ok = SystemServiceHelper.getInstance().getSystemUIManager().enableRecv(false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("enableTaskButton service error");
        }

        return (ok)?0:-1;
    }

    @Override
    public int disableTaskButton() {

        boolean ok = false;

        try {
            ok = SystemServiceHelper.getInstance().getSystemUIManager().enableRecv(true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("enableTaskButton service error");
        }

        return (ok)?0:-1;
    }

    /**
     * Same pattern for the power key: 0 on a true result from enablePowerKey, -1 on false or an
     * exception.
     */
    @Override
    public int enablePowerButton() {
        boolean ok = false;
        try {
            ok = SystemServiceHelper.getInstance().getSystemUIManager().enablePowerKey(false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("enablePowerButton service error");
        }
        return (ok)?0:-1;
    }

    @Override
    public int disablePowerButton() {
        boolean ok = false;
        try {
            ok = SystemServiceHelper.getInstance().getSystemUIManager().enablePowerKey(true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("enablePowerButton service error");
        }
        return (ok)?0:-1;
    }

    /**
     * Control bar version of the same pattern, through enableControlBar.
     */
    @Override
    public int enableControlBar() {
        boolean ok = false;
        try {
            ok = SystemServiceHelper.getInstance().getSystemUIManager().enableControlBar(false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("enableControlBar service error");
        }
        return (ok)?0:-1;
    }

    @Override
    public int disableControlBar() {
        boolean ok = false;
        try {
            ok = SystemServiceHelper.getInstance().getSystemUIManager().enableControlBar(true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("disableControlBar service error");
        }
        return (ok)?0:-1;
    }

    /**
     * Logs the command and the first two buffers as hex, then forwards all four arguments
     * unchanged to SystemServiceHelper and returns its result; param3 is passed on but not logged.
     * shutDownDevice calls the helper's same method directly.
     */
    @Override
    public int executeGeneralMethod(int CMDdata,  byte[] param1,  byte[] param2,  byte[] param3){
        LogUtils.debug("executeGeneralMethod cmd = {}", CMDdata);
        LogUtils.debug("executeGeneralMethod inParam = {}", ByteUtils.byteArray2HexString(param1));
        LogUtils.debug("executeGeneralMethod otherParam = {}", ByteUtils.byteArray2HexString(param2));
        return SystemServiceHelper.getInstance().executeGeneralMethod( CMDdata,   param1,   param2,   param3);
    }

    /**
     * Maps the mode to the Ddi call's first argument: 0 for system default with the volume forced
     * to 0, 1 for custom with iVolume passed through, and 2 for any other mode. A null mode also
     * lands on 2, because the checks use == and so never dereference it.
     */
    @Override
    public void setBeepMode(BeepVolumeModeEnum yOn, int iVolume) {
        LogUtils.debug("BeepMode:{} volume:{}", yOn, iVolume);
        try {
            if(yOn == BeepVolumeModeEnum.BEEP_MODE_SYSTEM_DEFAULT)
                Ddi.ddi_write_custom_beep_volum(0, 0);
            else if(yOn == BeepVolumeModeEnum.BEEP_MODE_CUSTOM)
                Ddi.ddi_write_custom_beep_volum(1, iVolume);
            else
                Ddi.ddi_write_custom_beep_volum(2, 0);

        }catch (Throwable e){
            // Catching Throwable means Errors raised by the Ddi call, not only exceptions, are
            // printed and then dropped, and the void return gives callers no sign of failure.
            e.printStackTrace();
        }



    }


    /**
     * Sends a broadcast with a custom action string; a broadcast gives the sender no feedback, so
     * nothing here reports whether any receiver acted on it.
     */
    @Override
    public void showNavigationBar() {

        LogUtils.debug("---showNavigationBar---");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.display_navigationbar");

        if(null != mContext){
            mContext.sendBroadcast(intent);
        }else{
            LogUtils.error("Context is null");
        }
    }

    @Override
    public void hideNavigationBar() {

        LogUtils.debug("---hideNavigationBar---");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.hide_navigationbar");
        // The extra disable_slide_out_navbar=1 is sent only with the hide action;
        // showNavigationBar adds no extras.
        intent.putExtra("disable_slide_out_navbar",1);

        if(null != mContext){
            mContext.sendBroadcast(intent);
        }else{
            LogUtils.error("Context is null");
        }
    }

    /**
     * Registers one ITeleListener stub with the system manager that forwards state, signal
     * strength and service-state events to the caller's listener; a null listener returns without
     * registering anything. stopNetworkStatusListener is the matching call that ends delivery.
     */
    @Override
    public void setNetworkStatusListener(final onMobileDataNetworkListener listener) {
        if (listener == null)
            return;
        try {
            SystemServiceHelper.getInstance().getSystemManager().setTeleListener(new ITeleListener.Stub() {
                @Override
                public void onStateChanged(Map state) {
                    // Null state and strength maps are dropped here, but onServiceStateChanged
                    // forwards its slot and string as received, a null string included.
                    if (state == null)
                        return;
                    listener.onStatusChanged(state);
                }

                @Override
                public void onStrengthChanged(Map strength) {
                    if (strength == null)
                        return;
                    listener.onStrengthChanged(strength);
                }

                @Override
                public void onServiceStateChanged(int slot, String ServState) {
                    listener.onServiceStatusChanged(slot,ServState);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("setNetworkStatusListener error");
        }
    }

    /**
     * Returns the system manager's status for the slot switch unchanged, or -1 if the call threw.
     */
    @Override
    public int switchMobileDataNetwork(int mobileDataSlot) {
        int result = -1;
        try {
            LogUtils.debug("mobileDataSlot:{}{}", mobileDataSlot);
            result = SystemServiceHelper.getInstance().getSystemManager().switchDataNetwork(mobileDataSlot);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("switchMobileDataNetwork error");
        }
        return result;
    }

    /**
     * Pairs with setNetworkStatusListener; it takes no argument, and an exception is only logged.
     */
    @Override
    public void stopNetworkStatusListener() {
        try {
            SystemServiceHelper.getInstance().getSystemManager().stopTeleListener();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error("stopNetworkStatusListener error");
        }
    }

    /**
     * Copies up to seven caller-named assets into /private/config/ under fixed file names, then
     * sets sys.xgd.needUpdateAudioFile to true. Returns true only if every attempted copy and the
     * property write succeed; null input or any exception gives false.
     */
    @Override
    public boolean customBlindPinPadAudioFile(BlindPinPadAudioEntity blindPinPadAudioEntity) {
        if(null == blindPinPadAudioEntity){
            return false;
        }

        try {
            AssetsFileUtilsHelper assetsFileUtilsHelper = new AssetsFileUtilsHelper();
            boolean bool1,bool2,bool3,bool4,bool5,bool6,bool7,bool;
            // Each flag starts true, so an entry with an empty name is skipped and counts as
            // success; e.g. if only the OK sound is named and that copy works, the result depends
            // only on bool7 and the property write.
            bool1 = bool2 = bool3 = bool4 = bool5 = bool6 = bool7 = bool = true;

            if(!TextUtils.isEmpty(blindPinPadAudioEntity.getNumber5AudioName())){
                bool1 = assetsFileUtilsHelper.assetsFileToDesDir(mContext, blindPinPadAudioEntity.getNumber5AudioName(), "/private/config/" + "blind5pinbeep.wav");
            }

            if(!TextUtils.isEmpty(blindPinPadAudioEntity.getLeftAreaAudioName())){
                bool2 = assetsFileUtilsHelper.assetsFileToDesDir(mContext, blindPinPadAudioEntity.getLeftAreaAudioName(), "/private/config/" + "left_area_keyboard_below.wav");
            }

            if(!TextUtils.isEmpty(blindPinPadAudioEntity.getCentralAreaAudioName())){
                bool3 = assetsFileUtilsHelper.assetsFileToDesDir(mContext, blindPinPadAudioEntity.getCentralAreaAudioName(), "/private/config/" + "central_area_keyboard_below.wav");
            }

            if(!TextUtils.isEmpty(blindPinPadAudioEntity.getRightAreaAudioName())){
                bool4 = assetsFileUtilsHelper.assetsFileToDesDir(mContext, blindPinPadAudioEntity.getRightAreaAudioName(), "/private/config/" + "right_area_keyboard_below.wav");
            }

            if(!TextUtils.isEmpty(blindPinPadAudioEntity.getCancelAudioName())){
                bool5 = assetsFileUtilsHelper.assetsFileToDesDir(mContext, blindPinPadAudioEntity.getCancelAudioName(), "/private/config/" + "cancel_sound.wav");
            }

            if(!TextUtils.isEmpty(blindPinPadAudioEntity.getClearAudioName())){
                bool6 = assetsFileUtilsHelper.assetsFileToDesDir(mContext, blindPinPadAudioEntity.getClearAudioName(), "/private/config/" + "clear_sound.wav");
            }

            if(!TextUtils.isEmpty(blindPinPadAudioEntity.getOkAudioName())){
                bool7 = assetsFileUtilsHelper.assetsFileToDesDir(mContext, blindPinPadAudioEntity.getOkAudioName(), "/private/config/" + "ok_sound.wav");
            }

            // The property is set after all copy attempts, even when some of them failed.
            bool = Utils.setProperty("sys.xgd.needUpdateAudioFile", "true");

            LogUtils.debug("bool1:{} bool2:{} bool3:{} bool4:{} bool5:{} bool6:{} bool7:{} bool:{}",
                    bool1,bool2,bool3,bool4,bool5,bool6,bool7,bool);

            if(bool && bool1 && bool2 && bool3 && bool4 && bool5 && bool6 &&bool7){
                return true ;
            }else{
                return false;
            }

        }catch (Exception e){
            LogUtils.error("customBlindPinPadAudioFile error", e);
        }

        return false;
    }

    /**
     * Deletes the same seven fixed files that customBlindPinPadAudioFile writes, then sets the
     * same property to true. The results of the deletes are not used and the property result is
     * only logged.
     */
    @Override
    public void removeAllBlindPinPadAudioFile() {

        AssetsFileUtilsHelper assetsFileUtilsHelper = new AssetsFileUtilsHelper();

        try {

                // All steps share one try, so an exception from one delete skips the remaining
                // deletes and the property write.
                assetsFileUtilsHelper.deleteFile("/private/config/" + "blind5pinbeep.wav");

                assetsFileUtilsHelper.deleteFile("/private/config/" + "left_area_keyboard_below.wav");

                assetsFileUtilsHelper.deleteFile("/private/config/" + "central_area_keyboard_below.wav");

                assetsFileUtilsHelper.deleteFile("/private/config/" + "right_area_keyboard_below.wav");

                assetsFileUtilsHelper.deleteFile("/private/config/" + "cancel_sound.wav");

                assetsFileUtilsHelper.deleteFile("/private/config/" + "clear_sound.wav");

                assetsFileUtilsHelper.deleteFile("/private/config/" + "ok_sound.wav");

                boolean bool = Utils.setProperty("sys.xgd.needUpdateAudioFile", "true");
                LogUtils.debug("setProperty:{}", bool);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Convert app install result code to standard.
     * @param installResult the org result code.
     */
    private int installResultConvert(int installResult) {
        LogUtils.debug("installResultConvert installResult = {}", installResult);
        // Install success is raw 1, not 0, so a raw 0 or any unlisted code keeps this -1.
        int result = -1;
        switch (installResult) {
            case SYSTEM_INSTALL_SUCCESS:
                result = 0;
                break;
            case SYSTEM_INSTALL_ALREADY_EXISTS:
                result = -20101;
                break;
            case SYSTEM_INSTALL_INVALID_APK:
                result = -20102;
                break;
            case SYSTEM_INSTALL_INVALID_URI:
                result = -20103;
                break;
            case SYSTEM_INSTALL_INSUFFICIENT_STORAGE:
                result = -20104;
                break;
            case SYSTEM_INSTALL_DUPLICATE_PACKAGE:
                result = -20105;
                break;
            case SYSTEM_INSTALL_NO_SHARED_USER:
                result = -20106;
                break;
            case SYSTEM_INSTALL_UPDATE_INCOMPATIBLE:
                result = -20107;
                break;
            case SYSTEM_INSTALL_SHARED_USER_INCOMPATIBLE:
                result = -20108;
                break;
            case SYSTEM_INSTALL_MISSING_SHARED_LIBRARY:
                result = -20109;
                break;
            case SYSTEM_INSTALL_REPLACE_COULDNT_DELETE:
                result = -20110;
                break;
            case SYSTEM_INSTALL_DEXOPT:
                result = -20111;
                break;
        }
        LogUtils.debug("installResultConvert result = {}", result);
        return result;
    }

    /**
     * Convert uninstall reuslt code to standard.
     * @param uninstallResult the org result code.
     */
    private int uninstallResultConvert(int uninstallResult) {
        LogUtils.debug("uninstallResultConvert uninstallResult = {}", uninstallResult);
        // As with install, success is raw 1; raw 0 and any unlisted code leave -1.
        int result = -1;

        switch (uninstallResult) {
            case SYSTEM_UNINSTALL_SUCCESS:
                result = 0;
                break;
            case SYSTEM_UNINSTALL_INTERNAL_ERROR:
                result = -20201;
                break;
            case SYSTEM_UNINSTALL_DEVICE_POLICY_MANAGER:
                result = -20202;
                break;
            case SYSTEM_UNINSTALL_USER_RESTRICTED:
                result = -20203;
                break;
            case SYSTEM_UNINSTALL_OWNER_BLOCKED:
                result = -20204;
                break;
            case SYSTEM_UNINSTALL_ABORTED:
                result = -20205;
                break;
        }

        LogUtils.debug("uninstallResultConvert result = {}", result);
        return result;
    }

    /**
     * Convert TMS update reuslt code to standard.
     * @param updateTmsResult the org result code.
     */
    private int updateTmsResultConvert(int updateTmsResult) {
        LogUtils.debug("updateTmsResultConvert updateTmsResult = {}", updateTmsResult);
        // Unlike the install and uninstall converters, success here is raw 0. Both -1 and -2
        // become the argument error -2, and unlisted values such as -4 stay -1.
        int result = -1;

        switch (updateTmsResult) {
            case SYSTEM_UPDATETMS_SUCCESS:
                result = 0;
                break;
            case SYSTEM_UPDATETMS_PATH_NULL:
                result = -2;
                break;
            case SYSTEM_UPDATETMS_FILE_NOT_EXIST:
                result = -2;
                break;
            case SYSTEM_UPDATETMS_NO_MATCH:
                result = -20301;
                break;
            case SYSTEM_UPDATETMS_UPDATE_FAILED:
                result = -20302;
                break;
        }

        LogUtils.debug("updateTmsResultConvert result = {}", result);
        return result;
    }

    /**
     * Get cmd value base.
     * @return the cmd base value.
     */
    private int getCMDBASE(){
        // A positive ro.xgd.pss.basecmd overrides every model check below; zero or a negative
        // value falls through to the type lookup.
        int basecmd = Utils.getPropertyInt("ro.xgd.pss.basecmd");
        if(basecmd > 0)
            return basecmd;

        // ro.xgd.type is read with ro.product.model as its default, which in turn defaults to an
        // empty string, so when both are unset nothing below matches and 0 is returned.
        String type = Utils.getProperty("ro.xgd.type", Utils.getProperty("ro.product.model",""));
        // 查询设备模块
        if ("N5s".equalsIgnoreCase(type)||"N6".equals(type)) {
            // Only the N5s test ignores case; the other names, such as N6, N82 and N6S, must match
            // exactly, so a type of "n82" returns 0.
            return CMD_N5S_BASE;
        } else if ("N5".equals(type)) {
            return CMD_N5_BASE;
        } else if ("N86".equals(type)) {
            return CMD_N86_BASE;
        } else if ("N3".equals(type)) {
            return CMD_N3_BASE;
        } else if ("F900".equals(type)) {
            // F900 has no named constant; its base is written here as a literal.
            return 40000000;
        } else if ("N5PRO".equals(type)) {
            return CMD_N5P_BASE;
        } else if ("UN20".equals(type)) {
            return CMD_UN20_BASE;
        } else if ("N82".equals(type)||"N6S".equals(type)) {
            return CMD_N82_BASE;
        }
        // With base 0, shutDownDevice's numeric command becomes just the 201226 offset.
        return 0;
    }
}
