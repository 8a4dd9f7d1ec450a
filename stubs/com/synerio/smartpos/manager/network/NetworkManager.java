// Stand-in for the network manager of the terminal's system service (another app on the
// terminal): only the members the SDK calls, kept in Android's global settings.
package com.synerio.smartpos.manager.network;

import android.content.Context;
import android.provider.Settings;

public class NetworkManager {
    private final Context mContext;

    public NetworkManager(Context context) {
        mContext = context;
    }

    public void setDataEnabled(boolean enabled) {
        Settings.Global.putInt(mContext.getContentResolver(), "mobile_data", enabled ? 1 : 0);
    }

    public void setDataRoamingEnabled(boolean enabled) {
        Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.DATA_ROAMING, enabled ? 1 : 0);
    }
}
