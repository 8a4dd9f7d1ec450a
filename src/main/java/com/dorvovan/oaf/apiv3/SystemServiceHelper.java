package com.dorvovan.oaf.apiv3;

import android.content.Context;

import com.synerio.smartpos.manager.app.AppManager;
import com.synerio.smartpos.manager.network.NetworkManager;
import com.synerio.smartpos.manager.system.SystemManager;
import com.synerio.smartpos.manager.systemui.SystemUIManager;

/**
 * @brief 系统服务桥：持有终端系统服务的各个管理器
 **/
public class SystemServiceHelper {
    /**
     * Created lazily under the class lock and never replaced.
     */
    private static SystemServiceHelper sInstance;

    private SystemManager mSystemManager;
    private AppManager mAppManager;
    private NetworkManager mNetworkManager;
    private SystemUIManager mSystemUIManager;

    private SystemServiceHelper() {
    }

    public static synchronized SystemServiceHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SystemServiceHelper();
        }
        return sInstance;
    }

    /**
     * 连接系统服务的各管理器，只在第一次调用时连接
     */
    public synchronized void init(Context context) {
        // All four managers are set together, so this one null test covers them all. A second init
        // with another context changes nothing.
        if (mSystemManager == null) {
            // The managers get the application's context, whatever context the caller passed.
            Context appContext = context.getApplicationContext();
            mSystemManager = new SystemManager(appContext);
            mAppManager = new AppManager(appContext);
            mNetworkManager = new NetworkManager(appContext);
            // SystemUIManager is built without a context.
            mSystemUIManager = new SystemUIManager();
        }
    }

    /**
     * The getters return null until init has run.
     */
    public SystemManager getSystemManager() {
        return mSystemManager;
    }

    public AppManager getAppManager() {
        return mAppManager;
    }

    public NetworkManager getNetworkManager() {
        return mNetworkManager;
    }

    public SystemUIManager getSystemUIManager() {
        return mSystemUIManager;
    }

    public int executeGeneralMethod(int cmd, byte[] param1, byte[] param2, byte[] param3) {
        // Throws NullPointerException if init has not run.
        return mSystemManager.executeGeneralMethod(cmd, param1, param2, param3);
    }
}
