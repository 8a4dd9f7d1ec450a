/*
 * Callbacks a camera component uses to report readiness, open and close, captured photo or video
 * files, analysis results and errors.
 */
package io.github.tellalix.fancycamera

import java.io.File

interface CameraEventListener {
    fun onReady()
    fun onCameraOpen()
    fun onCameraClose()
    fun onCameraPhoto(file: File)
    fun onCameraVideo(file: File)
    fun onCameraAnalysis(analysis: ImageAnalysis)
    fun onCameraError(message: String, ex: Exception)
    fun onCameraVideoStart()
}
