/*
 * Drives face detection in a separate service app over Android binder IPC. The first initModel
 * call binds the service. onServiceConnected then wraps the binder as a FaceController and runs
 * the deferred initModel with the stored bundle. Init results come back through onInitListener,
 * and detection results through a per-call stub; both pass through resultConvert before reaching
 * the caller's OnFaceDetectListener. mController, mBundle, mDetectListener and
 * mIsBindServiceSuccess are shared by the public methods and the connection callbacks.
 * startFaceDetect needs a connected controller, and stopFaceDetect ends detection and unbinds.
 */
package com.dorvovan.oaf.apiv3.facedetect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.dorvovan.common.LogUtils;
import com.dorvovan.face.FaceController;
import com.dorvovan.face.OnDetectListener;
import com.dorvovan.face.OnInitListener;
import com.dorvovan.face.entity.ResultInfo;

public class FaceDeviceImpl implements FaceDevice {

    /**
     * Application context, so the service binding is not tied to the lifetime of the caller's own
     * context.
     */
    private Context mContext;

    /**
     *  0 成功
     * -1 失败
     * -2 参数错误
     * -3 其他错误
     * -4 用户退出
     * -5 超时
     * -6 调用过于频繁
     * -7 SDK没有加载
     */
    private static final int SUCCESS = 0;
    private static final int FAILURE = -1;
    private static final int PARAM_ERROR = -2;
    private static final int OTHER_ERROR = -3;
    private static final int USER_EXIT = -4;
    private static final int TIME_OUT = -5;
    private static final int CALL_FREQUENTLY = -6;
    private static final int SDK_NOT_LOADED = -7;
    /**
     * Code with no entry in the list above; resultConvert maps it to -3004.
     */
    private static final int FACE_SERVICE_UNBIND = -8;

    /**
     * Kept because initialization is deferred until onServiceConnected, which reads it.
     */
    private Bundle mBundle;
    /**
     * Set when bindService returns true or the service connects; it gates unbindService so an
     * unbind is done only for a recorded bind.
     */
    private boolean mIsBindServiceSuccess;
    /**
     * Null until onServiceConnected; reset on binder death, disconnect and stop, so the public
     * methods test it before use.
     */
    private FaceController mController;
    /**
     * Receives init results; cleared on stop or disconnect, so later init callbacks are dropped.
     */
    private OnFaceDetectListener mDetectListener;

    public FaceDeviceImpl(Context context) {
        LogUtils.error("FaceDeviceImpl");
        mContext = context.getApplicationContext();
    }

    @Override
    public void initModel(Bundle bundle, OnFaceDetectListener onInitListener) {
        // Null input returns with no callback, so the caller is never told of the failure.
        if(bundle == null || onInitListener == null) {
            LogUtils.error("参数错误");
            return;
        }
        mBundle = bundle;
        mDetectListener = onInitListener;
        LogUtils.debug("绑定并初始化人脸服务");
        // Without a controller, binding starts and the init result arrives later through
        // onServiceConnected; with one, the model is reinitialized directly.
        if(mController == null) {
            if(mContext == null) {
                mDetectListener.onInitResult(FAILURE);
                return;
            }
            Intent intent = new Intent();
            intent.setClassName("com.dorvovan.face","com.dorvovan.face.core.service.FaceDetectService");
            intent.setAction("com.dorvovan.face.core.service.face.recognition.service");
            mIsBindServiceSuccess = mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            LogUtils.error("绑定人脸服务：{}", mIsBindServiceSuccess);
            // A false bind is reported at once; a true one means waiting for onServiceConnected.
            if(!mIsBindServiceSuccess) {
                mDetectListener.onInitResult(FAILURE);
            }
        } else {
            try {
                LogUtils.info("开始初始化模型");
                // The returned code is only logged; the caller learns the outcome from the
                // converted onInitListener callback.
                int initModel = mController.initModel(mBundle, this.onInitListener);
                LogUtils.info("初始化模型：{}", initModel);
            } catch (RemoteException e) {
                e.printStackTrace();
                mDetectListener.onInitResult(FAILURE);
            }
        }
    }

