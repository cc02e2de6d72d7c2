// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// the image's rotation in quarter turns, clockwise.
package c.a.a.a.a;

public enum am {

    NORMAL,
    ROTATION_90,
    ROTATION_180,
    ROTATION_270;

    /**
     * The rotation in degrees: 0, 90, 180 or 270.
     */
    public int a() {
        return ordinal() * 90;
    }

    public static am a(int degrees) {
        for (am rotation : values()) {
            if (rotation.a() == degrees) {
                return rotation;
            }
        }
        throw new IllegalArgumentException("Not a quarter turn: " + degrees);
    }

}
