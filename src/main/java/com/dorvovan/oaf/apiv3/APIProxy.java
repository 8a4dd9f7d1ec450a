package com.dorvovan.oaf.apiv3;

import android.content.Context;

/**
 * @brief SDK 入口：创建并保存唯一的 DeviceEngine
 **/
public class APIProxy {
    /**
     * Created lazily under the class lock in getDeviceEngine and never replaced.
     */
    private static DeviceEngine sDeviceEngine;

    private APIProxy() {
    }

    /**
     * @param context app context; the first call with a context sets the engine's context
     * @return the one device engine
     */
    public static synchronized DeviceEngine getDeviceEngine(Context context) {
        // Later calls return this engine and ignore the context they pass.
        if (sDeviceEngine == null) {
            sDeviceEngine = new DeviceEngineImpl(context);
        }
        return sDeviceEngine;
    }
}
