// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// exposure.
package c.a.a.a.a;

public class o extends q {

    float exposure;

    public void a(float exposure) {
        this.exposure = exposure;
    }

}
