// Stand-in for an AIDL callback of the face-detection app's service (another app on the
// terminal): the detection result.
package com.dorvovan.face;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.dorvovan.face.entity.ResultInfo;

public interface OnDetectListener extends IInterface {

    void onDetectResult(int resultCode, ResultInfo resultInfo) throws RemoteException;

    /**
     * Unlike a generated AIDL stub, this one has no onTransact, so calls from another process are
     * not dispatched to onDetectResult.
     */
    abstract class Stub extends Binder implements OnDetectListener {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
