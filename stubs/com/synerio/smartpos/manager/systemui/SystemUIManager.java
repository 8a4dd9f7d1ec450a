// Stand-in for the system-UI manager of the terminal's system service (another app on the
// terminal): only the members the SDK calls; it keeps which keys and bars are enabled.
package com.synerio.smartpos.manager.systemui;

import java.util.HashMap;
import java.util.Map;

public class SystemUIManager {
    private final Map<String, Boolean> mEnabled = new HashMap<>();

    public synchronized boolean enableHome(boolean enable) {
        return set("home", enable);
    }

    public synchronized boolean enableRecv(boolean enable) {
        return set("recent", enable);
    }

    public synchronized boolean enablePowerKey(boolean enable) {
        return set("power", enable);
    }

    public synchronized boolean enableControlBar(boolean enable) {
        return set("controlBar", enable);
    }

    public synchronized boolean isEnabled(String key) {
        Boolean enabled = mEnabled.get(key);
        return enabled == null || enabled;
    }

    private boolean set(String key, boolean enable) {
        mEnabled.put(key, enable);
        return true;
    }
}
