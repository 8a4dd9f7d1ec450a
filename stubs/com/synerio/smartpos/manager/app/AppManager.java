// Stand-in for the app manager of the terminal's system service (another app on the terminal):
// only the members the SDK calls. It keeps the packages it installed; an APK is taken when the
// file is there, and a package is removed when it was installed or the package manager knows it.
package com.synerio.smartpos.manager.app;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class AppManager {
    public static final int INSTALL_SUCCEEDED = 1;
    public static final int INSTALL_FAILED_INVALID_APK = -2;
    public static final int DELETE_SUCCEEDED = 1;
    public static final int DELETE_FAILED_INTERNAL_ERROR = -1;

    private final Context mContext;
    private final Set<String> mInstalled = new HashSet<>();

    public AppManager(Context context) {
        mContext = context;
    }

    public synchronized boolean installApp(String apkPath, IAppInstallObserver observer, String installer) {
        File apk = new File(apkPath);
        if (!apk.isFile()) {
            observer.onInstallFinished(null, INSTALL_FAILED_INVALID_APK, "no such file");
            return false;
        }
        PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        String packageName = info != null ? info.packageName : apk.getName().replaceAll("\\.apk$", "");
        mInstalled.add(packageName);
        observer.onInstallFinished(packageName, INSTALL_SUCCEEDED, "installed by " + installer);
        return true;
    }

    public synchronized boolean uninstallApp(String packageName, IAppDeleteObserver observer) {
        boolean known = mInstalled.remove(packageName);
        if (!known) {
            try {
                mContext.getPackageManager().getPackageInfo(packageName, 0);
                known = true;
            } catch (PackageManager.NameNotFoundException e) {
                known = false;
            }
        }
        observer.onDeleteFinished(packageName, known ? DELETE_SUCCEEDED : DELETE_FAILED_INTERNAL_ERROR,
                known ? "deleted" : "not installed");
        return known;
    }

    public synchronized boolean isInstalled(String packageName) {
        return mInstalled.contains(packageName);
    }
}
