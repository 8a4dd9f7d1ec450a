/*
 * Checks that Camera2AfterMeasuredListener asks the camera for one autofocus at the centre of the
 * PreviewView, and only once the view has a size. A CameraControl lambda records each
 * FocusMeteringAction, and global-layout events are dispatched by hand: one before measuring,
 * which must do nothing, and two after a 1080 by 1920 layout, of which only one may produce an
 * action.
 */
package io.github.tellalix.fancycamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.camera.core.CameraControl;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.view.PreviewView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraFocusTest {

    @Test
    public void focusesOnTheCentreOnceThePreviewIsMeasured() {
        PreviewView preview = new PreviewView(RuntimeEnvironment.getApplication());
        Camera2 camera2 = new Camera2(preview);
        List<FocusMeteringAction> actions = new ArrayList<>();
        CameraControl control = actions::add;
        // The lambda is the Camera, returning the recording control from getCameraControl.
        camera2.setCamera(() -> control);
        Camera2AfterMeasuredListener listener = new Camera2AfterMeasuredListener(preview, camera2);
        preview.getViewTreeObserver().addOnGlobalLayoutListener(listener);

        preview.getViewTreeObserver().dispatchOnGlobalLayout();
        assertTrue("nothing before the preview has a size", actions.isEmpty());

        preview.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        preview.layout(0, 0, 1080, 1920);
        preview.getViewTreeObserver().dispatchOnGlobalLayout();
        preview.getViewTreeObserver().dispatchOnGlobalLayout();

        assertEquals(1, actions.size());
        FocusMeteringAction action = actions.get(0);
        assertEquals(FocusMeteringAction.FLAG_AF, action.getFlags());
        // The centre of 1080 by 1920 is (540, 960), which as a fraction of the surface is 0.5 on
        // each axis.
        assertEquals(0.5f, action.getPoint().getX(), 0.001f);
        assertEquals(0.5f, action.getPoint().getY(), 0.001f);
        // 2000 differs from the builder's 5000 ms default, so the listener must set the
        // auto-cancel duration.
        assertEquals(2000, action.getAutoCancelDurationInMillis());
    }
}
