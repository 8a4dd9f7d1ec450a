/*
 * Drives the face device end to end against an in-process FaceDetectService. Robolectric routes
 * the bind to that service's binder. A single listener records every init and detect callback as a
 * string, so the final list checks their order as well as their codes. The service's static
 * showFace and die switches change what the device reports, and the test sets each one back before
 * it asserts.
 */
package com.dorvovan.oaf.apiv3.facedetect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.dorvovan.face.core.service.FaceDetectService;
import com.dorvovan.face.entity.ResultInfo;
import com.dorvovan.oaf.apiv3.APIProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceDeviceTest {

    @Test
    public void bindsTheFaceServiceInitialisesAndDetects() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder to any bindService call for that component, so the device
        // talks to the local service instead of a system one.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.dorvovan.face", "com.dorvovan.face.core.service.FaceDetectService"),
                new FaceDetectService().binder());
        FaceDevice face = APIProxy.getDeviceEngine(app).getFaceDevice();
        List<String> results = new ArrayList<>();
        OnFaceDetectListener listener = new OnFaceDetectListener() {
            @Override
            public void onInitResult(int code) {
                results.add("init " + code);
            }

            @Override
            public void onDetectResult(int code, ResultInfo resultInfo) {
                results.add("detect " + code + (resultInfo == null ? "" : " score " + resultInfo.getScore()));
            }
        };

        Bundle model = new Bundle();
        model.putString("model", "standard");
        face.initModel(model, listener);
        // Idling the main looper runs the work queued on it, so callbacks delivered through the
        // main thread are recorded before the version and detection checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.0.0", face.getVersion());
        // with no face before the camera detection times out (-5, reported as -3); a face is reported
        assertEquals(0, face.startFaceDetect(listener));
        FaceDetectService.showFace(new ResultInfo(0.9f, new byte[]{1, 2}));
        assertEquals(0, face.startFaceDetect(listener));
        FaceDetectService.showFace(null);
        // A bundle without a "model" entry gives init -2. With the service told to die, the same
        // valid model that gave 0 earlier gives -1.
        face.initModel(new Bundle(), listener);
        FaceDetectService.die(true);
        face.initModel(model, listener);
        FaceDetectService.die(false);
        face.stopFaceDetect();
        // After stopFaceDetect, a new detection is refused with -1, and the final list shows no
        // callback for it.
        assertEquals(-1, face.startFaceDetect(listener));
        assertEquals(Arrays.asList("init 0", "detect -3", "detect 0 score 0.9", "init -2", "init -1"), results);
    }
}
