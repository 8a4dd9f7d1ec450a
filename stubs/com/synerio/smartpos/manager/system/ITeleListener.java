// Stand-in for the AIDL callback of the terminal's system service (another app on the
// terminal): only the members the SDK implements.
package com.synerio.smartpos.manager.system;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import java.util.Map;

public interface ITeleListener extends IInterface {

    void onStateChanged(Map state);

    void onStrengthChanged(Map strength);

    void onServiceStateChanged(int slot, String servState);

    abstract class Stub extends Binder implements ITeleListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
