// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// contrast (a factor, 1 leaves the image unchanged).
package c.a.a.a.a;

public class i extends q {

    float contrast;

    public i() {
        this(1.0f);
    }

    public i(float contrast) {
        this.contrast = contrast;
    }

    public void a(float contrast) {
        this.contrast = contrast;
    }

}
