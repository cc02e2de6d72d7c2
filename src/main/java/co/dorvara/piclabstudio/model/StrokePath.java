/*
 * Pairs a drawing Path with the stroke width to draw it at; the path is held by reference, so
 * later changes to it show through.
 */
package co.dorvara.piclabstudio.model;

import android.graphics.Path;

public class StrokePath  {
    private float width;
    private Path path;


    public StrokePath(Path path, float width) {
        this.path = path;
        this.width = width;
    }

    public Path getPath() {
        return path;
    }

    public float getWidth() {
        return width;
    }


}
