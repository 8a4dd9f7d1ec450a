package io.github.tellalix.fancycamera

import androidx.camera.core.Camera
import androidx.camera.view.PreviewView

/**
 * The camera behind a preview: the bound camera (null while none is bound) and whether it focuses
 * on the preview's centre by itself.
 */
class Camera2(val previewView: PreviewView) {
    var autoFocus: Boolean = true
    /**
     * Null while nothing is bound, so every use checks it first.
     */
    var camera: Camera? = null
}
