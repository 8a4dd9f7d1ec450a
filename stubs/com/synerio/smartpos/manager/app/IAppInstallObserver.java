// Stand-in for the AIDL callback of the terminal's system service (another app on the
// terminal): only the member the SDK implements.
package com.synerio.smartpos.manager.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface IAppInstallObserver extends IInterface {

    void onInstallFinished(String packageName, int returnCode, String msg);

    abstract class Stub extends Binder implements IAppInstallObserver {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
