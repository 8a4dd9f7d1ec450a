// Stand-in for the terminal system service's silent (hidden) install and uninstall, another
// app's service: it runs through the system service's one app manager and reports whether it succeeded.
package com.dorvovan.oaf.apiv3;

import android.content.Context;

import com.synerio.smartpos.manager.app.AppManager;
import com.synerio.smartpos.manager.app.IAppDeleteObserver;
import com.synerio.smartpos.manager.app.IAppInstallObserver;

public class AppOpHideMgr {
    /** The one app manager of the system service, the same the platform's installs reach. */
    private static AppManager appManager(Context context) {
        SystemServiceHelper.getInstance().init(context);
        return SystemServiceHelper.getInstance().getAppManager();
    }

    public static boolean installHideApp(Context context, String apkPath) {
        return appManager(context).installApp(apkPath, new IAppInstallObserver.Stub() {
            @Override
            public void onInstallFinished(String packageName, int returnCode, String msg) {
            }
        }, context.getPackageName());
    }

    public static boolean unInstallHideApp(Context context, String packageName) {
        return appManager(context).uninstallApp(packageName, new IAppDeleteObserver.Stub() {
            @Override
            public void onDeleteFinished(String packageName, int returnCode, String msg) {
            }
        });
    }
}
