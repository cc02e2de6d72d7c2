// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// bulge distortion (scale).
package c.a.a.a.a;

public class f extends q {

    float scale;

    public void b(float scale) {
        this.scale = scale;
    }

}
