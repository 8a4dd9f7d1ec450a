// Stand-in for the AIDL interface of the face-detection app's service (another app on the
// terminal): only the members the SDK calls. The binder is used in-process.
package com.dorvovan.face;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface FaceController extends IInterface {

    int initModel(Bundle bundle, OnInitListener listener) throws RemoteException;

    int startDetect(OnDetectListener listener) throws RemoteException;

    void stopDetect() throws RemoteException;

    String getVersionName() throws RemoteException;

    abstract class Stub extends Binder implements FaceController {
        private static final String DESCRIPTOR = "com.dorvovan.face.FaceController";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static FaceController asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Remote binders give null here; generated AIDL stubs return a proxy.
            return local instanceof FaceController ? (FaceController) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
