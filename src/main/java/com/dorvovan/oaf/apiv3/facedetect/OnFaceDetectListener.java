/*
 * Callback receiving converted result codes for model initialization and each detection.
 */
package com.dorvovan.oaf.apiv3.facedetect;

import com.dorvovan.face.entity.ResultInfo;

public interface OnFaceDetectListener {

    void onInitResult(int i);

    void onDetectResult(int i, ResultInfo resultInfo);
}
