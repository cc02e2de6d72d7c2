// Plain stand-in for the GPU image-filter renderer (a renderer is not rebuilt here):
// blur (blur size).
package c.a.a.a.a;

public class d extends q {

    float blurSize;

    public void a(float blurSize) {
        this.blurSize = blurSize;
    }

}
