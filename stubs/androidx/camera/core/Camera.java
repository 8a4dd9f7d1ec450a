// Stand-in for the outside CameraX library (served only as an .aar): only what the project calls.
package androidx.camera.core;

public interface Camera {
    CameraControl getCameraControl();
}
