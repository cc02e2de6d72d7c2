// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the image's rotation in quarter turns, clockwise.
package jp.co.cyberagent.android.gpuimage;

public enum Rotation {

    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270;

    /**
     * The rotation in degrees: 0, 90, 180 or 270.
     */
    public int asInt() {
        return ordinal() * 90;
    }

    public static Rotation fromInt(int degrees) {
        for (Rotation rotation : values()) {
            if (rotation.asInt() == degrees) {
                return rotation;
            }
        }
        throw new IllegalArgumentException("Not a quarter turn: " + degrees);
    }

}
