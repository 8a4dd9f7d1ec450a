// Stand-in for the outside CameraX library (served only as an .aar): only what the project calls.
package androidx.camera.core;

/**
 * Unchecked here; CameraX's exception is checked.
 */
public class CameraInfoUnavailableException extends RuntimeException {
    public CameraInfoUnavailableException(String message) {
        super(message);
    }
}