    @Override
    public int startFaceDetect(OnFaceDetectListener onFaceDetectListener) {
        try {
            if(mController == null || onFaceDetectListener == null) {
                return FAILURE;
            }
            LogUtils.info("--------------- 开始调用人脸识别 ----------------");
            // The stub captures this call's listener, so detection results go to it rather than to
            // mDetectListener.
            int startDetect = mController.startDetect(new OnDetectListener.Stub() {

                @Override
                public void onDetectResult(int resultCode, ResultInfo resultInfo) throws RemoteException {
                    LogUtils.error("人脸识别返回结果码：{}", resultCode);
                    if(onFaceDetectListener != null) {
                        onFaceDetectListener.onDetectResult(resultConvert(resultCode), resultInfo);
                    }
                }
            });
            LogUtils.error("开始启动人脸识别：{}", startDetect);
            // The immediate start code is converted like callback codes, e.g. -4 becomes -3001.
            return resultConvert(startDetect);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Reached only after a RemoteException.
        return FAILURE;
    }

    @Override
    public void stopFaceDetect() {
        /*
         * 停止识别人脸，服务解绑
         */
        try {
            if(mController != null) {
                mController.stopDetect();
            }
            // If stopDetect throws, these resets are skipped, but the unbind below still runs.
            mController = null;
            mDetectListener = null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // The flag is cleared so a second stop call does not unbind again.
        if(mIsBindServiceSuccess) {
            mContext.unbindService(connection);
            mIsBindServiceSuccess = false;
        }
    }

    @Override
    public String getVersion() {
        try {
            if(mController != null) {
                // Returns null when no controller is connected or the remote call fails.
                return mController.getVersionName();
            } else
                return null;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*
     * 绑定人脸服务
     */
    private ServiceConnection connection = new ServiceConnection() {
        /*
         * 连接服务成功，获取控制接口，初始化模型
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Clears the controller when the service process dies, so calls return FAILURE or
            // null; the bind flag is left set.
            IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
                @Override
                public void binderDied() {
                    LogUtils.error("set mCameraDecode = null");
                    mController = null;
                }
            };
            try {
                // If linking fails, setup continues without death notification.
                service.linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mController = FaceController.Stub.asInterface(service);
            LogUtils.info("------------ 人脸服务绑定成功 ------------");
            mIsBindServiceSuccess = true;
            try {
                LogUtils.info("开始初始化模型");
                // Completes the initialization deferred by initModel, using the bundle it stored.
                int initModel = mController.initModel(mBundle, onInitListener);
                LogUtils.error("初始化模型：{}", initModel);
            } catch (RemoteException e) {
                e.printStackTrace();
                if (mDetectListener != null) {
                    mDetectListener.onInitResult(FAILURE);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.info("------------ 人脸服务已断开 ------------");
            // Unbinding here and clearing the flag keeps stopFaceDetect from unbinding a second
            // time.
            mContext.unbindService(connection);
            mIsBindServiceSuccess = false;
            mController = null;
            mDetectListener = null;
        }
    };

    /**
     * Forwards the converted init code to the current listener, or drops it when none is set.
     */
    private OnInitListener.Stub onInitListener = new OnInitListener.Stub() {
        @Override
        public void onInitResult(int i) throws RemoteException {
            LogUtils.error("人脸服务初始化结果回调：{}",i);
            if(mDetectListener != null) {
                mDetectListener.onInitResult(resultConvert(i));
            }
        }
    };

    /**
     * Maps service codes to the codes callers receive; any unlisted code becomes FAILURE. 0, -1
     * and -2 pass through unchanged. -3 becomes -3999, while -5 becomes -3 (OTHER_ERROR's value),
     * so a caller-side -3 means timeout.
     */
    private int resultConvert(int result) {
        int i = FAILURE;
        switch (result) {
            case SUCCESS:
                i = SUCCESS;
                break;
            case FAILURE:
                i = FAILURE;
                break;
            case PARAM_ERROR:
                i = PARAM_ERROR;
                break;
            case OTHER_ERROR:
                i = -3999;
                break;
            case USER_EXIT:
                i = -3001;
                break;
            case TIME_OUT:
                i = OTHER_ERROR;
                break;
            case CALL_FREQUENTLY:
                i = -3002;
                break;
            case SDK_NOT_LOADED:
                i = -3003;
                break;
            case FACE_SERVICE_UNBIND:
                i = -3004;
                break;
        }
        return i;
    }
}
