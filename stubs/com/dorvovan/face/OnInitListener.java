// Stand-in for an AIDL callback of the face-detection app's service (another app on the
// terminal): the model-initialisation result.
package com.dorvovan.face;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface OnInitListener extends IInterface {

    void onInitResult(int resultCode) throws RemoteException;

    /**
     * Unlike a generated AIDL stub, this one has no onTransact, so calls from another process are
     * not dispatched to onInitResult.
     */
    abstract class Stub extends Binder implements OnInitListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
