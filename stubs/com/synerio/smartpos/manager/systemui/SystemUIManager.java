// Stand-in for the system-UI manager of the terminal's system service (another app on the
// terminal): only the members the SDK calls. Each call's flag says whether the key or bar is
// to be disabled (true) or enabled (false), as the SDK calls it; the manager keeps what is off.
package com.synerio.smartpos.manager.systemui;

import java.util.HashSet;
import java.util.Set;

public class SystemUIManager {
    private final Set<String> mDisabled = new HashSet<>();

    public synchronized boolean enableHome(boolean disable) {
        return set("home", disable);
    }

    public synchronized boolean enableRecv(boolean disable) {
        return set("recent", disable);
    }

    public synchronized boolean enablePowerKey(boolean disable) {
        return set("power", disable);
    }

    public synchronized boolean enableControlBar(boolean disable) {
        return set("controlBar", disable);
    }

    /** @param key home, recent, power or controlBar */
    public synchronized boolean isEnabled(String key) {
        return !mDisabled.contains(key);
    }

    private boolean set(String key, boolean disable) {
        if (disable) {
            mDisabled.add(key);
        } else {
            mDisabled.remove(key);
        }
        return true;
    }
}
