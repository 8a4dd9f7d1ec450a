/*
 * Face detection contract: set up a model, start and stop detection, and report a version string.
 */
package com.dorvovan.oaf.apiv3.facedetect;

import android.os.Bundle;

public interface FaceDevice {

    void initModel(Bundle bundle, OnFaceDetectListener onFaceDetectListener);

    int startFaceDetect(OnFaceDetectListener onFaceDetectListener);

    void stopFaceDetect();

    String getVersion();
}
