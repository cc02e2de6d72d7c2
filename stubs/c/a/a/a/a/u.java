// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// hue rotation (degrees).
package c.a.a.a.a;

public class u extends q {

    float hue;

    public void a(float hue) {
        this.hue = hue;
    }

}
