// Stand-in for the outside CameraX library (served only as an .aar): only what the project calls.
package androidx.camera.core;

public class MeteringPoint {
    private final float x;
    private final float y;

    MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Position as a fraction of the surface, 0 to 1. */
    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
