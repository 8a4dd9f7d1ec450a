// Stand-in for the outside CameraX library (served only as an .aar): only what the project calls.
package androidx.camera.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Shows no camera preview, unlike CameraX's.
 */
public class PreviewView extends FrameLayout {
    public PreviewView(Context context) {
        super(context);
    }
}
