// Stand-in for the system manager of the terminal's system service (another app on the
// terminal): only the members the SDK calls. Time, reboot, airplane mode and properties go
// through Android's own APIs; the rest is kept as the service's state.
package com.synerio.smartpos.manager.system;

import android.content.Context;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;

import java.io.File;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class SystemManager {
    /** General commands are a model's base (a multiple of 10 000 000) plus the command. */
    private static final int CMD_BASE_UNIT = 10000000;
    private static final int CMD_SHUTDOWN = 201226;

    private final Context mContext;
    private ITeleListener mTeleListener;
    private int mDataSlot;
    private String mPendingUpdate;

    public SystemManager(Context context) {
        mContext = context;
    }

    /** @param dateTime yyyyMMddHHmmss */
    public void setSysTime(String dateTime) {
        try {
            long millis = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(dateTime.substring(0, 14)).getTime();
            SystemClock.setCurrentTimeMillis(millis);
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time " + dateTime);
        }
    }

    /** Keeps the package to install at the next boot. */
    public void updateSystem(String path, int type) {
        mPendingUpdate = path;
    }

    public String getPendingUpdate() {
        return mPendingUpdate;
    }

    /** @return 0 when the boot image was taken, -1 no path, -2 no such file */
    public int updateTms(String path) {
        if (path == null || path.isEmpty()) {
            return -1;
        }
        return new File(path).isFile() ? 0 : -2;
    }

    /** Runs "setprop KEY VALUE" and "reboot [REASON]"; anything else is refused. */
    public boolean executeCmd(String cmd) {
        String[] words = cmd.trim().split("\\s+");
        if (words[0].equals("setprop") && words.length == 3) {
            return setProperty(words[1], words[2]);
        }
        if (words[0].equals("reboot")) {
            powerManager().reboot(words.length > 1 ? words[1] : null);
            return true;
        }
        return false;
    }

    public int executeGeneralMethod(int cmd, byte[] param1, byte[] param2, byte[] param3) {
        if (cmd >= CMD_BASE_UNIT && cmd % CMD_BASE_UNIT == CMD_SHUTDOWN) {
            powerManager().reboot("-p");
            return 0;
        }
        return -1;
    }

    public void reboot() {
        powerManager().reboot(null);
    }

    public void SetUsbCdcEnable(boolean enable) {
        setProperty("sys.usb.config", enable ? "only_acm_tty" : "mtp");
    }

    public void setAirPlaneModeOn(boolean on) {
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on ? 1 : 0);
    }

    public void setTeleListener(ITeleListener listener) {
        mTeleListener = listener;
    }

    public void stopTeleListener() {
        mTeleListener = null;
    }

    /** @return 0 when the slot (0 or 1) now carries mobile data, -1 for no such slot */
    public int switchDataNetwork(int slot) {
        if (slot != 0 && slot != 1) {
            return -1;
        }
        mDataSlot = slot;
        if (mTeleListener != null) {
            mTeleListener.onServiceStateChanged(slot, "IN_SERVICE");
        }
        return 0;
    }

    private PowerManager powerManager() {
        return (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
    }

    private static boolean setProperty(String key, String value) {
        try {
            Method set = Class.forName("android.os.SystemProperties").getMethod("set", String.class, String.class);
            set.invoke(null, key, value);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
