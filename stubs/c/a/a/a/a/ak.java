// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// vignette: centre (0..1 coordinates), colour, and the distances where the shade starts and ends.
package c.a.a.a.a;

import android.graphics.PointF;

public class ak extends q {

    PointF center;
    float[] color;
    float start;
    float end;

    public ak(PointF center, float[] color, float start, float end) {
        this.center = center;
        this.color = color;
        this.start = start;
        this.end = end;
    }

    public void a(float start) {
        this.start = start;
    }

}
