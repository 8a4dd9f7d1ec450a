// Stand-in for the face-detection app's service (another app on the terminal). It has no camera
// and no face model: a model loads from any non-empty parameter bundle, and a detection started
// reports the face a caller put before its camera (showFace), or with none ends with the
// service's time-out code (-5). Once its process has died (die), calls on its binder fail.
package com.dorvovan.face.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorvovan.face.FaceController;
import com.dorvovan.face.OnDetectListener;
import com.dorvovan.face.OnInitListener;
import com.dorvovan.face.entity.ResultInfo;

public class FaceDetectService extends Service {
    static final String VERSION = "1.0.0";
    static final int SUCCESS = 0;
    static final int PARAM_ERROR = -2;
    static final int TIME_OUT = -5;
    /** Detection started before a model was loaded. */
    static final int SDK_NOT_LOADED = -7;

    private static ResultInfo sFace;
    private static boolean sDead;

    private final FaceController.Stub mBinder = new FaceController.Stub() {
        private boolean mModelLoaded;

        @Override
        public int initModel(Bundle bundle, OnInitListener listener) throws RemoteException {
            // Only initModel checks sDead. startDetect, stopDetect and getVersionName still answer
            // after die(true), whereas a dead process's binder fails every call with
            // DeadObjectException.
            if (sDead) {
                throw new DeadObjectException();
            }
            mModelLoaded = bundle != null && !bundle.isEmpty();
            int result = mModelLoaded ? SUCCESS : PARAM_ERROR;
            listener.onInitResult(result);
            return result;
        }

        @Override
        public int startDetect(OnDetectListener listener) throws RemoteException {
            if (!mModelLoaded) {
                return SDK_NOT_LOADED;
            }
            ResultInfo face = sFace;
            listener.onDetectResult(face == null ? TIME_OUT : SUCCESS, face);
            return SUCCESS;
        }

        @Override
        public void stopDetect() {
        }

        @Override
        public String getVersionName() {
            return VERSION;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Puts a face before the camera, or takes it away with null. */
    public static void showFace(ResultInfo face) {
        sFace = face;
    }

    /** Ends the service's process, or starts it again with false. */
    public static void die(boolean dead) {
        sDead = dead;
    }

    /** The service's binder, for a host that binds it in-process. */
    public IBinder binder() {
        return mBinder;
    }
}
