/*
 * Waits for a preview view to be laid out with a real size, then stops listening and, if autofocus
 * is on, asks the bound camera to focus at the preview's centre. The listener runs on every global
 * layout pass until both measured dimensions are positive. It then removes itself, so it sends the
 * focus request at most once. The preview size, the camera and the autofocus flag are all read
 * from the shared Camera2 object.
 */
package io.github.tellalix.fancycamera

import android.view.View
import android.view.ViewTreeObserver
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.view.PreviewView
import java.util.concurrent.TimeUnit

class Camera2AfterMeasuredListener(
    private val target: View,
    private val camera2: Camera2
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Passes where the width or height is still zero return early and leave the listener
        // registered for the next layout.
        if (target.measuredWidth > 0 && target.measuredHeight > 0) {
            target.viewTreeObserver.removeOnGlobalLayoutListener(this)
            target as PreviewView

            if (camera2.autoFocus) {
                try {
                    // Focus on the centre of the preview once it has been measured
                    val meteringPointFactory =
                        SurfaceOrientedMeteringPointFactory(
                            camera2.previewView.width.toFloat(),
                            camera2.previewView.height.toFloat()
                        )

                    // For a preview that is 1080 by 1920, the point is at (540, 960), the centre
                    // of the factory's surface.
                    val centralPoint = meteringPointFactory.createPoint(
                        camera2.previewView.width.toFloat() / 2,
                        camera2.previewView.height.toFloat() / 2
                    )

                    // If no camera is bound yet, no focus request is sent.
                    camera2.camera?.cameraControl?.apply {
                        val autoFocusAction =
                            FocusMeteringAction.Builder(centralPoint, FocusMeteringAction.FLAG_AF)
                                .apply {

                                    // After two seconds the focus and metering action is cancelled
                                    // automatically.
                                    setAutoCancelDuration(
                                        2L, TimeUnit.SECONDS
                                    )
                                }.build()
                        startFocusAndMetering(autoFocusAction)
                    }

                } catch (e: CameraInfoUnavailableException) {

                }
            }

        }
    }
}
